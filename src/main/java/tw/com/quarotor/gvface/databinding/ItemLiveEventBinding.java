/*
 * Declares the views and the MyBindingData variable that the live-event row layout binds. It
 * offers factories that either inflate R.layout.item_live_event or attach to a view that is
 * already inflated, using the default binding component unless one is passed in.
 */
package tw.com.quarotor.gvface.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.LiveEventResultListAdapter;

public abstract class ItemLiveEventBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ConstraintLayout vgRoot;

  @NonNull
  public final LinearLayout vgTextContent;

  /**
   * Subclasses write this field in setMyBindingData, and getMyBindingData returns it.
   */
  @Bindable
  protected LiveEventResultListAdapter.MyBindingData mMyBindingData;

  /**
   * _localFieldCount is the number of observable listener slots the subclass registers.
   */
  protected ItemLiveEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, ConstraintLayout vgRoot, LinearLayout vgTextContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.vgRoot = vgRoot;
    this.vgTextContent = vgTextContent;
  }

  public abstract void setMyBindingData(@Nullable LiveEventResultListAdapter.MyBindingData MyBindingData);

  @Nullable
  public LiveEventResultListAdapter.MyBindingData getMyBindingData() {
    return mMyBindingData;
  }

  @NonNull
  public static ItemLiveEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLiveEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemLiveEventBinding>inflateInternal(inflater, R.layout.item_live_event, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static ItemLiveEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLiveEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemLiveEventBinding>inflateInternal(inflater, R.layout.item_live_event, null, false, component);
  }

  /**
   * Expects the root view of an item_live_event layout and ties the binding to that existing view
   * instead of inflating a new one.
   */
  public static ItemLiveEventBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLiveEventBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemLiveEventBinding)bind(component, view, R.layout.item_live_event);
  }
}
