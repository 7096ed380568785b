/*
 * Binds one live-event row to a LiveEventResultListAdapter.MyBindingData. The snapshot goes to the
 * icon, the first face's camera name, name and id1 go to three text views, and the timestamp
 * becomes a formatted time text. setMyBindingData and the six change handlers only OR bits into
 * mDirtyFlags and request a rebind. executeBindings takes and clears the bits under the lock,
 * updates only the views whose masks they hit, and re-registers listeners in slots 0 to 5 that
 * match the onFieldChange cases.
 */
package tw.com.quarotor.gvface.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.com.quarotor.gvface.BR;
import tw.com.quarotor.gvface.R;

public class ItemLiveEventBindingImpl extends ItemLiveEventBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // vg_text_content is never given a value, so it is found by id into slot 6. The four text
        // views are not exposed by the base class and are kept in the private fields below.
        sViewsWithIds.put(R.id.vg_text_content, 6);
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * mboundView2 shows faces[0].camName, mboundView3 the name, mboundView4 id1, and mboundView5
     * the formatted timestamp.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;

    public ItemLiveEventBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The root view is scanned once into a 7-element array, which the private constructor
        // casts slot by slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemLiveEventBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the ConstraintLayout root, slot 1 the icon and slot 6 the id-found
        // LinearLayout. Slots 2 to 5 are cast to TextView just below. The 6 is the count of
        // listener slots used by updateRegistration.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[6]
            );
        // Clearing the tags removes the markers used to locate the views. setRootTag stores this
        // binding on the root so it can be fetched from that view.
        this.ivIcon.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.vgRoot.setTag(null);
        setRootTag(root);
        // Every view starts out pending, so the first pass fills all of them even before data is
        // set.
        invalidateAll();
    }

    /**
     * 0x80 is included in every mask in executeBindings, so overwriting the flags with it alone
     * refreshes every bound view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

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
     * Only BR.myBindingData is accepted; any other id returns false. A value of the wrong type
     * fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.myBindingData == variableId) {
            setMyBindingData((tw.com.quarotor.gvface.adapter.LiveEventResultListAdapter.MyBindingData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x40 is in every mask, so a new holder, or null, refreshes all views and moves each
     * listener slot onto the new holder's observables.
     */
    @Override
    public void setMyBindingData(@Nullable tw.com.quarotor.gvface.adapter.LiveEventResultListAdapter.MyBindingData MyBindingData) {
        this.mMyBindingData = MyBindingData;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.myBindingData);
        super.requestRebind();
    }

    /**
     * Slot n maps to dirty bit 1 shifted left by n. Here slot 3 is the faces list, and slots 4 and
     * 5 are id1 and camName, so these cases must stay aligned with the updateRegistration indexes
     * in executeBindings.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMyBindingDataSnapshot((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeMyBindingDataFaces0Name((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeMyBindingDataTimestamp((androidx.databinding.ObservableLong) object, fieldId);
            case 3 :
                return onChangeMyBindingDataFaces((androidx.databinding.ObservableList<tw.com.quarotor.gvface.adapter.LiveEventResultListAdapter.MyBindingData.FacesResultBean>) object, fieldId);
            case 4 :
                return onChangeMyBindingDataFaces0Id1((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeMyBindingDataFaces0CamName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMyBindingDataSnapshot(androidx.databinding.ObservableField<java.lang.String> MyBindingDataSnapshot, int fieldId) {
        // Only a whole-object notification (BR._all, sent by set() on an ObservableField) marks
        // the bit; other property ids are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMyBindingDataFaces0Name(androidx.databinding.ObservableField<java.lang.String> MyBindingDataFaces0Name, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 matches only the 0xc4 mask, so a timestamp change reformats mboundView5 and nothing
     * else.
     */
    private boolean onChangeMyBindingDataTimestamp(androidx.databinding.ObservableLong MyBindingDataTimestamp, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 is in the 0xca, 0xd8 and 0xe8 masks, so a faces change refreshes all three face
     * texts from the new faces[0]. The icon and the time stay as they are.
     */
    private boolean onChangeMyBindingDataFaces(androidx.databinding.ObservableList<tw.com.quarotor.gvface.adapter.LiveEventResultListAdapter.MyBindingData.FacesResultBean> MyBindingDataFaces, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMyBindingDataFaces0Id1(androidx.databinding.ObservableField<java.lang.String> MyBindingDataFaces0Id1, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMyBindingDataFaces0CamName(androidx.databinding.ObservableField<java.lang.String> MyBindingDataFaces0CamName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flags are copied and cleared inside the lock, so changes arriving during the pass set
     * new bits for another pass. Groups run by mask: 0xc1 handles the snapshot, 0xc4 the
     * timestamp, and 0xfa anything reached through faces. Within the faces group, 0xca handles the
     * name, 0xd8 id1 and 0xe8 camName.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<java.lang.String> myBindingDataSnapshot = null;
        androidx.databinding.ObservableField<java.lang.String> myBindingDataFaces0Name = null;
        java.lang.String myBindingDataSnapshotGet = null;
        java.lang.String utilsDateTimeUtilConvertMillisecondsTimeToString_yyyymmdd_hhmmssMyBindingDataTimestampGetLong = null;
        androidx.databinding.ObservableLong myBindingDataTimestamp = null;
        java.lang.String myBindingDataFaces0NameGet = null;
        tw.com.quarotor.gvface.adapter.LiveEventResultListAdapter.MyBindingData myBindingData = mMyBindingData;
        androidx.databinding.ObservableList<tw.com.quarotor.gvface.adapter.LiveEventResultListAdapter.MyBindingData.FacesResultBean> myBindingDataFaces = null;
        java.lang.String myBindingDataFaces0Id1Get = null;
        tw.com.quarotor.gvface.adapter.LiveEventResultListAdapter.MyBindingData.FacesResultBean myBindingDataFaces0 = null;
        long myBindingDataTimestampGetLong = 0;
        androidx.databinding.ObservableField<java.lang.String> myBindingDataFaces0Id1 = null;
        java.lang.String myBindingDataFaces0CamNameGet1 = null;
        androidx.databinding.ObservableField<java.lang.String> myBindingDataFaces0CamName = null;

        if ((dirtyFlags & 0xc1L) != 0) {

                if (myBindingData != null) {
                    // read myBindingData.snapshot
                    myBindingDataSnapshot = myBindingData.snapshot;
                }
                // Registering a null observable drops the listener slot 0 held before, so a
                // replaced or cleared holder stops triggering this row.
                updateRegistration(0, myBindingDataSnapshot);


                if (myBindingDataSnapshot != null) {
                    // read myBindingData.snapshot.get()
                    myBindingDataSnapshotGet = myBindingDataSnapshot.get();
                }
        }
        if ((dirtyFlags & 0xc4L) != 0) {

                if (myBindingData != null) {
                    // read myBindingData.timestamp
                    myBindingDataTimestamp = myBindingData.timestamp;
                }
                updateRegistration(2, myBindingDataTimestamp);


                // A null holder or timestamp leaves the value at 0, which is still formatted and
                // shown.
                if (myBindingDataTimestamp != null) {
                    // read myBindingData.timestamp.get()
                    myBindingDataTimestampGetLong = myBindingDataTimestamp.get();
                }


                // read tw.com.quarotor.gvface.utils.DateTimeUtil.convertMillisecondsTimeToString_yyyymmdd_hhmmss(myBindingData.timestamp.get())
                utilsDateTimeUtilConvertMillisecondsTimeToString_yyyymmdd_hhmmssMyBindingDataTimestampGetLong = tw.com.quarotor.gvface.utils.DateTimeUtil.convertMillisecondsTimeToString_yyyymmdd_hhmmss(myBindingDataTimestampGetLong);
        }
        if ((dirtyFlags & 0xfaL) != 0) {

                if (myBindingData != null) {
                    // read myBindingData.faces
                    myBindingDataFaces = myBindingData.faces;
                }
                // The list is observed in slot 3 before faces[0] is taken. A null or empty list
                // yields no first element, so all three face texts are set to null.
                updateRegistration(3, myBindingDataFaces);


                // read myBindingData.faces[0]
                myBindingDataFaces0 = getFromList(myBindingDataFaces, 0);
                if ((dirtyFlags & 0xcaL) != 0) {

                        if (myBindingDataFaces0 != null) {
                            // read myBindingData.faces[0].name
                            myBindingDataFaces0Name = myBindingDataFaces0.name;
                        }
                        updateRegistration(1, myBindingDataFaces0Name);


                        if (myBindingDataFaces0Name != null) {
                            // read myBindingData.faces[0].name.get()
                            myBindingDataFaces0NameGet = myBindingDataFaces0Name.get();
                        }
                }
                if ((dirtyFlags & 0xd8L) != 0) {

                        if (myBindingDataFaces0 != null) {
                            // read myBindingData.faces[0].id1
                            myBindingDataFaces0Id1 = myBindingDataFaces0.id1;
                        }
                        updateRegistration(4, myBindingDataFaces0Id1);


                        if (myBindingDataFaces0Id1 != null) {
                            // read myBindingData.faces[0].id1.get()
                            myBindingDataFaces0Id1Get = myBindingDataFaces0Id1.get();
                        }
                }
                if ((dirtyFlags & 0xe8L) != 0) {

                        if (myBindingDataFaces0 != null) {
                            // read myBindingData.faces[0].camName
                            myBindingDataFaces0CamName = myBindingDataFaces0.camName;
                        }
                        updateRegistration(5, myBindingDataFaces0CamName);


                        if (myBindingDataFaces0CamName != null) {
                            // read myBindingData.faces[0].camName.get()
                            myBindingDataFaces0CamNameGet1 = myBindingDataFaces0CamName.get();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0xc1L) != 0) {

            // The icon receives null whenever the holder or its snapshot field is missing.
            tw.com.quarotor.gvface.common.MyBindingAdapter.bindImage(this.ivIcon, myBindingDataSnapshotGet);
        }
        if ((dirtyFlags & 0xe8L) != 0) {

            // The camera name is shown as read, empty or null included, with no fallback string.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, myBindingDataFaces0CamNameGet1);
        }
        if ((dirtyFlags & 0xcaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, myBindingDataFaces0NameGet);
        }
        if ((dirtyFlags & 0xd8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, myBindingDataFaces0Id1Get);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, utilsDateTimeUtilConvertMillisecondsTimeToString_yyyymmdd_hhmmssMyBindingDataTimestampGetLong);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): myBindingData.snapshot
        flag 1 (0x2L): myBindingData.faces[0].name
        flag 2 (0x4L): myBindingData.timestamp
        flag 3 (0x8L): myBindingData.faces
        flag 4 (0x10L): myBindingData.faces[0].id1
        flag 5 (0x20L): myBindingData.faces[0].camName
        flag 6 (0x40L): myBindingData
        flag 7 (0x80L): null
    flag mapping end*/
}
