/*
 * Typed handle for the activity_live_event_result_list layout, exposing its recycler view, toolbar
 * and progress bar view as fields and holding one observable list variable. The inflate overloads
 * create the view tree from that layout, and the bind overloads wrap an existing view. The
 * overloads without a component argument forward the default data binding component.
 */
package tw.com.quarotor.gvface.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.view.ProgressBarView;

public abstract class ActivityLiveEventResultListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View toolbar;

  @NonNull
  public final ProgressBarView vgProgressbar;

  /**
   * Holds the list given to setMyBindingData; getMyBindingData returns it unchanged.
   */
  @Bindable
  protected ObservableList mMyBindingData;

  /**
   * _localFieldCount is the number of observable values the base class reserves listener slots
   * for; the views come already resolved by the subclass.
   */
  protected ActivityLiveEventResultListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView, View toolbar, ProgressBarView vgProgressbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.vgProgressbar = vgProgressbar;
  }

  /**
   * The subclass only stores the list here; it neither listens for changes nor schedules a rebind.
   */
  public abstract void setMyBindingData(@Nullable ObservableList MyBindingData);

  @Nullable
  public ObservableList getMyBindingData() {
    return mMyBindingData;
  }

  @NonNull
  public static ActivityLiveEventResultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLiveEventResultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLiveEventResultListBinding>inflateInternal(inflater, R.layout.activity_live_event_result_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLiveEventResultListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLiveEventResultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root is returned unattached.
    return ViewDataBinding.<ActivityLiveEventResultListBinding>inflateInternal(inflater, R.layout.activity_live_event_result_list, null, false, component);
  }

  public static ActivityLiveEventResultListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLiveEventResultListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind creates the binding registered for this layout id, and the cast assumes it is
    // this type.
    return (ActivityLiveEventResultListBinding)bind(component, view, R.layout.activity_live_event_result_list);
  }
}
