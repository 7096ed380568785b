/*
 * Keeps a device-face list item in step with its bound data: an image from a string value, a name,
 * a group label with a resource prefix, and a checkbox whose visibility and checked state follow
 * two observable booleans. Each observable field of the data gets a local field id from 0 to 4 and
 * a matching dirty bit from 0x1 to 0x10, while 0x20 means a new data object and 0x40 a full
 * refresh. executeBindings reads fields only for dirty groups, re-registers their listeners, then
 * writes the views. The checkbox also writes user toggles back into the data through an inverse
 * listener.
 */
package tw.com.quarotor.gvface.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import tw.com.quarotor.gvface.BR;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.QueryFaceResultListAdapter;
import tw.com.quarotor.gvface.common.MyBindingAdapter;

public class ItemDeviceFaceListBindingImpl extends ItemDeviceFaceListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Only the text container needs an id lookup; slots 0 to 4 are the tagged root, checkbox, icon,
   * name and group views.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.vg_text_content, 5);
  }

  /**
   * Runs when the checkbox is toggled and copies the new checked state into isCheckBoxStatus; if
   * the data object or that field is null, the change is dropped. Writing the field fires its own
   * change callback, which sets bit 0x2 and rebinds the checkbox to the value it already shows.
   */
  private InverseBindingListener chSelectDeleteandroidCheckedAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of MyBindingData.isCheckBoxStatus
      //         is MyBindingData.isCheckBoxStatus.set((boolean) callbackArg_0)
      boolean callbackArg_0 = chSelectDelete.isChecked();
      // myBindingData
      QueryFaceResultListAdapter.DeviceFaceBindingData myBindingData = mMyBindingData;
      // myBindingData.isCheckBoxStatus != null
      boolean myBindingDataIsCheckBoxStatusJavaLangObjectNull = false;
      // myBindingData != null
      boolean myBindingDataJavaLangObjectNull = false;
      // myBindingData.isCheckBoxStatus
      ObservableBoolean myBindingDataIsCheckBoxStatus = null;



      myBindingDataJavaLangObjectNull = (myBindingData) != (null);
      if (myBindingDataJavaLangObjectNull) {


        myBindingDataIsCheckBoxStatus = myBindingData.isCheckBoxStatus;

        myBindingDataIsCheckBoxStatusJavaLangObjectNull = (myBindingDataIsCheckBoxStatus) != (null);
        if (myBindingDataIsCheckBoxStatusJavaLangObjectNull) {




          myBindingDataIsCheckBoxStatus.set(((boolean) (callbackArg_0)));
        }
      }
    }
  };

  public ItemDeviceFaceListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ItemDeviceFaceListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Five observed local fields, one per observable member of the data object.
    super(bindingComponent, root, 5
            , (CheckBox) bindings[1]
            , (ImageView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (LinearLayout) bindings[5]
    );
    this.chSelectDelete.setTag(null);
    this.ivIcon.setTag(null);
    this.tvGroup.setTag(null);
    this.tvName.setTag(null);
    this.vgRoot.setTag(null);
    setRootTag(root);
    // Starts with bit 0x40 set so the first bind fills every view and installs the checkbox
    // listener.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x40 is part of every mask in executeBindings, so all views are rewritten; it is also the
      // only bit that installs the checkbox listener.
      mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.myBindingData == variableId) {
      setMyBindingData((QueryFaceResultListAdapter.DeviceFaceBindingData) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setMyBindingData(@Nullable QueryFaceResultListAdapter.DeviceFaceBindingData myBindingData) {
    // No listener is registered here; the new object's observables are watched only after the next
    // executeBindings re-registers them.
    this.mMyBindingData = myBindingData;
    synchronized (this) {
      // Bit 0x20 marks every field group dirty, since each mask in executeBindings includes it.
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR.myBindingData);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local ids 0 to 4 match the updateRegistration calls in executeBindings; any other id reports
    // no change.
    switch (localFieldId) {
      case 0: {
        return onChangeMyBindingDataBase64Image((ObservableField<String>) object, fieldId);
      }
      case 1: {
        return onChangeMyBindingDataIsCheckBoxStatus((ObservableBoolean) object, fieldId);
      }
      case 2: {
        return onChangeMyBindingDataGroup((ObservableField<String>) object, fieldId);
      }
      case 3: {
        return onChangeMyBindingDataName((ObservableField<String>) object, fieldId);
      }
      case 4: {
        return onChangeMyBindingDataIsCheckBoxVisibility((ObservableBoolean) object, fieldId);
      }
    }
    return false;
  }

  private boolean onChangeMyBindingDataBase64Image(ObservableField<String> myBindingDataBase64Image,
      int fieldId) {
    // Only whole-value change events count; other field ids leave the flags alone and return
    // false.
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeMyBindingDataIsCheckBoxStatus(
      ObservableBoolean myBindingDataIsCheckBoxStatus, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeMyBindingDataGroup(ObservableField<String> myBindingDataGroup,
      int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeMyBindingDataName(ObservableField<String> myBindingDataName,
      int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeMyBindingDataIsCheckBoxVisibility(
      ObservableBoolean myBindingDataIsCheckBoxVisibility, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Snapshot and clear under the lock so changes arriving mid-bind set fresh bits for the next
      // pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean myBindingDataIsCheckBoxStatusGet = false;
    java.lang.String myBindingDataBase64ImageGet = null;
    ObservableField<java.lang.String> myBindingDataName = null;
    boolean myBindingDataIsCheckBoxVisibilityGet = false;
    ObservableBoolean myBindingDataIsCheckBoxVisibility = null;
    ObservableField<java.lang.String> myBindingDataGroup = null;
    ObservableBoolean myBindingDataIsCheckBoxStatus = null;
    int myBindingDataIsCheckBoxVisibilityViewVISIBLEViewGONE = 0;
    java.lang.String tvGroupResourcesGetStringDeviceFaceManagementGroupPrefixMyBindingDataGroupGet = null;
    ObservableField<java.lang.String> myBindingDataBase64Image = null;
    java.lang.String myBindingDataGroupGet = null;
    java.lang.String myBindingDataNameGet1 = null;
    QueryFaceResultListAdapter.DeviceFaceBindingData myBindingData = mMyBindingData;

    // 0x7f covers all seven meaningful bits; each inner block reads its field only when its own
    // bit, 0x20 or 0x40 is set.
    if ((dirtyFlags & 0x7fL) != 0) {


      // 0x61 is 0x40, 0x20 and the image bit 0x1; for example, setting a new data object gives
      // 0x20 and so enters every block.
      if ((dirtyFlags & 0x61L) != 0) {


        if (myBindingData != null) {
          // read MyBindingData.base64Image
          myBindingDataBase64Image = myBindingData.base64Image;
        }
        // Moves the image listener to the current observable, or drops it when the data or field
        // is null, so a replaced observable stops triggering rebinds.
        updateRegistration(0, myBindingDataBase64Image);


        if (myBindingDataBase64Image != null) {
          // read MyBindingData.base64Image.get()
          myBindingDataBase64ImageGet = myBindingDataBase64Image.get();
        }
      }
      if ((dirtyFlags & 0x62L) != 0) {

        if (myBindingData != null) {
          // read MyBindingData.isCheckBoxStatus
          myBindingDataIsCheckBoxStatus = myBindingData.isCheckBoxStatus;
        }
        updateRegistration(1, myBindingDataIsCheckBoxStatus);


        // A missing field leaves the state false, which unchecks the box.
        if (myBindingDataIsCheckBoxStatus != null) {
          // read MyBindingData.isCheckBoxStatus.get()
          myBindingDataIsCheckBoxStatusGet = myBindingDataIsCheckBoxStatus.get();
        }
      }
      if ((dirtyFlags & 0x64L) != 0) {


        if (myBindingData != null) {
          // read MyBindingData.group
          myBindingDataGroup = myBindingData.group;
        }
        updateRegistration(2, myBindingDataGroup);


        if (myBindingDataGroup != null) {
          // read MyBindingData.group.get()
          myBindingDataGroupGet = myBindingDataGroup.get();
        }


        // read @string/device_face_management_group_prefix + MyBindingData.group.get()
        tvGroupResourcesGetStringDeviceFaceManagementGroupPrefixMyBindingDataGroupGet = tvGroup
            .getResources().getString(R.string.device_face_management_group_prefix) + myBindingDataGroupGet;
      }
      if ((dirtyFlags & 0x68L) != 0) {


        if (myBindingData != null) {
          // read MyBindingData.name
          myBindingDataName = myBindingData.name;
        }
        updateRegistration(3, myBindingDataName);


        if (myBindingDataName != null) {
          // read MyBindingData.name.get()
          myBindingDataNameGet1 = myBindingDataName.get();
        }
      }
      // A null or false visibility field gives GONE, so the checkbox disappears; true gives
      // VISIBLE.
      if ((dirtyFlags & 0x70L) != 0) {


        if (myBindingData != null) {
          // read MyBindingData.isCheckBoxVisibility
          myBindingDataIsCheckBoxVisibility = myBindingData.isCheckBoxVisibility;
        }
        updateRegistration(4, myBindingDataIsCheckBoxVisibility);


        if (myBindingDataIsCheckBoxVisibility != null) {
          // read MyBindingData.isCheckBoxVisibility.get()
          myBindingDataIsCheckBoxVisibilityGet = myBindingDataIsCheckBoxVisibility.get();
        }
        if ((dirtyFlags & 0x70L) != 0) {
          if (myBindingDataIsCheckBoxVisibilityGet) {
            dirtyFlags |= 0x100L;
          } else {
            dirtyFlags |= 0x80L;
          }
        }


        // read MyBindingData.isCheckBoxVisibility.get() ? View.VISIBLE : View.GONE
        myBindingDataIsCheckBoxVisibilityViewVISIBLEViewGONE = (myBindingDataIsCheckBoxVisibilityGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
      }
    }
    // Views are written only after all reads, each guarded by the same mask that computed its
    // value, so an untouched group keeps its current view state.
    if ((dirtyFlags & 0x70L) != 0) {
      this.chSelectDelete.setVisibility(myBindingDataIsCheckBoxVisibilityViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x62L) != 0) {
      CompoundButtonBindingAdapter.setChecked(this.chSelectDelete, myBindingDataIsCheckBoxStatusGet);
    }
    // Installed only on a full refresh, with no plain OnCheckedChangeListener; later binds leave
    // the same inverse listener in place.
    if ((dirtyFlags & 0x40L) != 0) {
      CompoundButtonBindingAdapter
          .setListeners(this.chSelectDelete, (CompoundButton.OnCheckedChangeListener) null,
              chSelectDeleteandroidCheckedAttrChanged);
    }
    if ((dirtyFlags & 0x61L) != 0) {
      // Receives null when the data or its image field is missing.
      MyBindingAdapter.bindImage(this.ivIcon, myBindingDataBase64ImageGet);
    }
    if ((dirtyFlags & 0x64L) != 0) {
      TextViewBindingAdapter
          .setText(this.tvGroup, tvGroupResourcesGetStringDeviceFaceManagementGroupPrefixMyBindingDataGroupGet);
    }
    if ((dirtyFlags & 0x68L) != 0) {
      TextViewBindingAdapter.setText(this.tvName, myBindingDataNameGet1);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
