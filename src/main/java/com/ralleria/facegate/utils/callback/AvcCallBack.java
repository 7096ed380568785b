/*
 * Wraps an optional AvcCallBackInterface so callers can report success, failure and finish without
 * null checks; with a null listener every call does nothing.
 */
package com.ralleria.facegate.utils.callback;

public class AvcCallBack {
    AvcCallBackInterface callBack = null;

    public AvcCallBack(AvcCallBackInterface callBack){
        this.callBack  = callBack;
    }

    public void success(String msg){
        if(callBack != null){
            callBack.success(msg);
        }
    }

    public void fail(String errMsg){
        if(callBack != null){
            callBack.fail(errMsg);
        }
    }

    public void finish(){
        if(callBack != null){
            callBack.finish();
        }
    }
}
