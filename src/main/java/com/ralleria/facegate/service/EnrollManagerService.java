/*
 * Bound Android service that gives clients device-enrollment operations through a local binder,
 * mostly by forwarding to the singleton managers for the device connection, users, events and FDFR
 * settings. Connecting goes through tryConnection, which first drops any current connection and,
 * on success, raises a flag that callers read with shouldGetListFromDevice and clear with
 * setHadGottenListFromDevice. A Handler made in onCreate runs a one-shot timer that ends a
 * live-event query by calling the registered callback's finish().
 */
package com.ralleria.facegate.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.ralleria.facegate.Constant;
import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.service.manager.DeviceManager;
import com.ralleria.facegate.service.manager.EventHandleManager;
import com.ralleria.facegate.service.manager.FDFRSettingManager;
import com.ralleria.facegate.service.manager.UserInfoManager;
import com.ralleria.facegate.utils.callback.AvcCallBack;
import com.ralleria.facegate.utils.callback.AvcProgressCallBack;

import java.util.ArrayList;

public class EnrollManagerService extends Service {

    private static final String TAG = EnrollManagerService.class.getSimpleName();
    private final EnrollServiceBinder enrollManagerServiceBinder = new EnrollServiceBinder();
    /**
     * True from a successful tryConnection until setHadGottenListFromDevice is called; read
     * through shouldGetListFromDevice.
     */
    private boolean getListFromDevice;
    private Handler serviceHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return enrollManagerServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set JVM-wide here, before any request is made, so it holds for the rest of the process.
        System.setProperty("http.keepAlive", "false");
        getListFromDevice = false;
        // Created on the thread running onCreate, the main thread for a service.
        // setQueryLiveEventCallBack and finishLiveEvent need onCreate to have run, or this is
        // still null.
        serviceHandler = new Handler();
        UserInfoManager.getInstance().setConext(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.exit(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returned from onBind so clients in the same process can cast the IBinder and call this
     * service's public methods directly.
     */
    public class EnrollServiceBinder extends Binder{
        public EnrollManagerService getService(){
            return EnrollManagerService.this;
        }
    }

    /**
     * Disconnecting first saves the previous device to the database and resets the group lists, so
     * a failed attempt leaves the service offline rather than on the old device. The flag is
     * raised only when the manager returns exactly "SUCCESS"; any other string, such as an HTTP
     * error text, is passed back unchanged.
     */
    public String tryConnection(DeviceInfo deviceInfo){
        disconnect();
        String ret = DeviceManager.getInstance().tryConnection(deviceInfo);
        if (ret.equals("SUCCESS")) {
            UserInfoManager.getInstance().resetDeviceList();
            getListFromDevice = true;
        }
        return ret;
    }
    public void syncServerGroupLists(){
        // Runs on a new thread because the manager's request blocks; exceptions are only printed,
        // so the caller gets neither a result nor an error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceManager.getInstance().syncServerGroupLists(DeviceManager.getInstance().getDeviceInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String currentIP() {

        if(isConnected()) {return DeviceManager.getInstance().getIP();}
        else {return "offline";}
    }

    public void disconnect()
    {
        DeviceManager.getInstance().disconnect();
        Constant.resetDeviceGroupLists();
    }

    public boolean isConnected() {

        return !DeviceManager.getInstance().isDisconnected();
    }

    public boolean shouldGetListFromDevice() {
        return getListFromDevice;
    }
    public void setHadGottenListFromDevice(){ getListFromDevice = false;}

    public String getListFromDevice(AvcProgressCallBack callBack) {
        return UserInfoManager.getInstance().getList(callBack);
    }

    public ArrayList<String> enrollUsersToDevice(ArrayList<String> uuidList, boolean isUserInDevice) {
        return UserInfoManager.getInstance().enrollUsersToDevice(uuidList,isUserInDevice);
    }

    public ArrayList<String> deleteUsersInDevice(ArrayList<String> uuidList)
    {
        return UserInfoManager.getInstance().deleteUsersInDevice(uuidList);
    }

    public String queryEventInDuration(long beginTime, long endTime, AvcProgressCallBack callBack){
        return queryEventInDuration(beginTime, endTime, -1, null, callBack);
    }
    public String queryEventInDuration(long beginTime, long endTime, int eventFilter, Bundle filterData, AvcProgressCallBack callBack){

        return EventHandleManager.getInstance().queryEvent(beginTime, endTime, eventFilter, filterData, callBack);
    }

    public boolean getFdfrStatus(){
        return FDFRSettingManager.getInstance().getFdfrStatus();
    }

    public boolean setFdfrStatus(boolean isEnable){
        return FDFRSettingManager.getInstance().setFdfrStatus(isEnable);

    }

    public int getConfidenceLevel(){
        return FDFRSettingManager.getInstance().getConfidenceLevel();
    }
    public boolean setConfidenceLevel(int level){
        return FDFRSettingManager.getInstance().setConfidenceLevel(level);
    }



    /**
     * Any dataType other than the three constants falls through the switch and returns false. The
     * cached-event case reports true because cleanOldList gives no result to check.
     */
    public boolean clearAllData(int dataType) {
        boolean ret = false;
        switch (dataType){
            case Constant.DATA_EVENT:{ //event
                ret = EventHandleManager.getInstance().clearAllEventInDevice();
                break;
            }
            case Constant.LOCAL_EVENT:{ //cached event
                EventHandleManager.getInstance().cleanOldList();
                ret = true;
                break;
            }
            case Constant.DATA_USER:{ // person
                ret = UserInfoManager.getInstance().clearAllUserInDevice();
                break;
            }
        }
        return ret;
    }

    private AvcCallBack queryLiveEventCallBack = null;

    /**
     * Replaces any earlier callback and restarts the countdown. Removing the pending runnable
     * first means repeated calls push the deadline out by the full delay again instead of stacking
     * several runs.
     */
    public void setQueryLiveEventCallBack(AvcCallBack callBack) {
        queryLiveEventCallBack = callBack;
        serviceHandler.removeCallbacks(getLiveEventRunnable);
        serviceHandler.postDelayed(getLiveEventRunnable, Constant.MILLISECOND_OF_TEN_SECOND);
    }

    /**
     * Cancels the timer before dropping the callback, so a query ended here never gets finish()
     * from the runnable.
     */
    public void finishLiveEvent(){
        serviceHandler.removeCallbacks(getLiveEventRunnable);
        queryLiveEventCallBack = null;
    }


    /**
     * Runs once per schedule on serviceHandler's thread; the null check covers a callback already
     * cleared by finishLiveEvent.
     */
    private Runnable getLiveEventRunnable = new Runnable() {
        @Override
        public void run() {
            if ( queryLiveEventCallBack!= null){
                queryLiveEventCallBack.finish();
            }

        }
    };
}
