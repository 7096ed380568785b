/*
 * Joins click, item click, item long-click and AndroidX SwipeRefreshLayout refresh callbacks into
 * one type for a single handler.
 */
package com.ralleria.facegate.utils.avc_interfaces;

import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public interface UserListListeners extends View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener{
}
