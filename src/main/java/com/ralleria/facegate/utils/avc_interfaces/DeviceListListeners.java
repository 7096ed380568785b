/*
 * Bundles click, item click and item long-click handling into one listener type.
 */
package com.ralleria.facegate.utils.avc_interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface DeviceListListeners extends View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{


}
