/*
 * Holds the app's single active device connection as a singleton. tryConnection probes a device,
 * learns its server type and group names, remembers its DeviceInfo and saves it in Realm;
 * disconnect saves it again and forgets it. Later requests go through directConnect, asyncConnect
 * and asyncConnectWithLongPolling, which refuse to send until a probe has succeeded. Group names
 * from the device fill two mirrored maps and the shared group list in Constant, and
 * queryDeviceTime stores the device's clock offset and time zone for other code to read.
 */
package com.ralleria.facegate.service.manager;

import android.util.Log;

import com.ralleria.facegate.Constant;
import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.database.model.DeviceType;
import com.ralleria.facegate.utils.callback.AvcCallBack;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {

    private static final String TAG = "DeviceManager";
    private static volatile DeviceManager sInstance = null;
    /**
     * Non-null exactly while connected; isDisconnected and getIP read it, and updateDeviceInfoToDB
     * needs it set.
     */
    private DeviceInfo mDeviceInfo = null;
    private DeviceType deviceType = DeviceType.UNKNOWN;
    private long timeZoneOfDevice;
    private long timeStampDifferenceOfDevice;
    /**
     * Set only by a successful tryConnection and cleared by disconnect; the connect methods below
     * check it before sending.
     */
    boolean triedConnection = false;
    /**
     * Mirrored maps between a group name and its slot number as a string, for example "Staff" to
     * "0" and "0" to "Staff". Both are cleared and refilled together and handed out directly by
     * the getters, so holders see later refreshes.
     */
    private HashMap groupMapValueToKey = new HashMap();
    private HashMap groupMaKeyToValue = new HashMap();

    private DeviceManager() {

    }

    public static DeviceManager getInstance() {

        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceManager();
                }
            }
        }
        return sInstance;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public DeviceType getType() {
        return deviceType;
    }

    public void setType(DeviceType deviceType){
        this.deviceType = deviceType;
    }
    public String getIP() {
        if (mDeviceInfo == null)
            return "";

        return mDeviceInfo.getDeviceIP();
    }

    public HashMap getGroupMapValueToKey(){return groupMapValueToKey;}
    public HashMap getGroupMaKeyToValue(){return groupMaKeyToValue;}

    /**
     * Picks the type by whether the reply echoes a command field of get_server_type: a match gives
     * FR_SERVER and any other value gives VD8700. If the reply is not JSON or lacks command, the
     * JSONException is caught, deviceType keeps its old value and group lists are not fetched. A
     * successful parse returns SUCCESS even when the group fetch fails.
     */
    private String getServerType(DeviceInfo info){
        if (info == null ) {
            return "Service internal error";
        }
        JSONObject jObj;
        String result = "Service internal error";
        try {
            jObj = new JSONObject();
            jObj.put("command", "get_server_type");
            Log.d(TAG, "start getServerType: ");
            result = ConnectionRequestManager.getInstance().directConnect(jObj.toString(), info);
            Log.d(TAG, "getServerType result = " + result);
            JSONObject jObject = new JSONObject(result);
            if(jObject.getString("command").equals("get_server_type")){
                deviceType = DeviceType.FR_SERVER;
            }else{
                deviceType = DeviceType.VD8700;
            }
            getServerGroupLists(info);
            result = "SUCCESS";
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    public void syncServerGroupLists(DeviceInfo info) {
        getServerGroupLists(info);
    }

    /**
     * Reads slots "0" to "31" of the group_list object and skips absent or null ones, so
     * {"0":"Staff","3":"Guest"} yields the list [Staff, Guest] with keys "0" and "3". The maps are
     * cleared only after the reply reports SUCCESS, so a failed fetch leaves the previous groups
     * in place.
     */
    private String getServerGroupLists(DeviceInfo info){
        if (info == null ) {
            return "Service internal error";
        }
        JSONObject jObj;
        String result = "Service internal error";

        try {
            jObj = new JSONObject();
            jObj.put("command", "group_list");
            Log.d(TAG, "start getGroupLists: ");
            result = ConnectionRequestManager.getInstance().directConnect(jObj.toString(), info);
            Log.d(TAG, "getGroupLists result = " + result);
            JSONObject jObject = new JSONObject(result);
            if (jObject.getString("status").equals("SUCCESS"))
            {
                Log.d(TAG, "result = " + result);

                groupMapValueToKey.clear();
                groupMaKeyToValue.clear();
                String groupString = jObject.getString("group_list");
                JSONObject jJsonObject = new JSONObject(groupString);
                List<String> groupList = new ArrayList<>();
                for (int i = 0; i < 32; i++){
                    if(!jJsonObject.isNull(String.valueOf(i))){
                        groupMapValueToKey.put(jJsonObject.getString(String.valueOf(i)),String.valueOf(i));
                        groupMaKeyToValue.put(String.valueOf(i),jJsonObject.getString(String.valueOf(i)));
                        groupList.add(jJsonObject.getString(String.valueOf(i)));
                    }
                }
                Log.d(TAG, "Group size: " + groupMapValueToKey.size());
                if(groupMapValueToKey.isEmpty()){
                    // With no groups on the device, the defaults are used, and the key-to-name map
                    // is built by reversing DEFAULT_GROUP_HASH_MAP for each name in
                    // DEFAULT_GROUP_LISTS.
                    groupMapValueToKey.putAll(Constant.DEFAULT_GROUP_HASH_MAP);
                    for (String name : Constant.DEFAULT_GROUP_LISTS) groupMaKeyToValue.put(Constant.DEFAULT_GROUP_HASH_MAP.get(name), name);
                    Constant.setDeviceGroupLists(Constant.DEFAULT_GROUP_LISTS);
                } else{
                    Constant.setDeviceGroupLists(groupList);
                }
                result = "SUCCESS";
            }
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses get_event_filter as the probe, and only a reply whose status is SUCCESS connects. The
     * result of getServerType is not checked, so a device is accepted even if its type or groups
     * could not be read. For any other status the raw reply, or an HTTP error text from
     * directConnect, is returned.
     */
    public String tryConnection(DeviceInfo info) {

        if (info == null ) {
            return "Service internal error";
        }
        JSONObject jObj;
        String result = "Service internal error";

        try {
            jObj = new JSONObject();
            jObj.put("command", "get_event_filter");
            Log.d(TAG, "start connect");


            result = ConnectionRequestManager.getInstance().directConnect(jObj.toString(), info);


            Log.d(TAG, "result = " + result);

            JSONObject jObject = new JSONObject(result);
            if (jObject.getString("status").equals("SUCCESS"))
            {
                getServerType(info);
                // Stored before the database write because updateDeviceInfoToDB reads mDeviceInfo;
                // the caller's own object is kept and given the name from camera_id.
                mDeviceInfo = info;
                mDeviceInfo.setDeviceName(jObject.getString("camera_id"));
                triedConnection = true;
                updateDeviceInfoToDB();
                result = "SUCCESS";
            }
        }catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void disconnect() {

        // Saves the last device state before dropping it; when already disconnected, only the flag
        // is cleared.
        if (mDeviceInfo != null){
            updateDeviceInfoToDB();
            mDeviceInfo = null;
        }
        triedConnection = false;
    }

    public boolean isDisconnected() {

        return mDeviceInfo == null;
    }

    public String directConnect(JSONObject jData) {

        // Returns "fail" without sending until a probe has succeeded, so callers that parse the
        // reply as JSON get a JSONException.
        if (!triedConnection)
            return "fail";

        return ConnectionRequestManager.getInstance().directConnect(jData.toString(), mDeviceInfo);
    }

    public void asyncConnect(JSONObject jData, AvcCallBack callBack) {

        if (!triedConnection) {
            callBack.fail("fail");
            return;
        }

        ConnectionRequestManager.getInstance().asyncConnect(jData.toString(), mDeviceInfo, callBack);
    }

    public void asyncConnectWithLongPolling(JSONObject jData, int timeout, AvcCallBack callback) {
        // A timeout of 0 is refused in the same way as a missing connection, with fail() and no
        // finish().
        if(timeout == 0 || !triedConnection){
            callback.fail("fail");
            return;
        }
        ConnectionRequestManager.getInstance().asyncConnect(jData.toString(), mDeviceInfo, true, timeout, callback);
    }

    private void updateDeviceInfoToDB() {

        Realm mRealm = GlobalRealmManager.getDeviceInfoRealmInstance();
        // Matches stored rows by IP only, so reconnecting to the same address updates that row's
        // account, password and time stamp instead of inserting another row.
        DeviceInfo savedDeviceInfo = mRealm.where(DeviceInfo.class).equalTo("deviceIP", mDeviceInfo.getDeviceIP()).findFirst();
        try {
            mRealm.beginTransaction();
            if (savedDeviceInfo == null) {
                Log.d(TAG, "add new device to db");
                mDeviceInfo.setTimeStamp();
                mRealm.insert(mDeviceInfo);
            } else {
                Log.d(TAG, "modify device info in db");
                savedDeviceInfo.setAccount(mDeviceInfo.getAccount());
                savedDeviceInfo.setPassword(mDeviceInfo.getPassword());
                savedDeviceInfo.setTimeStamp();
            }

            mRealm.commitTransaction();
        }catch (RealmException e){
            e.printStackTrace();
        }finally {
            mRealm.close();
        }
    }

    public void queryDeviceTime() {

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("command", "get_timestamp_and_timezone");

            // When not connected, directConnect returns "fail", which is not JSON; the
            // JSONException is caught and both stored values stay as they were.
            JSONObject rJson = new JSONObject(directConnect(jObject));
            if (rJson.has("timestamp")) {
                // Device clock minus local clock: a device value of 1000500 against a local
                // 1000000 gives 500. A reply without timestamp resets the offset to 0.
                long delta = rJson.getLong("timestamp")- System.currentTimeMillis();
                setTimeStampDifferenceOfDevice(delta);
            }
            else
            {
                setTimeStampDifferenceOfDevice(0);
            }

            if (rJson.has("timezone_raw")) {
                setTimeZoneOfDevice(rJson.getLong("timezone_raw"));
            }
            else
            {
                // Falls back to the local zone's raw offset in milliseconds, which leaves out
                // daylight saving.
                setTimeZoneOfDevice(Calendar.getInstance().getTimeZone().getRawOffset());
            }
            Log.d(TAG, " set time stamp difference: " + timeStampDifferenceOfDevice + " ,  time zone raw : " + timeZoneOfDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setTimeStampDifferenceOfDevice(long timeStampDifferenceOfDevice)
    {
        this.timeStampDifferenceOfDevice = timeStampDifferenceOfDevice;
    }

    public long getTimeStampDifferenceOfDevice()
    {
        return this.timeStampDifferenceOfDevice;
    }

    public void setTimeZoneOfDevice(long timeZoneOfDevice)
    {
        this.timeZoneOfDevice = timeZoneOfDevice;
    }

    public long getTimeZoneOfDevice()
    {
        return this.timeZoneOfDevice;
    }
}
