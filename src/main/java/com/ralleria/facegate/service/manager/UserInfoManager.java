/*
 * Keeps a local Realm mirror of the users enrolled on a connected face-recognition device in step
 * with that device, and sends enroll and remove commands for single users. Each command is a JSON
 * object sent through DeviceManager.directConnect. Its reply string is parsed for a status, turned
 * into a localized message through the stored Context, and used to update two realms: one
 * mirroring the device list and one holding users prepared on the phone. Device-realm records are
 * not deleted here; they are flagged invalid and later reused. A name-list sync stamps every
 * listed user with a fresh validation mark, then invalidates any valid record lacking it.
 */
package com.ralleria.facegate.service.manager;

import android.content.Context;
import android.util.Log;

import com.ralleria.facegate.Constant;
import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.DeviceType;
import com.ralleria.facegate.database.model.UserInfo;
import com.ralleria.facegate.utils.JsonHelperUtils;
import com.ralleria.facegate.utils.callback.AvcProgressCallBack;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quarotor.gvface.R;

/**
 * Lazily created singleton. The four counters describe only the most recent name-list sync or
 * clear, not the realm contents.
 */
public class UserInfoManager {
    private static final String TAG = "UserInfoManager";
    /**
     * Reset to zero at the start of parseJsonToDatabase and after a successful clear; between
     * those they only grow, one per name-list entry.
     */
    private int totalNumber = 0;
    private int normalNumber = 0;
    private int blackNumber = 0;
    private int whiteNumber = 0;
    private static volatile UserInfoManager sInstance;
    /**
     * Validation mark of the latest sync, in the range 1 to 20 once a sync has run. Before that it
     * is 0, so the first draw never needs a retry.
     */
    private static int currentValidation;
    /**
     * Static, so the last Context passed to setConext is shared by every caller. While it is null,
     * parseResultToMultiLanguage returns an empty string.
     */
    private static Context context;

    private UserInfoManager() {
        // Runs once, when getInstance first builds the singleton: it inserts 10000 default
        // UserInfo records into the device realm in one transaction. On RealmException the whole
        // batch is rolled back. The realm is closed in every case.
        Realm realm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();
        try {
            realm.beginTransaction();

            for (int i = 0; i < 10000; i++) {
                realm.insert(new UserInfo());
            }

            realm.commitTransaction();
        } catch (RealmException e) {
            realm.cancelTransaction();
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
     * built instance, so the constructor's inserts happen only once.
     */
    public static UserInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Writes the static field even though it is reached through an instance.
     */
    public void setConext(Context context) {
        this.context = context;
    }

    /**
     * Sends the namelist command. If the device is disconnected, or the reply is one of four known
     * error strings, that string is returned as is. Any other reply is parsed into the device
     * realm, giving "SUCCESS" or "fail". A JSONException while building the command also returns
     * "fail".
     */
    public String getList(AvcProgressCallBack callBack) {
        if(DeviceManager.getInstance().isDisconnected()){
            return "Service internal error";
        }

        String result;
        try {
            JSONObject object = new JSONObject();
            object.put("command", "namelist");
            result = DeviceManager.getInstance().directConnect(object);

            // The string switch only classifies the reply. For example, "Authorization Failed"
            // gives index 1 and is returned; an unmatched reply keeps -1 and goes to
            // parseJsonToDatabase.
            int index = -1;
            switch (result) {
                case "Bad request":
                    index = 0;
                    break;
                case "Authorization Failed":
                    index = 1;
                    break;
                case "Service or API not found":
                    index = 2;
                    break;
                case "Service internal error":
                    index = 3;
                    break;
            }
            switch (index) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return result;
                default:
                    result = parseJsonToDatabase(result, callBack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = "fail";
        }

        return result;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public int getWhiteNumber() {
        return whiteNumber;
    }

    public int getNormalNumber() {
        return normalNumber;
    }

    public int getBlackNumber() {
        return blackNumber;
    }

    /**
     * Returns one message per UUID, in input order. Each UUID is handled independently, so one
     * failure does not stop the rest.
     */
    public ArrayList<String> enrollUsersToDevice(ArrayList<String> uuidList, boolean isUserInDevice) {
        ArrayList<String> result = new ArrayList<>();

        for (int i = 0; i < uuidList.size(); i++) {
            result.add(enrollOneUserToDevice(uuidList.get(i), isUserInDevice));
        }

        return result;
    }

    /**
     * With isUserInDevice the record comes from the device realm and must still be valid; it is
     * updated on success and has its bitmaps cleared. Otherwise the record comes from the phone
     * realm and is cascade-deleted after sending, whatever the device answered. An unknown UUID
     * returns "fail" without contacting the device.
     */
    private String enrollOneUserToDevice(String uuid, boolean isUserInDevice) {
        if(DeviceManager.getInstance().isDisconnected()){
            return "Service internal error";
        }

        // Stays "fail" when the UUID matches no record or a JSON or Realm exception occurs before
        // a result is built.
        String result = "fail";
        boolean haveBitmap = false;

        Realm realm;
        if (isUserInDevice) {
            realm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();
        } else {
            realm = GlobalRealmManager.getUserInfoInPhoneRealmInstance();
        }

        try {
            UserInfo userInfo;
            if (isUserInDevice) {
                // In the device realm only valid records count, since invalid ones are slots kept
                // for reuse.
                userInfo = realm.where(UserInfo.class).equalTo("isValid", true).
                        equalTo("UUID", uuid).
                        findFirst();
            } else {
                userInfo = realm.where(UserInfo.class).
                        equalTo("UUID", uuid).
                        findFirst();
            }

            if (userInfo != null) {
                JSONObject object = userInfo.toJSON();
                // The group is not sent with the enroll command.
                object.getJSONObject("info").remove("group");

                // The command choice and the picture check decide between a single pass that sends
                // info and images together and a two-pass enroll.
                String commandName = checkEnrollCommand(userInfo);
                if (userInfo.haveNewPicture() && commandName.equals("update_user")) {
                    if (userInfo.getDidModifyName()) {
                        // Send the info first; the pictures follow in a second call.
                        object = userInfo.toJSONWithoutImage();
                        haveBitmap = true;
                    }
                }

                object.put("command", commandName);
                JSONObject customInfo = new JSONObject();
                // id1 and id2 travel in a separate custom_info object, the same place
                // parseJsonToDatabase reads them from for FR_SERVER devices.
                customInfo.put("id", userInfo.getId1());
                customInfo.put("id2",userInfo.getId2());
                object.put("custom_info", customInfo);

                // Blocking round trip. The reply is parsed twice: once for the raw status, which
                // drives realm updates, and once for the user-facing text.
                String enrollJsonStr = DeviceManager.getInstance().directConnect(object);
                String status = parseEnrollResult(enrollJsonStr);
                String multiResult = parseResultToMultiLanguage(enrollJsonStr, userInfo.getStartIndexOfNewBitmap());
                Log.d(TAG, "enroll receive : " + enrollJsonStr);

                // Only device-realm records have their upload state recorded. It is committed in
                // its own transaction, before the cleanup transaction below.
                if (status.equals("SUCCESS") && isUserInDevice) {
                    try {
                        realm.beginTransaction();

                        if (haveBitmap) {
                            // After an info-only pass the record is marked updated, so its images
                            // are kept for the follow-up call. Otherwise it is marked as enrolled
                            // with images uploaded.
                            userInfo.setUserInfoUpdated();
                        } else {
                            userInfo.setUserEnrollWithImageUploaded();
                        }

                        realm.commitTransaction();
                    } catch (RealmException e) {
                        realm.cancelTransaction();
                        e.printStackTrace();
                    }
                }

                // Result format is "name : message". The message part is empty when no Context has
                // been set.
                result = userInfo.getName() + " : " + multiResult;

                // Runs even when the device rejected the enroll. Pictures held back for the second
                // pass stay until an accepted first pass has sent the info.
                realm.beginTransaction();

                if (!isUserInDevice) {
                    userInfo.cascadeDelete();
                } else if (!(haveBitmap && status.equals("SUCCESS"))) {
                    userInfo.clearBitmaps();
                }

                realm.commitTransaction();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RealmException e) {
            // A RealmException can come from a query outside any transaction, so cancel only when
            // one is open.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            e.printStackTrace();
        } finally {
            realm.close();
        }

        // Runs after the realm is closed. The second call reopens it and re-reads the record, and
        // its message replaces the first pass's message.
        if (haveBitmap) {
            result = enrollOneUserToDevice(uuid, isUserInDevice);
        }

        return result;
    }

    /**
     * Picks "register_user" for a new user, or for a new picture sent without a name change. For
     * example, an existing user with a new picture and a modified name gets "update_user".
     */
    private String checkEnrollCommand(UserInfo userInfo) {
        String commandName;

        if ((userInfo.haveNewPicture() && !userInfo.getDidModifyName())
                || userInfo.isNewUser()) {
            commandName = "register_user";
        } else {
            commandName = "update_user";
        }

        Log.d(TAG, "send enroll command is " + commandName);
        return commandName;
    }

    /**
     * Returns the reply's "status" field. An empty reply, unparsable JSON or a missing status
     * field all give "fail". Delete replies are parsed here too.
     */
    private String parseEnrollResult(String enrollJsonStr) {
        String status = "fail";

        try {
            if (!enrollJsonStr.isEmpty()) {
                JSONObject enrollJsonObj = new JSONObject(enrollJsonStr);
                status = enrollJsonObj.getString("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Same pattern as the enroll loop: one message per UUID, in input order.
     */
    public ArrayList<String> deleteUsersInDevice(ArrayList<String> uuidList) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < uuidList.size(); i++) {
            Log.d(TAG, "deleteUsersInDevice : " + i + " of " + uuidList.size());
            result.add(deleteOneUserInDevice(uuidList.get(i)));
        }

        return result;
    }

    /**
     * Sends remove_user with the record's JSON plus the UUID. Only valid device-realm records can
     * be removed. An unknown UUID returns "fail" without contacting the device.
     */
    private String deleteOneUserInDevice(String uuid) {
        if(DeviceManager.getInstance().isDisconnected()){
            return "Service internal error";
        }

        String result = "fail";

        Realm realm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();

        try {
            UserInfo userInfo = realm.where(UserInfo.class).equalTo("isValid", true).
                    equalTo("UUID", uuid).
                    findFirst();

            if (userInfo != null) {
                String name = userInfo.getName();

                JSONObject deleteObj = userInfo.toJSON();
                deleteObj.put("command", "remove_user");
                deleteObj.put("UUID", uuid);
                String deleteJsonStr = DeviceManager.getInstance().directConnect(deleteObj);

                String status = parseEnrollResult(deleteJsonStr);
                String multiResult = parseResultToMultiLanguage(deleteJsonStr);

                // Uses contains, so any status text including "SUCCESS" counts. The record is
                // flagged invalid rather than deleted, which leaves it free for reuse.
                if (status.contains("SUCCESS")) {
                    try {
                        realm.beginTransaction();
                        userInfo.setValid(false);
                        realm.commitTransaction();
                    } catch (RealmException e) {
                        realm.cancelTransaction();
                        e.printStackTrace();
                    }
                }

                result = name + " : " + multiResult;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        return result;
    }

    /**
     * Invalidates every valid device-realm record without contacting the device. The group
     * counters are left unchanged.
     */
    public void resetDeviceList() {
        Realm realm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();

        try {
            RealmResults<UserInfo> userInfoArray = realm.where(UserInfo.class).
                    equalTo("isValid", true).
                    findAll();

            realm.beginTransaction();

            for (UserInfo userInfo : userInfoArray) {
                userInfo.setValid(false);
            }

            realm.commitTransaction();
        } catch (RealmException e) {
            realm.cancelTransaction();
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Resets the counters and draws a new validation mark. Each name-list entry then has its
     * fields extracted, its note2 flattened, its group mapped, and is counted, upserted into the
     * device realm and flagged on the phone side. Finally, any valid device record the list did
     * not touch is invalidated.
     */
    private String parseJsonToDatabase(String strJson, AvcProgressCallBack callBack) {
        totalNumber = 0;
        normalNumber = 0;
        blackNumber = 0;
        whiteNumber = 0;

        // Pick a validation mark different from the previous one.
        Random random = new Random();
        // Draws from 1 to 20 until the value differs from the previous mark. For example, previous
        // 7, draw 7, retry, draw 12, giving a new mark of 12.
        int validation;
        do {
            validation = random.nextInt(20) + 1;
        } while (validation == currentValidation);
        currentValidation = validation;

        String result;

        try {
            JSONObject jObject = new JSONObject(strJson);
            // With a missing or null namelist the callback is still finished and the invalidation
            // still runs. Every valid record not carrying the new mark is then invalidated.
            if (!jObject.isNull("namelist")) {
                JSONArray jArray = jObject.getJSONArray("namelist");

                boolean needSetMax = true;
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject object = jArray.getJSONObject(i);
                    JSONObject jInfo = object.getJSONObject("info");

                    String uuid = object.getString("UUID");
                    String name = jInfo.getString("name");
                    String organ = jInfo.getString("organization");
                    // Entries without adv_group fall back to the default hash of the normal group,
                    // which is then mapped like any other key.
                    String group = jInfo.optString("adv_group", Constant.DEFAULT_GROUP_HASH_MAP.get("normal"));

                    JSONArray jnote2 = null;

                    String id1 = "";
                    String id2 = "";
                    String note2KeyStr = "";
                    String note2ValueStr = "";

                    // LinkedHashMap keeps first-insertion order across all note2 objects. A
                    // repeated key keeps its first position but takes the later value. For
                    // example, [{"a":"1"},{"b":""}] gives keys "a,b," and values "1," followed by
                    // the empty marker and a comma.
                    LinkedHashMap<String, String> note2_Map = new LinkedHashMap<>();

                    // Collect note2 fields into comma-separated key and value strings.
                    if(jInfo.has("note2"))
                    {
                        jnote2 = jInfo.getJSONArray("note2");

                        for(int index_note2 = 0;index_note2 < jnote2.length();index_note2 ++){

                            final Map<String, Object> note2Json = JsonHelperUtils.toMap(jnote2.getJSONObject(index_note2));

                            for (Object fieldNameObj : note2Json.keySet()) {
                                note2_Map.put(fieldNameObj.toString(), note2Json.get(fieldNameObj.toString()).toString());
                            }

                        }

                        for (Object key : note2_Map.keySet()) {
                            note2KeyStr = note2KeyStr + key.toString() + ",";
                            note2ValueStr = note2_Map.get(key.toString()).equals("")
                                    ? note2ValueStr + Constant.NOTE2_KEY_VALUE_EMPTY + ","
                                    : note2ValueStr + note2_Map.get(key.toString()) + ",";
                        }
                    }


                    String newGroup;
                    // The device's key-to-value map turns the group hash into a group name. Any
                    // exception during the lookup, or an empty map, falls back to "normal".
                    if (!DeviceManager.getInstance().getGroupMaKeyToValue().isEmpty()) {
                        try {
                            newGroup = DeviceManager.getInstance().getGroupMaKeyToValue().get(group).toString();
                        } catch (Exception e) {
                            newGroup = "normal";
                            e.printStackTrace();
                        }
                    } else {
                        newGroup = "normal";
                    }

                    // Custom ids are read only for FR_SERVER devices. Other device types store
                    // empty strings.
                    if (DeviceManager.getInstance().getType().toString().equals(DeviceType.FR_SERVER.toString())) {
                        JSONObject customObject = object.optJSONObject("custom_info");
                        if (customObject != null) {
                            id1 = customObject.optString("id", "");
                            id2 = customObject.optString("id2", "");
                        }
                    }
                    totalNumber++;
                    // Every group other than white or black counts as normal. For example, groups
                    // white, black and vip give 1, 1 and 1, with a total of 3.
                    switch (newGroup) {
                        case "white":
                            whiteNumber++;
                            break;
                        case "black":
                            blackNumber++;
                            break;
                        default:
                            normalNumber++;
                            break;
                    }

                    updateOneUserToLocalDatabase(name, uuid, organ, newGroup, currentValidation,
                            id1, id2, note2KeyStr, note2ValueStr);
                    // Opens and closes the phone realm once per listed user, to flag a matching
                    // phone record as present on the device.
                    checkPhoneList(uuid);
                    // setMax(0) is called exactly once: at the 21st entry if the list is that
                    // long, otherwise after the loop.
                    if (i == 20 && callBack != null) {
                        callBack.setMax(0);
                        needSetMax = false;
                    }
                }

                if (callBack != null) {
                    if (needSetMax) {
                        callBack.setMax(0);
                    }
                    callBack.finish();
                }
            } else {
                if (callBack != null) {
                    callBack.setMax(0);
                    callBack.finish();
                }
            }

            // Must run after every entry has been stamped with currentValidation; otherwise listed
            // users would be invalidated too.
            removeUserDeleteByOtherDevices(currentValidation);
            result = "SUCCESS";
        } catch (JSONException e) {
            e.printStackTrace();
            result = "fail";
        }

        return result;
    }


    /**
     * Returns true only when the reply contains "SUCCESS", after which the counters are zeroed and
     * the device realm is invalidated. A JSONException or any other reply leaves the local state
     * unchanged.
     */
    public boolean clearAllUserInDevice() {
        try {
            JSONObject object = new JSONObject();
            object.put("command", "clear_all_user");
            if (DeviceManager.getInstance().directConnect(object).contains("SUCCESS")) {
                setStatusAfterClearSuccess();
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setStatusAfterClearSuccess() {
        totalNumber = 0;
        normalNumber = 0;
        blackNumber = 0;
        whiteNumber = 0;
        clearDeviceUserInRealm();
    }

    /**
     * Same invalidation as resetDeviceList, but it cancels only when a transaction is actually
     * open.
     */
    private void clearDeviceUserInRealm() {
        Realm realm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();

        try {
            RealmResults<UserInfo> userInfoArray = realm.where(UserInfo.class).
                    equalTo("isValid", true).
                    findAll();

            realm.beginTransaction();

            for (UserInfo userInfo : userInfoArray) {
                userInfo.setValid(false);
            }

            realm.commitTransaction();
        } catch (RealmException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Upserts one device user. A valid record with the UUID is refreshed. Otherwise an invalid
     * record is overwritten, or a new record is inserted only when no invalid record exists. In
     * every path the record ends valid and stamped with the current mark.
     */
    private void updateOneUserToLocalDatabase(String name, String uuid, String organ, String group, int currentValidation,
                                              String id1, String id2,String note2KeyStr, String note2ValueStr ) {
        Realm realm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();

        try {
            UserInfo userInfo = realm.where(UserInfo.class).
                    equalTo("isValid", true).
                    equalTo("UUID", uuid).
                    findFirst();
            if (userInfo == null) {
                // Reuse an invalid record if one exists.
                UserInfo userInfoInit = realm.where(UserInfo.class).
                        equalTo("isValid", false).
                        findFirst();

                realm.beginTransaction();

                if (userInfoInit == null) {
                    userInfo = new UserInfo(name, uuid, organ, group, id1, id2,note2KeyStr,note2ValueStr);
                    userInfo.setStatusOfUserInDevice(true);
                    userInfo.setValid(true);
                    userInfo.setStatusOfValidation(currentValidation);
                    realm.insert(userInfo);
                } else {
                    userInfoInit.updateUUID(uuid);
                    userInfoInit.updateName(name);
                    userInfoInit.updateGroup(group);
                    userInfoInit.updateOrganization(organ);
                    userInfoInit.setStatusOfUserInDevice(true);
                    userInfoInit.setValid(true);
                    userInfoInit.setStatusOfValidation(currentValidation);
                    userInfoInit.updateId1andId2(id1, id2,note2KeyStr,note2ValueStr);
                    userInfoInit.clearBitmaps();
                }

                realm.commitTransaction();
            } else {
                boolean isInfoUpdate;

                // The flag is true when nothing changed. Only name, organization and group are
                // compared, so a change in id1, id2 or note2 alone is not written.
                if (userInfo.getName().equals(name) &&
                        userInfo.getOrganization().equals(organ) &&
                        userInfo.getGroup().equals(group)) {
                    isInfoUpdate = true;
                } else {
                    isInfoUpdate = false;
                }

                realm.beginTransaction();

                if (!isInfoUpdate) {
                    userInfo.updateName(name);
                    userInfo.updateGroup(group);
                    userInfo.updateOrganization(organ);
                    userInfo.updateId1andId2(id1, id2,note2KeyStr,note2ValueStr);
                    userInfo.clearBitmaps();
                }

                // The mark is refreshed even when nothing else changed, so this record survives
                // removeUserDeleteByOtherDevices.
                userInfo.setStatusOfValidation(currentValidation);
                realm.commitTransaction();
             }
        } catch (RealmException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            e.printStackTrace();
        } finally {
            realm.close();
        }
    }


    /**
     * Invalidates every valid device record whose mark differs from the current one, meaning it
     * was absent from the latest name list.
     */
    private void removeUserDeleteByOtherDevices(int currentValidation) {
        Realm realm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();

        try {
            RealmResults<UserInfo> userInfoResult = realm.where(UserInfo.class).
                    equalTo("isValid", true).
                    notEqualTo("statusOfValidation", currentValidation).
                    findAll();

            realm.beginTransaction();
            for (UserInfo userInfo : userInfoResult) {
                userInfo.setValid(false);
            }
            realm.commitTransaction();
        } catch (RealmException e) {
            e.printStackTrace();
            realm.cancelTransaction();
        } finally {
            // The realm is closed here only if it is still open.
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }

    /**
     * Clears the on-device flag on every phone-realm record, whatever its UUID. checkPhoneList is
     * what sets the flag again during a sync.
     */
    public void resetStatusOfPhoneList() {
        Realm realm = GlobalRealmManager.getUserInfoInPhoneRealmInstance();

        try {
            RealmResults<UserInfo> userInfoResult = realm.where(UserInfo.class).findAll();

            realm.beginTransaction();

            for (UserInfo userInfo : userInfoResult) {
                userInfo.setStatusOfUserInDevice(false);
            }

            realm.commitTransaction();
        } catch (RealmException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Flags the first phone record with this UUID as present on the device. An unknown UUID
     * changes nothing.
     */
    private void checkPhoneList(String UUID) {
        Realm realm = GlobalRealmManager.getUserInfoInPhoneRealmInstance();

        try {
            UserInfo userInfo = realm.where(UserInfo.class).
                    equalTo("UUID", UUID).
                    findFirst();

            if (userInfo != null) {
                realm.beginTransaction();
                userInfo.setUserInDevice(true);
                realm.commitTransaction();
            }
        } catch (RealmException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Convenience overload that passes a start index of 0, used for delete replies.
     */
    private String parseResultToMultiLanguage(String enrollJsonStr) {
        return parseResultToMultiLanguage(enrollJsonStr, 0);
    }

    /**
     * Maps the reply status to a string resource. For example, "fail_pic_oversize" gives index 3
     * and info_fail_pic_over_size, and an unknown status gives info_fail. The result is empty when
     * the Context is unset, the reply is empty, or the JSON or status is missing.
     */
    private String parseResultToMultiLanguage(String enrollJsonStr, int enrollStartIdx) {
        String result = "";
        if(context == null){
            return result;
        }

        try {
            if (!enrollJsonStr.isEmpty()) {
                JSONObject receivedJsonObj = new JSONObject(enrollJsonStr);
                String status = receivedJsonObj.getString("status");

                int index = -1;
                switch (status) {
                    case "SUCCESS":
                        index = 0;
                        break;
                    case "fail_pic_unqualified":
                        index = 1;
                        break;
                    case "fail_pic_overamount":
                        index = 2;
                        break;
                    case "fail_pic_oversize":
                        index = 3;
                        break;
                    case "fail_db_oversize":
                        index = 4;
                        break;
                    case "fail_user_overamount":
                        index = 5;
                        break;
                }

                switch (index) {
                    case 0:
                        result = context.getString(R.string.info_success);
                        break;
                    case 1:
                        result = context.getString(R.string.info_fail_face_photo) +
                                context.getString(R.string.info_fail_not_qualify);
                        break;
                    case 2:
                        result = context.getString(R.string.info_fail_pic_over_amount);
                        break;
                    case 3:
                        result = context.getString(R.string.info_fail_pic_over_size);
                        break;
                    case 4:
                        result = context.getString(R.string.info_fail_database_over_size);
                        break;
                    case 5:
                        result = context.getString(R.string.info_fail_user_over_amount);
                        break;
                    default:
                        result = context.getString(R.string.info_fail);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Turns zero-based picture indexes into one-based numbers offset by startPicture. For example,
     * "0,2" with start 3 gives "4,6". An empty input returns "", and a non-numeric item throws
     * NumberFormatException.
     */
    private String parsePictureFailedNumber(String failString, int startPicture) {
        if (failString.isEmpty()) {
            return "";
        }

        String result = "";
        String[] list = failString.split(",");
        for (int j = 0; j < list.length; j++) {
            if (j + 1 < list.length) {
                result += (Integer.parseInt(list[j]) + 1 + startPicture) + ",";
            } else {
                result += (Integer.parseInt(list[j]) + 1 + startPicture);
            }
        }
        return result;
    }
}
