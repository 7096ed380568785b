/*
 * Declares the view references and the bound device-face data for a list item layout, plus static
 * factories that inflate or attach that layout and return a typed binding. Every factory resolves
 * to the same layout resource, and the overloads that omit a component pass the default one.
 * Subclasses supply setMyBindingData, which stores the value that getMyBindingData returns.
 */
package tw.com.quarotor.gvface.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.QueryFaceResultListAdapter;

public abstract class ItemDeviceFaceListBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox chSelectDelete;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvGroup;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final ConstraintLayout vgRoot;

  @NonNull
  public final LinearLayout vgTextContent;

  @Bindable
  protected QueryFaceResultListAdapter.DeviceFaceBindingData mMyBindingData;

  /**
   * The local field count tells the base class how many observable fields the subclass will
   * register.
   */
  protected ItemDeviceFaceListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox chSelectDelete, ImageView ivIcon, TextView tvGroup, TextView tvName,
      ConstraintLayout vgRoot, LinearLayout vgTextContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chSelectDelete = chSelectDelete;
    this.ivIcon = ivIcon;
    this.tvGroup = tvGroup;
    this.tvName = tvName;
    this.vgRoot = vgRoot;
    this.vgTextContent = vgTextContent;
  }

  /**
   * Implementations store the value and schedule a rebind of the item views.
   */
  public abstract void setMyBindingData(@Nullable QueryFaceResultListAdapter.DeviceFaceBindingData myBindingData);

  @Nullable
  public QueryFaceResultListAdapter.DeviceFaceBindingData getMyBindingData() {
    return mMyBindingData;
  }

  @NonNull
  public static ItemDeviceFaceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root is not attached to any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemDeviceFaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDeviceFaceListBinding>inflateInternal(inflater, R.layout.item_device_face_list, null, false, component);
  }

  @NonNull
  public static ItemDeviceFaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Pass attachToRoot false when a RecyclerView or similar container adds the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemDeviceFaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDeviceFaceListBinding>inflateInternal(inflater, R.layout.item_device_face_list, root, attachToRoot, component);
  }

  public static ItemDeviceFaceListBinding bind(@NonNull View view) {
    // Binds an already-inflated view of this layout rather than inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDeviceFaceListBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemDeviceFaceListBinding)bind(component, view, R.layout.item_device_face_list);
  }
}
