/*
 * Single-method callback that passes the clicked view to its receiver.
 */
package com.ralleria.facegate.utils.callback;

import android.view.View;

public interface HolderClickCallback {
    void onClick(View v);
}
