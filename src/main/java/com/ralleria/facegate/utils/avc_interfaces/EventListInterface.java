/*
 * Joins click, item click, item long-click and SwipyRefreshLayout refresh callbacks so one object
 * can register for all four.
 */
package com.ralleria.facegate.utils.avc_interfaces;

import android.view.View;
import android.widget.AdapterView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public interface EventListInterface extends View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        SwipyRefreshLayout.OnRefreshListener{
}
