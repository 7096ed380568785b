/*
 * Typed handle for the activity_query_event_result_list layout. It exposes the layout's no-data
 * image and text, recycler view, SwipyRefreshLayout, toolbar and progress bar view as fields, plus
 * one observable list variable set through an abstract setter. The inflate overloads create the
 * view tree from that layout, and the bind overloads wrap an existing view. The overloads without
 * a component argument forward the default data binding component.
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

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.view.ProgressBarView;

public abstract class ActivityQueryEventResultListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivNoData;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Refresh layout from the SwipyRefreshLayout library, resolved from the layout like the other
   * views.
   */
  @NonNull
  public final SwipyRefreshLayout srSwipyRefreshLayout;

  @NonNull
  public final View toolbar;

  @NonNull
  public final TextView tvNoData;

  @NonNull
  public final ProgressBarView vgProgressbar;

  @Bindable
  protected ObservableList mMyBindingData;

  /**
   * _localFieldCount sets how many observable values the base class can track; the six views are
   * stored as they are given.
   */
  protected ActivityQueryEventResultListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivNoData, RecyclerView recyclerView,
      SwipyRefreshLayout srSwipyRefreshLayout, View toolbar, TextView tvNoData,
      ProgressBarView vgProgressbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivNoData = ivNoData;
    this.recyclerView = recyclerView;
    this.srSwipyRefreshLayout = srSwipyRefreshLayout;
    this.toolbar = toolbar;
    this.tvNoData = tvNoData;
    this.vgProgressbar = vgProgressbar;
  }

  public abstract void setMyBindingData(@Nullable ObservableList MyBindingData);

  @Nullable
  public ObservableList getMyBindingData() {
    return mMyBindingData;
  }

  @NonNull
  public static ActivityQueryEventResultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the default component held by DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQueryEventResultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityQueryEventResultListBinding>inflateInternal(inflater, R.layout.activity_query_event_result_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityQueryEventResultListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityQueryEventResultListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the root comes back detached, without parent layout params.
    return ViewDataBinding.<ActivityQueryEventResultListBinding>inflateInternal(inflater, R.layout.activity_query_event_result_list, null, false, component);
  }

  public static ActivityQueryEventResultListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityQueryEventResultListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind builds the binding for this layout id, and the cast assumes the view came from
    // that layout.
    return (ActivityQueryEventResultListBinding)bind(component, view, R.layout.activity_query_event_result_list);
  }
}
