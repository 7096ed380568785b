/*
 * Binds an activity layout that lists query event results, and shows an inner container only while
 * the bound observable list is empty. Setting the list, or any change the list reports, raises a
 * dirty bit and requests a rebind. executeBindings later takes and clears those bits under the
 * object's lock and applies the visibility. The list is registered as local field 0, so its change
 * callbacks arrive through onFieldChange.
 */
package tw.com.quarotor.gvface.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import tw.com.quarotor.gvface.BR;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.view.ProgressBarView;

public class ActivityQueryEventResultListBindingImpl extends ActivityQueryEventResultListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to slots 2 to 7 of the bindings array; slots 0 and 1, the root and the
     * inner container, are not in this table.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.sr_swipy_refresh_layout, 3);
        sViewsWithIds.put(R.id.recycler_view, 4);
        sViewsWithIds.put(R.id.iv_no_data, 5);
        sViewsWithIds.put(R.id.tv_no_data, 6);
        sViewsWithIds.put(R.id.vg_progressbar, 7);
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final ConstraintLayout mboundView1;

    public ActivityQueryEventResultListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects all 8 views, slots 0 to 7, in one pass over the view tree before the
        // field-assigning constructor runs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityQueryEventResultListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields, matching the single id 0 used for the list.
        super(bindingComponent, root, 1
            , (ImageView) bindings[5]
            , (RecyclerView) bindings[4]
            , (SwipyRefreshLayout) bindings[3]
            , (View) bindings[2]
            , (TextView) bindings[6]
            , (ProgressBarView) bindings[7]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag this view carried for mapping.
        this.mboundView0.setTag(null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Forces a full first bind so the container's visibility is set even before any list is
        // supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 stands for a full refresh; it replaces the initial all-ones value and
                // falls inside the 0x3 mask that executeBindings checks.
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
        // Returns false for any other variable id so the caller can tell it was not handled; a
        // value of another type fails the cast with ClassCastException.
        if (BR.myBindingData == variableId) {
            setMyBindingData((ObservableList) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMyBindingData(@Nullable ObservableList MyBindingData) {
        // Moves the list-change listener from the previous list to this one, so later additions or
        // removals reach onFieldChange as local field 0.
        updateRegistration(0, MyBindingData);
        this.mMyBindingData = MyBindingData;
        synchronized(this) {
            // Bit 0x1 marks the list reference itself as changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.myBindingData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMyBindingData((ObservableList) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMyBindingData(ObservableList MyBindingData, int fieldId) {
        // Only whole-object change events mark the list dirty; returning true tells the caller a
        // rebind is needed.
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
        // Reading and clearing under the lock means a change that lands during binding sets a
        // fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableList myBindingData = mMyBindingData;
        int mboundView1VISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {


            // read MyBindingData.isEmpty()
            boolean myBindingDataIsEmpty = false;
            // A null list counts as not empty, so the container is hidden; for example an empty
            // list gives VISIBLE and a list of three items gives GONE.
            if (myBindingData != null) {
                // read MyBindingData.isEmpty()
                myBindingDataIsEmpty = myBindingData.isEmpty();
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(myBindingDataIsEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read MyBindingData.isEmpty() ? View.VISIBLE : View.GONE
                mboundView1VISIBLEViewGONE = ((myBindingDataIsEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The view is touched only when bit 0x1 or 0x2 was set.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView1.setVisibility(mboundView1VISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
