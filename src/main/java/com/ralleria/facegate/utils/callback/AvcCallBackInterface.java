/*
 * Listener for a success message, a failure message and completion.
 */
package com.ralleria.facegate.utils.callback;

public interface AvcCallBackInterface {
    void success(String msg);
    void fail(String errMsg);
    void finish();
}
