/*
 * Declares the views of an event list item (two icons, three text views and their containers), the
 * bound event data, and static factories for inflating or attaching the item_event_list layout.
 * Factories without a component argument delegate with the default component, so every route ends
 * in inflateInternal or bind with the same layout resource. Subclasses implement setMyBindingData
 * to store the data and refresh the views.
 */
package tw.com.quarotor.gvface.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import tw.com.quarotor.gvface.adapter.QueryEventResultListAdapter;

public abstract class ItemEventListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivEnrollIcon;

  @NonNull
  public final ImageView ivLiveIcon;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ConstraintLayout vgRoot;

  @NonNull
  public final LinearLayout vgTextContent;

  /**
   * Returned by getMyBindingData; subclasses assign it when data is set.
   */
  @Bindable
  protected QueryEventResultListAdapter.MyBindingData mMyBindingData;

  /**
   * The count passed up is the number of observable fields the concrete subclass will register.
   */
  protected ItemEventListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivEnrollIcon, ImageView ivLiveIcon, TextView tvContent, TextView tvTime,
      TextView tvTitle, ConstraintLayout vgRoot, LinearLayout vgTextContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivEnrollIcon = ivEnrollIcon;
    this.ivLiveIcon = ivLiveIcon;
    this.tvContent = tvContent;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.vgRoot = vgRoot;
    this.vgTextContent = vgTextContent;
  }

  public abstract void setMyBindingData(@Nullable QueryEventResultListAdapter.MyBindingData myBindingData);

  @Nullable
  public QueryEventResultListAdapter.MyBindingData getMyBindingData() {
    return mMyBindingData;
  }

  @NonNull
  public static ItemEventListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the root view is returned unattached.
    return ViewDataBinding.<ItemEventListBinding>inflateInternal(inflater, R.layout.item_event_list, null, false, component);
  }

  @NonNull
  public static ItemEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Use attachToRoot false when the list container adds the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemEventListBinding>inflateInternal(inflater, R.layout.item_event_list, root, attachToRoot, component);
  }

  public static ItemEventListBinding bind(@NonNull View view) {
    // Binds a view already inflated from item_event_list instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemEventListBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemEventListBinding)bind(component, view, R.layout.item_event_list);
  }
}
