/*
 * Concrete binding for the device face management layout that shows or hides one container view
 * depending on whether the bound list is empty. setMyBindingData registers a listener on the list
 * and marks dirty bit 0x1, list changes reach onFieldChange, which sets the same bit, and
 * invalidateAll sets bit 0x2. A rebind runs executeBindings, which takes and clears the bits under
 * the object lock. If 0x1 or 0x2 was set, it recomputes the container's visibility.
 */
package tw.com.quarotor.gvface.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import tw.com.quarotor.gvface.BR;
import tw.com.quarotor.gvface.R;

public class ActivityDeviceFaceManagementBindingImpl extends ActivityDeviceFaceManagementBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array: slots 0 and 1 hold the two untagged
        // ConstraintLayouts, and slots 2 to 6 hold the views that have ids and are passed to the
        // superclass.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        sViewsWithIds.put(R.id.iv_no_data, 4);
        sViewsWithIds.put(R.id.tv_no_data, 5);
        sViewsWithIds.put(R.id.vg_progressbar, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public ActivityDeviceFaceManagementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, one slot for each view from 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceFaceManagementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 local field, namely the list, which setMyBindingData registers as field 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (tw.com.quarotor.gvface.view.ProgressBarView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Forces a first pass, so visibility is set from the initial null list, which yields GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial all-ones value; 0x2 alone is enough to make executeBindings
                // recompute visibility.
                mDirtyFlags = 0x2L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1: id of the myBindingData variable
        if (BR.myBindingData == variableId) {
            setMyBindingData((androidx.databinding.ObservableList) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMyBindingData(@Nullable androidx.databinding.ObservableList MyBindingData) {
        // Moves the change listener to the new list under local field 0, so later edits to the
        // list trigger onFieldChange.
        updateRegistration(0, MyBindingData);
        this.mMyBindingData = MyBindingData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.myBindingData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMyBindingData((androidx.databinding.ObservableList) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMyBindingData(androidx.databinding.ObservableList MyBindingData, int fieldId) {
        // ObservableList changes arrive with fieldId BR._all, so any add, remove or replace marks
        // the list dirty, and returning true requests a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the bits under the lock, so a change that arrives during this pass
            // sets fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableList myBindingData = mMyBindingData;
        java.lang.Boolean myBindingDataGetEmpty = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxMyBindingDatagetEmpty = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null list leaves the Boolean null, and safeUnbox turns null into false, so a
                // null list counts as non-empty and hides the view.
                if (myBindingData != null) {
                    // read MyBindingData.empty
                    myBindingDataGetEmpty = myBindingData.isEmpty();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(MyBindingData.empty)
                androidxDatabindingViewDataBindingSafeUnboxMyBindingDatagetEmpty = androidx.databinding.ViewDataBinding.safeUnbox(myBindingDataGetEmpty);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            if (androidxDatabindingViewDataBindingSafeUnboxMyBindingDatagetEmpty) {
                    // Bits 0x8 and 0x4 are set on the local copy only and are not read again in
                    // this pass.
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {

            // Example: an empty list gives VISIBLE, while a list of 3 items or a null list gives
            // GONE.
            this.mboundView1.setVisibility(androidxDatabindingViewDataBindingSafeUnboxMyBindingDatagetEmpty ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): myBindingData
        flag 1 (0x2L): null
        flag 2 (0x4L): myBindingData.empty? @android:visibility/visible : @android:visibility/gone
        flag 3 (0x8L): myBindingData.empty? @android:visibility/visible : @android:visibility/gone
    flag mapping end*/
}
