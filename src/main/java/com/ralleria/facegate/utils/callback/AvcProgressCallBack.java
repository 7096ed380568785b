/*
 * Forwards a progress maximum, the current value and finish to an optional listener, skipping each
 * call when the listener is null; setMax is passed to the interface's seMax.
 */
package com.ralleria.facegate.utils.callback;

public class AvcProgressCallBack {
    AvcProgressCallBackInterface avcCallback = null;

    public AvcProgressCallBack(AvcProgressCallBackInterface avcCallback){
        this.avcCallback  = avcCallback;
    }
    public void setMax(int max){
        if(avcCallback != null){
            avcCallback.seMax(max);
        }
    }

    public void progress(int cur){
        if(avcCallback != null){
            avcCallback.progress(cur);
        }
    }

    public void finish(){
        if(avcCallback != null){
            avcCallback.finish();
        }
    }

}
