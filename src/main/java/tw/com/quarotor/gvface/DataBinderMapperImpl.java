/*
 * Maps layout resource ids and view tags to the binding classes for six layouts. A static
 * SparseIntArray turns each R.layout id into a local constant from 1 to 6. getDataBinder looks up
 * that constant, checks the root view's tag against the expected layout/..._0 string and builds
 * the matching BindingImpl. getLayoutId goes the other way, from a tag string to an R.layout id
 * through InnerLayoutIdLookup, and convertBrIdToString turns BR ids into property names.
 * collectDependencies returns the library's base-adapters mapper.
 */
package tw.com.quarotor.gvface;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.quarotor.gvface.databinding.ActivityDeviceFaceManagementBindingImpl;
import tw.com.quarotor.gvface.databinding.ActivityLiveEventResultListBindingImpl;
import tw.com.quarotor.gvface.databinding.ActivityQueryEventResultListBindingImpl;
import tw.com.quarotor.gvface.databinding.ItemDeviceFaceListBindingImpl;
import tw.com.quarotor.gvface.databinding.ItemEventListBindingImpl;
import tw.com.quarotor.gvface.databinding.ItemLiveEventBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYDEVICEFACEMANAGEMENT = 1;

  private static final int LAYOUT_ACTIVITYLIVEEVENTRESULTLIST = 2;

  private static final int LAYOUT_ACTIVITYQUERYEVENTRESULTLIST = 3;

  private static final int LAYOUT_ITEMDEVICEFACELIST = 4;

  private static final int LAYOUT_ITEMEVENTLIST = 5;

  private static final int LAYOUT_ITEMLIVEEVENT = 6;

  /**
   * Filled once in the static block below; the capacity of 6 matches the six layouts.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(tw.com.quarotor.gvface.R.layout.activity_device_face_management, LAYOUT_ACTIVITYDEVICEFACEMANAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(tw.com.quarotor.gvface.R.layout.activity_live_event_result_list, LAYOUT_ACTIVITYLIVEEVENTRESULTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(tw.com.quarotor.gvface.R.layout.activity_query_event_result_list, LAYOUT_ACTIVITYQUERYEVENTRESULTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(tw.com.quarotor.gvface.R.layout.item_device_face_list, LAYOUT_ITEMDEVICEFACELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(tw.com.quarotor.gvface.R.layout.item_event_list, LAYOUT_ITEMEVENTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(tw.com.quarotor.gvface.R.layout.item_live_event, LAYOUT_ITEMLIVEEVENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, an unknown layoutId gives 0, skips the block and returns null, while
    // R.layout.item_event_list gives 5.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A missing tag is treated as an error rather than as a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDEVICEFACEMANAGEMENT: {
          // equals is called on the literal, so a tag that is not this String fails the match and
          // reaches the exception, whose message includes the tag received.
          if ("layout/activity_device_face_management_0".equals(tag)) {
            return new ActivityDeviceFaceManagementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_face_management is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLIVEEVENTRESULTLIST: {
          if ("layout/activity_live_event_result_list_0".equals(tag)) {
            return new ActivityLiveEventResultListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_live_event_result_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUERYEVENTRESULTLIST: {
          if ("layout/activity_query_event_result_list_0".equals(tag)) {
            return new ActivityQueryEventResultListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_query_event_result_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDEVICEFACELIST: {
          if ("layout/item_device_face_list_0".equals(tag)) {
            return new ItemDeviceFaceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_face_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEVENTLIST: {
          if ("layout/item_event_list_0".equals(tag)) {
            return new ItemEventListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_event_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLIVEEVENT: {
          if ("layout/item_live_event_0".equals(tag)) {
            return new ItemLiveEventBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_live_event is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the table, because each known case either returns
    // or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // In the multi-root variant, a null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // After the tag check no binding is built, so this method either throws or returns null and
    // never returns a binding.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // A missing key gives null, which is returned as 0 instead of being unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 fits the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "myBindingData");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder checks, so getLayoutId and
     * getDataBinder agree on which tag belongs to which layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_device_face_management_0", tw.com.quarotor.gvface.R.layout.activity_device_face_management);
      sKeys.put("layout/activity_live_event_result_list_0", tw.com.quarotor.gvface.R.layout.activity_live_event_result_list);
      sKeys.put("layout/activity_query_event_result_list_0", tw.com.quarotor.gvface.R.layout.activity_query_event_result_list);
      sKeys.put("layout/item_device_face_list_0", tw.com.quarotor.gvface.R.layout.item_device_face_list);
      sKeys.put("layout/item_event_list_0", tw.com.quarotor.gvface.R.layout.item_event_list);
      sKeys.put("layout/item_live_event_0", tw.com.quarotor.gvface.R.layout.item_live_event);
    }
  }
}
