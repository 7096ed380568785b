/*
 * Listener for a progress maximum, the current progress and completion.
 */
package com.ralleria.facegate.utils.callback;

public interface AvcProgressCallBackInterface {
    void seMax(int max);
    void progress(int cur);
    void finish();
}
