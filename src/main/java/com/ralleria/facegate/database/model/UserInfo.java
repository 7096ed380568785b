/*
 * Holds one person's record as a Realm object: text fields, a group code in adv_group, and up to
 * Constant.MAX_PICTURE_NUMBER base64 face pictures joined by SPLITTER into one string. setName,
 * setGroup, setOrganization and the picture methods raise didModify, while the update* methods
 * change fields without raising it. Stored pictures are loaded through addExistBase64Picture, and
 * fresh ones go through addNewBase64Picture, which records where the new pictures begin so toJSON
 * sends only those. setUserInfoUpdated and setUserEnrollWithImageUploaded clear the pending-change
 * flags once the device holds the data.
 */
package com.ralleria.facegate.database.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.ralleria.facegate.Constant;
import com.ralleria.facegate.service.manager.DeviceManager;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo  extends RealmObject{

    private static final String TAG = "FRServerUserInfo";

    private boolean isValid;
    /**
     * Realm does not persist this field. It caches the decoded first picture, which getFirstBitmap
     * fills and clearBitmaps or cascadeDelete drop.
     */
    @Ignore
    Bitmap firstBitmap;

    /**
     * Number of pictures in base64Bitmaps. It is counted by hand as pictures are added, not
     * recomputed from the string.
     */
    private int sizeOfBitmap;
    private boolean doHaveNewPicture;

    private boolean request;

    private boolean isNewUser;
    private String name;
    private String UUID;
    private String organization;
    private String group;
    private String adv_group;
    private String id1, id2;


    private String note2KeyString, note2ValueString;

    private boolean didModify;
    private boolean didModifyName;

    /**
     * All pictures in one string, separated by SPLITTER; empty when there are none.
     */
    private String base64Bitmaps;
    /**
     * Set by addResizedBitmap so that the next addExistBase64Picture replaces that single picture
     * and restarts the count instead of appending.
     */
    private boolean needResetPictures;
    private boolean isUserInDevice;

    private int statusOfValidation;

    private static final String SPLITTER = ",,,,";
    /**
     * Index of the first picture added through addNewBase64Picture, or -1 when none is pending.
     * For example, with two stored pictures and then one new one, it is 2.
     */
    private int startOfNewBitmap;

    /**
     * Each value equals the name of the field it labels.
     */
    public static final String VALUE_VALID = "isValid";
    public static final String VALUE_MODIFIED = "didModify";
    public static final String STATUS_VALIDATION = "statusOfValidation";
    public static final String VALUE_USER_IN_DEVICE = "isUserInDevice";

    /**
     * Realm needs a public no-argument constructor. adv_group starts at "0", the same default
     * setAdvGroup uses when nothing matches.
     */
    public UserInfo() {
        name = "";
        UUID = "";
        organization = "";
        group = "";
        adv_group = "0";
        id1 = "";
        id2 = "";
        note2KeyString = "";
        note2ValueString = "";
        base64Bitmaps = "";
        sizeOfBitmap = 0;

        doHaveNewPicture = false;
        didModify = false;
        startOfNewBitmap = -1;
        didModifyName = false;
        isValid = false;
        firstBitmap = null;
        request = false;
        needResetPictures = false;
        isNewUser = false;
        statusOfValidation = 0;
    }

    /**
     * adv_group is derived from group through setAdvGroup, so group must not be null here.
     */
    public UserInfo(String name, String UUID, String organization, String group, String id1, String id2,
                    String notkey, String noteval) {

        this.name = name;
        this.UUID = UUID;
        this.organization = organization;
        this.group = group;
        this.setAdvGroup(group);
        this.id1 = id1;
        this.id2 = id2;
        this.note2KeyString = notkey;
        this.note2ValueString = noteval;

        base64Bitmaps = "";
        sizeOfBitmap = 0;

        doHaveNewPicture = false;
        didModify = false;
        startOfNewBitmap = -1;
        didModifyName = false;
        isValid = false;
        firstBitmap = null;
        request = false;
        needResetPictures = false;
        isNewUser = false;
        statusOfValidation = 0;
    }

    /**
     * Takes adv_group directly as a number and stores it as its decimal string, skipping the group
     * lookup.
     */
    public UserInfo(String name, String UUID, String organization, String group, String id1, String id2,
                    String notkey, String noteval, int adv_group) {

        this.name = name;
        this.UUID = UUID;
        this.organization = organization;
        this.group = group;
        this.adv_group = String.valueOf(adv_group);
        this.id1 = id1;
        this.id2 = id2;
        this.note2KeyString = notkey;
        this.note2ValueString = noteval;

        base64Bitmaps = "";
        sizeOfBitmap = 0;

        doHaveNewPicture = false;
        didModify = false;
        startOfNewBitmap = -1;
        didModifyName = false;
        isValid = false;
        firstBitmap = null;
        request = false;
        needResetPictures = false;
        isNewUser = false;
        statusOfValidation = 0;
    }

    /**
     * Match is case-insensitive and the first hit wins. With no match, adv_group stays "0". group
     * must not be null.
     */
    private void setAdvGroup(String group){
        this.adv_group = "0";
        // Device map keys are group names and values are codes. For example, key "Staff" with
        // value 3 and group "staff" give adv_group "3". The default-map lookup in the else branch
        // uses the exact group string, with no case folding.
        if(!DeviceManager.getInstance().getGroupMapValueToKey().isEmpty()){
            Iterator keys = DeviceManager.getInstance().getGroupMapValueToKey().keySet().iterator();
            String key;
            String keyCompare;
            while (keys.hasNext()) {
                key = (String) keys.next();
                keyCompare = key.toLowerCase();
                if (group.toLowerCase().equals(keyCompare)){
                    // The string concatenation turns the map value into a string, whatever its
                    // type.
                    this.adv_group = ""+DeviceManager.getInstance().getGroupMapValueToKey().get(key);
                    break;
                }
            }
        }else{
            // With an empty device map the default map is used instead.
            if (Constant.DEFAULT_GROUP_HASH_MAP.containsKey(group)) this.adv_group = Constant.DEFAULT_GROUP_HASH_MAP.get(group);
        }
    }

    /**
     * deleteFromRealm needs an open Realm write transaction, and the object is unusable
     * afterwards.
     */
    public void cascadeDelete(){
        if (firstBitmap != null){
            firstBitmap = null;
        }
        deleteFromRealm();
    }

    /**
     * Passing false also drops all pictures and resets the validation status to 0. Passing true
     * changes nothing else.
     */
    public void setValid(boolean valid) {
        this.isValid = valid;

        if (!this.isValid) {
            clearBitmaps();
            statusOfValidation = 0;
        }

    }

    public void setStatusOfValidation(int validation) {
        statusOfValidation = validation;
    }

    public void setAsNewUser() {
        isNewUser = true;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public String getUUID() {
        return UUID;
    }

    public String getName() {
        return name;
    }

    /**
     * Ignores empty or unchanged names. Any real change raises both didModify and didModifyName. A
     * null name throws.
     */
    public void setName(String name) {
        if (name.isEmpty()) return;
        if (this.name.equals(name)) return;
        this.name = name;
        this.didModify = true;
        this.didModifyName = true;
    }

    public void updateUUID(String UUID){
        this.UUID = UUID;
    }

    /**
     * Same guards as setName, but no modification flags are raised.
     */
    public void updateName(String name) {
        if (name.isEmpty()) return;
        if (this.name.equals(name)) return;
        this.name = name;
    }

    /**
     * Assigns all four values unchecked and raises no modification flag.
     */
    public void updateId1andId2(String id1, String id2, String note2KeyString, String note2ValueString){
        this.id1 = id1;
        this.id2 = id2;
        this.note2KeyString = note2KeyString;
        this.note2ValueString = note2ValueString;
    }
    public String getGroup() {
        return group;
    }

    /**
     * Only a real change recomputes adv_group, which also overwrites any value set through
     * setAdv_group.
     */
    public void setGroup(String group) {
        if (this.group.equals(group)) return;
        this.group = group;
        this.didModify = true;
        setAdvGroup(group);
    }

    public void updateGroup(String group) {
        if (this.group.equals(group)) return;
        this.group = group;
        setAdvGroup(group);
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        if (this.organization.equals(organization)) return;
        this.organization = organization;
        this.didModify = true;
    }

    public void updateOrganization(String organization){
        if (this.organization.equals(organization)) return;
        this.organization = organization;
    }

    /**
     * Takes effect only while no picture is stored. It marks the picture for replacement by the
     * next existing picture.
     */
    public void addResizedBitmap(String base64Picture) {
        if (sizeOfBitmap > 0) return;

        base64Bitmaps = base64Picture;
        sizeOfBitmap++;
        needResetPictures = true;
    }

    public void addExistBase64Picture(String base64Picture) {

        // Pictures past the maximum are dropped silently.
        if (sizeOfBitmap >= Constant.MAX_PICTURE_NUMBER) return;

        if (base64Picture == null || base64Picture.isEmpty()) return;

        // Trace: after addResizedBitmap, size is 1 and the reset flag is set.
        // addExistBase64Picture("A") stores "A" and sets size to 0 and then 1. A later "B" gives
        // "A,,,,B" with size 2.
        if (base64Bitmaps.isEmpty() || needResetPictures) {
            base64Bitmaps = base64Picture;
            // have not reload pictures before
            if(needResetPictures){
                sizeOfBitmap = 0;
                needResetPictures = false;
            }
            sizeOfBitmap++;
            return;
        }

        // The check runs on the whole joined string, so a picture already contained anywhere in it
        // is skipped and not counted.
        if (!base64Bitmaps.contains(base64Picture)) {
            base64Bitmaps = base64Bitmaps + SPLITTER + base64Picture;
            sizeOfBitmap++;
        }

    }

    public void addNewBase64Picture(String base64Picture) {

        if (sizeOfBitmap >= Constant.MAX_PICTURE_NUMBER) return;

        if (base64Picture == null || base64Picture.isEmpty()) return;

        // add tells whether the picture was actually stored, so duplicates change no counter or
        // flag.
        boolean add = false;
        if (base64Bitmaps.isEmpty()) {
            base64Bitmaps = base64Picture;
            add = true;
        } else if (!base64Bitmaps.contains(base64Picture)) {
            base64Bitmaps = base64Bitmaps + SPLITTER + base64Picture;
            add = true;
        }

        if (add) {
            // Only the first new picture sets the start index. For example, with 2 stored pictures
            // and 2 new ones, the start is 2 and the size is 4.
            if (startOfNewBitmap < 0) startOfNewBitmap = sizeOfBitmap;
            sizeOfBitmap++;

            doHaveNewPicture = true;
            didModify = true;
        }
    }

    /**
     * Requires idx below sizeOfBitmap. A negative idx throws ArrayIndexOutOfBoundsException. The
     * string is split, one entry is swapped, and the list is rejoined with SPLITTER.
     */
    public void replaceBase64Picture(int idx, String base64Picture){
        Log.d(TAG, "replaceBase64Picture " + idx);
        if (idx >= sizeOfBitmap) return;

        if (base64Bitmaps == null || base64Bitmaps.isEmpty()) return;

        String[] pictures = base64Bitmaps.split(SPLITTER);
        pictures[idx] = base64Picture;
        String updatedString = "";

        for (int i = 0; i < pictures.length; i++) {
            updatedString = updatedString + pictures[i];
            if ((i+1) < pictures.length) updatedString = updatedString + SPLITTER;
        }

        base64Bitmaps = updatedString;
        doHaveNewPicture = true;
        didModify = true;
    }

    /**
     * Decodes the first picture only once and returns the cached Bitmap on later calls.
     */
    public Bitmap getFirstBitmap() {
        if (firstBitmap == null) {
            String[] results = base64Bitmaps.split(SPLITTER);
            if (results.length > 0) {
                Log.d(TAG, "getFirstBitmap, length " + results.length);
                Log.d(TAG, "getFirstBitmap, first string : " + results[0]);
                firstBitmap = BitmapAndBase64StringToolUtil.convertStringToBitmap(results[0]);
            }

        }
        return firstBitmap;
    }

    /**
     * Returns -1 unless new pictures are pending, unlike getStartIndexOfNewBitmap, which returns
     * the raw index.
     */
    public int getStartOfNewBitmap() {
        return doHaveNewPicture ? startOfNewBitmap : -1;
    }

    /**
     * Raises didModify only when pictures existed. It also clears the picture request flag but
     * leaves needResetPictures unchanged.
     */
    public void clearBitmaps() {
        if (sizeOfBitmap != 0) {
            didModify = true;
        }
        base64Bitmaps = "";

        doHaveNewPicture = false;

        sizeOfBitmap = 0;

        startOfNewBitmap = -1;

        firstBitmap = null;

        request = false;
    }

    public void setUserInfoUpdated() {
        didModify = false;
        didModifyName = false;
        isNewUser = false;
        isUserInDevice = true;
    }

    /**
     * Also clears doHaveNewPicture and startOfNewBitmap, so toJSON stops including pictures.
     */
    public void setUserEnrollWithImageUploaded() {
        didModify = false;
        didModifyName = false;
        isNewUser = false;
        doHaveNewPicture = false;
        isUserInDevice = true;

        startOfNewBitmap = -1;
    }

    public void setPictureRequest() {
        request = true;
    }

    public boolean getPictureRequest() {
        return request;
    }

    public boolean getDidModifyName() {
        return didModifyName;
    }

    public boolean haveNewPicture() {
        return doHaveNewPicture;
    }

    public boolean isBitmapEmpty() {
        return base64Bitmaps.isEmpty();
    }

    /**
     * Decodes the picture again on every call. Returns null for idx at or beyond sizeOfBitmap.
     */
    public Bitmap getBitmap(int idx) {
        String[] pictures = base64Bitmaps.split(SPLITTER);
        return (idx < sizeOfBitmap) ? BitmapAndBase64StringToolUtil.convertStringToBitmap(pictures[idx]) : null;
    }

    public int getSizeOfBitmap() {
        return sizeOfBitmap;
    }

    public int getStartIndexOfNewBitmap() {
        return startOfNewBitmap;
    }

    /**
     * Returns a read-only copy, so callers cannot alter the stored pictures through it.
     */
    private List<String> getBase64StringPictures() {
        if ((base64Bitmaps == null) || base64Bitmaps.isEmpty()) {
            return Collections.emptyList();
        } else {
            return Collections.unmodifiableList(new ArrayList<String>(
                    Arrays.asList(base64Bitmaps.split(SPLITTER))));
        }
    }

    public boolean isUserInDevice() {
        return isUserInDevice;
    }

    public void setUserInDevice(boolean userInDevice) {
        isUserInDevice = userInDevice;
    }

    public void setStatusOfUserInDevice(boolean userInDevice) {
        isUserInDevice = userInDevice;
    }

    public String getAdv_group(){ return adv_group; }

    public void setAdv_group(String group){
        this.adv_group = group;
    }

    public String getId1(){
        return id1;
    }

    public void setId1(String id1Str){
        this.id1 = id1Str;
    }
    public String getId2(){
        return id2;
    }

    public void setId2(String id2Str){
        this.id2 = id2Str;
    }

    public String getNote2KeyString(){
        return note2KeyString;
    }

    public void setNote2KeyString(String keyStr){
        this.note2KeyString = keyStr;
    }
    public String getNote2ValueString(){
        return note2ValueString;
    }

    public void setNote2ValueString(String valStr){
        this.note2ValueString = valStr;
    }

    public JSONObject toJSONWithoutImage(){
        return toJSON(false);
    }

    public JSONObject toJSON() {
        return toJSON(true);
    }

    /**
     * Builds {"UUID", "info": {...fields, "note2": [...]}, "pictures": [...]}. The pictures array
     * is added only when addImage is true and new pictures are pending.
     */
    public JSONObject toJSON(boolean addImage) {

        Log.d(TAG, "TO JSON");

        try {
            JSONObject obj = new JSONObject();
            obj.put("UUID", getUUID());

            JSONObject info = new JSONObject();
            info.put("name", getName());
            info.put("organization", getOrganization());

            info.put("group", getGroup());
            info.put("adv_group", getAdv_group());
            info.put("id", getId1());
            info.put("id2", getId2());

            String note2Key = getNote2KeyString();
            String note2Val = getNote2ValueString();

            // Keys and values are comma lists paired by index. Java's split drops trailing empty
            // entries, so a key with no value entry is sent with an empty string.
            String[] note2KeyArray = note2Key.split(",");
            String[] note2ValArray = note2Val.split(",");

            JSONArray note2Array = new JSONArray();
            // With no stored keys, the first split element is empty and note2 stays an empty
            // array.
            if(note2KeyArray.length > 0) {
                if(!note2KeyArray[0].equals("")) {
                    for (int i = 0; i < note2KeyArray.length; i++){
                        JSONObject aNote2 = new JSONObject();
                        // For example, keys "a,b" and values "1" give [{"a":"1"},{"b":""}]. The
                        // NOTE2_KEY_VALUE_EMPTY marker is also sent as an empty string.
                        if(i >= note2ValArray.length || note2ValArray[i].equals(Constant.NOTE2_KEY_VALUE_EMPTY)) {
                            aNote2.put(note2KeyArray[i], "");
                        }else {
                            aNote2.put(note2KeyArray[i], note2ValArray[i]);
                        }
                        note2Array.put(aNote2);
                    }
                }
            }
            info.put("note2", note2Array);

            Log.d(TAG, "user info info json is " + info.toString());

            obj.put("info", info);

            // Sends only the pictures from startOfNewBitmap onward. For example, with 4 pictures
            // and a start of 2, entries 2 and 3 are sent.
            if(startOfNewBitmap >= 0 && addImage) {
                List<String> pictureStrings = getBase64StringPictures();
                JSONArray bitmaps = new JSONArray();
                for (int i = startOfNewBitmap; i < pictureStrings.size(); i++) {
                    bitmaps.put(pictureStrings.get(i));
                }

                obj.put("pictures", bitmaps);
            }
            return obj;

        }catch (JSONException je){
            // Prints the stack trace and falls through to return an empty object.
            je.printStackTrace();
        }
        // Reached only after a JSONException. Any other exception propagates to the caller.
        return new JSONObject();
    }
}
