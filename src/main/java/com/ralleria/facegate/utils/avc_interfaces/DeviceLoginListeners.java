/*
 * Lets one object act as both click and key listener.
 */
package com.ralleria.facegate.utils.avc_interfaces;

import android.view.View;

public interface DeviceLoginListeners extends View.OnClickListener, View.OnKeyListener{
}
