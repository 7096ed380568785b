/*
 * Binds one event-list row to a QueryEventResultListAdapter.MyBindingData. The live snapshot and
 * the first face's enrolled photo go to two image views, the first face's name and camera name go
 * to text views, and the timestamp becomes a formatted time text. Setting the holder, or calling
 * set() on any observed child field, ORs a bit into mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits under the object lock and refreshes only the
 * views whose masks they hit, re-registering a listener on each observable it reads in slots that
 * match the onFieldChange cases.
 */
package tw.com.quarotor.gvface.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.com.quarotor.gvface.BR;
import tw.com.quarotor.gvface.R;

public class ItemEventListBindingImpl extends ItemEventListBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // vg_text_content has no bound value anywhere in executeBindings, so it is located by its
        // id and placed in slot 6 of the 7-slot array that mapBindings fills.
        sViewsWithIds.put(R.id.vg_text_content, 6);
    }

    /**
     * The root view is scanned once into a 7-element array, which is handed to the private
     * constructor to be cast slot by slot.
     */
    public ItemEventListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemEventListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of listener slots, one per onFieldChange case and per
        // updateRegistration index. Slot 0 is cast as the ConstraintLayout root and slot 6 as the
        // id-found LinearLayout. Slots 1 to 5 are the two image views and the three text views.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[6]
            );
        // Clearing the tags removes the markers mapBindings used to find the views. setRootTag
        // then stores this binding on the root view so it can be fetched from that view later.
        this.ivEnrollIcon.setTag(null);
        this.ivLiveIcon.setTag(null);
        this.tvContent.setTag(null);
        this.tvTime.setTag(null);
        this.tvTitle.setTag(null);
        this.vgRoot.setTag(null);
        setRootTag(root);
        // Every view starts out pending, so the first executeBindings fills all of them even
        // before any data is set.
        invalidateAll();
    }

    /**
     * The flags are overwritten rather than ORed, because 0x80 alone is part of every mask in
     * executeBindings and therefore refreshes all five views.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit, the invalidate-all bit included, has not yet been taken by
     * executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the BR.myBindingData id is accepted; any other id returns false, so a caller setting
     * variables by id learns the value was ignored. A value of the wrong type fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.myBindingData == variableId) {
            setMyBindingData((tw.com.quarotor.gvface.adapter.QueryEventResultListAdapter.MyBindingData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x40 is in every mask, so a new holder, or null, refreshes all views. It also moves each
     * listener slot onto the new holder's observables during the next executeBindings.
     */
    @Override
    public void setMyBindingData(@Nullable tw.com.quarotor.gvface.adapter.QueryEventResultListAdapter.MyBindingData MyBindingData) {
        this.mMyBindingData = MyBindingData;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.myBindingData);
        super.requestRebind();
    }

    /**
     * Receives the slot index that was given to updateRegistration when that observable reports a
     * change. Slot n maps to dirty bit 1 shifted left by n, and the return value tells the base
     * class whether a rebind is needed. Unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMyBindingDataFaces0EnrollPhoto((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeMyBindingDataLiveSnapshot((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeMyBindingDataFaces0CameraName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeMyBindingDataFaces0Name((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeMyBindingDataTimestamp((androidx.databinding.ObservableLong) object, fieldId);
            case 5 :
                return onChangeMyBindingDataFaces((androidx.databinding.ObservableList<tw.com.quarotor.gvface.adapter.QueryEventResultListAdapter.MyBindingData.FacesResultBean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object notification (BR._all, which set() on an ObservableField sends) marks
     * the bit; any other property id returns false and changes nothing.
     */
    private boolean onChangeMyBindingDataFaces0EnrollPhoto(androidx.databinding.ObservableField<java.lang.String> MyBindingDataFaces0EnrollPhoto, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMyBindingDataLiveSnapshot(androidx.databinding.ObservableField<java.lang.String> MyBindingDataLiveSnapshot, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMyBindingDataFaces0CameraName(androidx.databinding.ObservableField<java.lang.String> MyBindingDataFaces0CameraName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMyBindingDataFaces0Name(androidx.databinding.ObservableField<java.lang.String> MyBindingDataFaces0Name, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 matches only the 0xd0 mask, so a timestamp set() reformats the time text and leaves
     * every other view alone.
     */
    private boolean onChangeMyBindingDataTimestamp(androidx.databinding.ObservableLong MyBindingDataTimestamp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 is in the 0xe1, 0xe4 and 0xe8 masks, so a change to the faces list re-reads
     * faces[0] and refreshes the enroll photo, camera text and title. The live snapshot and the
     * time are left untouched.
     */
    private boolean onChangeMyBindingDataFaces(androidx.databinding.ObservableList<tw.com.quarotor.gvface.adapter.QueryEventResultListAdapter.MyBindingData.FacesResultBean> MyBindingDataFaces, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flags are copied and cleared inside the lock, so a change arriving during this pass sets
     * fresh bits and causes another pass instead of being lost. Groups run by mask: 0xc2 handles
     * the live snapshot, 0xd0 the timestamp, and 0xed anything reached through faces. Within the
     * faces group, 0xe1, 0xe4 and 0xe8 narrow the work to the enroll photo, camera name and name.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<java.lang.String> myBindingDataFaces0EnrollPhoto = null;
        androidx.databinding.ObservableField<java.lang.String> myBindingDataLiveSnapshot = null;
        androidx.databinding.ObservableLong myBindingDataTimestamp = null;
        androidx.databinding.ObservableField<java.lang.String> myBindingDataFaces0CameraName = null;
        androidx.databinding.ObservableField<java.lang.String> myBindingDataFaces0Name = null;
        java.lang.String myBindingDataLiveSnapshotGet = null;
        tw.com.quarotor.gvface.adapter.QueryEventResultListAdapter.MyBindingData myBindingData = mMyBindingData;
        java.lang.String boolean1TvContentAndroidStringQueryEventResultUnknownTvContentAndroidStringQueryEventResultUnknown = null;
        tw.com.quarotor.gvface.adapter.QueryEventResultListAdapter.MyBindingData.FacesResultBean myBindingDataFaces0 = null;
        long myBindingDataTimestampGetLong = 0;
        java.lang.String myBindingDataFaces0NameGet = null;
        androidx.databinding.ObservableList<tw.com.quarotor.gvface.adapter.QueryEventResultListAdapter.MyBindingData.FacesResultBean> myBindingDataFaces = null;
        java.lang.String myBindingDataFaces0EnrollPhotoGet = null;
        java.lang.String utilsDateTimeUtilConvertMillisecondsTimeToString_yyyymmdd_hhmmssMyBindingDataTimestampGetLong = null;
        java.lang.String myBindingDataFaces0CameraNameGet = null;
        boolean myBindingDataFaces0CameraNameGetIsEmptyMyBindingDataFaces0CameraNameGet = false;
        boolean boolean1 = false;

        if ((dirtyFlags & 0xc2L) != 0) {

                if (myBindingData != null) {
                    // read myBindingData.liveSnapshot
                    myBindingDataLiveSnapshot = myBindingData.liveSnapshot;
                }
                // Registering even a null observable drops whatever listener slot 1 held before,
                // so a replaced or cleared holder stops feeding changes into this row.
                updateRegistration(1, myBindingDataLiveSnapshot);


                if (myBindingDataLiveSnapshot != null) {
                    // read myBindingData.liveSnapshot.get()
                    myBindingDataLiveSnapshotGet = myBindingDataLiveSnapshot.get();
                }
        }
        if ((dirtyFlags & 0xd0L) != 0) {

                if (myBindingData != null) {
                    // read myBindingData.timestamp
                    myBindingDataTimestamp = myBindingData.timestamp;
                }
                updateRegistration(4, myBindingDataTimestamp);


                // When the holder or its timestamp is null the value stays 0, and 0 is still
                // passed to the formatter, so the time text is set from that result rather than
                // left empty.
                if (myBindingDataTimestamp != null) {
                    // read myBindingData.timestamp.get()
                    myBindingDataTimestampGetLong = myBindingDataTimestamp.get();
                }


                // read tw.com.quarotor.gvface.utils.DateTimeUtil.convertMillisecondsTimeToString_yyyymmdd_hhmmss(myBindingData.timestamp.get())
                utilsDateTimeUtilConvertMillisecondsTimeToString_yyyymmdd_hhmmssMyBindingDataTimestampGetLong = tw.com.quarotor.gvface.utils.DateTimeUtil.convertMillisecondsTimeToString_yyyymmdd_hhmmss(myBindingDataTimestampGetLong);
        }
        if ((dirtyFlags & 0xedL) != 0) {

                if (myBindingData != null) {
                    // read myBindingData.faces
                    myBindingDataFaces = myBindingData.faces;
                }
                // The list itself is observed in slot 5 before faces[0] is taken from it. A null
                // or empty list gives no first element, so the enroll photo and name come out null
                // and the camera text falls back to the unknown string.
                updateRegistration(5, myBindingDataFaces);


                // read myBindingData.faces[0]
                myBindingDataFaces0 = getFromList(myBindingDataFaces, 0);
                if ((dirtyFlags & 0xe1L) != 0) {

                        if (myBindingDataFaces0 != null) {
                            // read myBindingData.faces[0].enrollPhoto
                            myBindingDataFaces0EnrollPhoto = myBindingDataFaces0.enrollPhoto;
                        }
                        updateRegistration(0, myBindingDataFaces0EnrollPhoto);


                        if (myBindingDataFaces0EnrollPhoto != null) {
                            // read myBindingData.faces[0].enrollPhoto.get()
                            myBindingDataFaces0EnrollPhotoGet = myBindingDataFaces0EnrollPhoto.get();
                        }
                }
                // Example: a cameraName that is null or "" makes isEmpty true and boolean1 false,
                // so tvContent shows R.string.query_event_result_unknown. A name such as "Cam1" is
                // shown as read.
                if ((dirtyFlags & 0xe4L) != 0) {

                        if (myBindingDataFaces0 != null) {
                            // read myBindingData.faces[0].cameraName
                            myBindingDataFaces0CameraName = myBindingDataFaces0.cameraName;
                        }
                        updateRegistration(2, myBindingDataFaces0CameraName);


                        if (myBindingDataFaces0CameraName != null) {
                            // read myBindingData.faces[0].cameraName.get()
                            myBindingDataFaces0CameraNameGet = myBindingDataFaces0CameraName.get();
                        }


                        // read android.text.TextUtils.isEmpty(myBindingData.faces[0].cameraName.get())
                        myBindingDataFaces0CameraNameGetIsEmptyMyBindingDataFaces0CameraNameGet = android.text.TextUtils.isEmpty(myBindingDataFaces0CameraNameGet);
                    if((dirtyFlags & 0xe4L) != 0) {
                        if(myBindingDataFaces0CameraNameGetIsEmptyMyBindingDataFaces0CameraNameGet) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }


                        // read !android.text.TextUtils.isEmpty(myBindingData.faces[0].cameraName.get())
                        boolean1 = !myBindingDataFaces0CameraNameGetIsEmptyMyBindingDataFaces0CameraNameGet;
                }
                if ((dirtyFlags & 0xe8L) != 0) {

                        if (myBindingDataFaces0 != null) {
                            // read myBindingData.faces[0].name
                            myBindingDataFaces0Name = myBindingDataFaces0.name;
                        }
                        updateRegistration(3, myBindingDataFaces0Name);


                        if (myBindingDataFaces0Name != null) {
                            // read myBindingData.faces[0].name.get()
                            myBindingDataFaces0NameGet = myBindingDataFaces0Name.get();
                        }
                }
        }
        // batch finished

        if ((dirtyFlags & 0xe4L) != 0) {

                // read !android.text.TextUtils.isEmpty(myBindingData.faces[0].cameraName.get()) ? myBindingData.faces[0].cameraName.get() : @string/query_event_result_unknown
                boolean1TvContentAndroidStringQueryEventResultUnknownTvContentAndroidStringQueryEventResultUnknown = ((boolean1) ? (myBindingDataFaces0CameraNameGet) : (tvContent.getResources().getString(R.string.query_event_result_unknown)));
        }
        // batch finished
        if ((dirtyFlags & 0xe1L) != 0) {

            // bindImage receives null whenever the holder, the photo field or faces[0] is missing.
            tw.com.quarotor.gvface.common.MyBindingAdapter.bindImage(this.ivEnrollIcon, myBindingDataFaces0EnrollPhotoGet);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            tw.com.quarotor.gvface.common.MyBindingAdapter.bindImage(this.ivLiveIcon, myBindingDataLiveSnapshotGet);
        }
        if ((dirtyFlags & 0xe4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvContent, boolean1TvContentAndroidStringQueryEventResultUnknownTvContentAndroidStringQueryEventResultUnknown);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTime, utilsDateTimeUtilConvertMillisecondsTimeToString_yyyymmdd_hhmmssMyBindingDataTimestampGetLong);
        }
        if ((dirtyFlags & 0xe8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, myBindingDataFaces0NameGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): myBindingData.faces[0].enrollPhoto
        flag 1 (0x2L): myBindingData.liveSnapshot
        flag 2 (0x4L): myBindingData.faces[0].cameraName
        flag 3 (0x8L): myBindingData.faces[0].name
        flag 4 (0x10L): myBindingData.timestamp
        flag 5 (0x20L): myBindingData.faces
        flag 6 (0x40L): myBindingData
        flag 7 (0x80L): null
        flag 8 (0x100L): !android.text.TextUtils.isEmpty(myBindingData.faces[0].cameraName.get())
        flag 9 (0x200L): !android.text.TextUtils.isEmpty(myBindingData.faces[0].cameraName.get())
    flag mapping end*/
}
