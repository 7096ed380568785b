/*
 * Typed handle for the activity_device_face_management layout: it exposes the layout's views as
 * fields and holds one observable list variable, whose subclass setter drives a visibility update.
 * The static inflate overloads build the view tree from that layout, and the bind overloads attach
 * to an existing one. The overloads without a component argument pass the default data binding
 * component on.
 */
package tw.com.quarotor.gvface.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.view.ProgressBarView;

public abstract class ActivityDeviceFaceManagementBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivNoData;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View toolbar;

  @NonNull
  public final TextView tvNoData;

  @NonNull
  public final ProgressBarView vgProgressbar;

  /**
   * The list set through setMyBindingData; the subclass reads its emptiness when it rebinds.
   */
  @Bindable
  protected ObservableList mMyBindingData;

  /**
   * _localFieldCount tells the base class how many observable values this binding may listen to;
   * the view arguments arrive from the subclass already resolved from the layout.
   */
  protected ActivityDeviceFaceManagementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivNoData, RecyclerView recyclerView, View toolbar,
      TextView tvNoData, ProgressBarView vgProgressbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivNoData = ivNoData;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.tvNoData = tvNoData;
    this.vgProgressbar = vgProgressbar;
  }

  /**
   * Implemented in the subclass, which also registers for list changes and schedules a rebind.
   */
  public abstract void setMyBindingData(@Nullable ObservableList MyBindingData);

  @Nullable
  public ObservableList getMyBindingData() {
    return mMyBindingData;
  }

  @NonNull
  public static ActivityDeviceFaceManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceFaceManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDeviceFaceManagementBinding>inflateInternal(inflater, R.layout.activity_device_face_management, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeviceFaceManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceFaceManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root is neither attached nor given parent layout params.
    return ViewDataBinding.<ActivityDeviceFaceManagementBinding>inflateInternal(inflater, R.layout.activity_device_face_management, null, false, component);
  }

  public static ActivityDeviceFaceManagementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceFaceManagementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind creates the binding for the given layout id, and the cast assumes that
    // layout's binding class.
    return (ActivityDeviceFaceManagementBinding)bind(component, view, R.layout.activity_device_face_management);
  }
}
