/*
 * Starts picture loading for a user list once the list stops scrolling. It hands the weak
 * reference it was built with to the PictureLoaderManager singleton, and scrolling in progress
 * triggers nothing.
 */
package com.ralleria.facegate.utils.adapter;

import android.util.Log;
import android.widget.AbsListView;

import com.ralleria.facegate.service.manager.PictureLoaderManager;

import java.lang.ref.WeakReference;

public class ScrollListenerForDeviceUserList implements AbsListView.OnScrollListener {


  /**
   * A raw WeakReference passed along unchanged. This listener never dereferences it itself.
   */
  private WeakReference userListReference;
  private static final String TAG = "ScrollListener";

  public ScrollListenerForDeviceUserList(WeakReference userListReference) {
    this.userListReference = userListReference;

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

    // Only the idle state starts loading, so rows flung past quickly are not loaded.
    if (scrollState == SCROLL_STATE_IDLE) {

      // load pictures of visible rows once scrolling stops
      if (userListReference != null) {

        PictureLoaderManager.getInstance().setToLoadPicturesInListView(userListReference);

      } else {

        Log.d(TAG, "reference null");
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

  }
}
