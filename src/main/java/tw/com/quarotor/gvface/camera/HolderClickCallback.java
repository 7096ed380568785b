/*
 * Callback that hands a clicked view back to whoever registered it.
 */
package tw.com.quarotor.gvface.camera;

import android.view.View;

public interface HolderClickCallback {
    void onClick(View view);
}
