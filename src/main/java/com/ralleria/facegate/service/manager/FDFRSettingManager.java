/*
 * Reads and sets the device's face-recognition switch and match-confidence level. Each method
 * builds a one-command JSON request, sends it through DeviceManager.directConnect and parses the
 * reply as JSON. A JSONException, from building the request or from a reply that is not JSON, is
 * only printed, and the method returns its default value. Confidence is sent as 50, 55 or 60 and
 * is shown to callers as the Constant low, mid or high levels, so a getter and its setter use the
 * same mapping.
 */
package com.ralleria.facegate.service.manager;

import com.ralleria.facegate.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class FDFRSettingManager {
    private static final String TAG = "FDFR_SETTING";
    /**
     * Lazily created singleton; volatile lets the double-checked lock in getInstance publish a
     * fully built instance.
     */
    private static volatile FDFRSettingManager sInstance;

    private FDFRSettingManager() {
    }

    public static FDFRSettingManager getInstance() {
        if (sInstance == null) {
            synchronized (FDFRSettingManager.class) {
                if (sInstance == null) {
                    sInstance = new FDFRSettingManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns false when the reply lacks "enable" or cannot be parsed, so a failed query reads as
     * disabled.
     */
    public boolean getFdfrStatus() {
        boolean isFdfrEnable = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "face_recognition_status");
            JSONObject jsonObjectResponse = new JSONObject(DeviceManager.getInstance().directConnect(jsonObject));
            if (jsonObjectResponse.has("enable")) {
                isFdfrEnable = jsonObjectResponse.getBoolean("enable");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isFdfrEnable;
    }

    /**
     * True only when the reply's status is exactly "SUCCESS"; a missing status or any other text
     * gives false.
     */
    public boolean setFdfrStatus(boolean isEnable) {
        boolean isSettingSuccess = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "face_recognition_enable");
            jsonObject.put("enable", isEnable);
            JSONObject jsonObjectResponse = new JSONObject(DeviceManager.getInstance().directConnect(jsonObject));
            if (jsonObjectResponse.has("status") && jsonObjectResponse.getString("status").equals("SUCCESS")) {
                isSettingSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSettingSuccess;
    }


    // Level modes: 0 = loose, 1 = normal, 2 = strict
    public int getConfidenceLevel() {
        final int CONF_LEVEL_NORMAL = 55;
        final int CONF_LEVEL_STRICT = 60;
        // CONFIDENCE_LOW is the fallback: a reply of 50, any value other than 55 or 60 (58, for
        // example), a missing field or a parse error all give it.
        int levelMode = Constant.CONFIDENCE_LOW;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "get_confidence");
            JSONObject jsonObjectResponse = new JSONObject(DeviceManager.getInstance().directConnect(jsonObject));
            if (jsonObjectResponse.has("confidence")) {
                switch (jsonObjectResponse.getInt("confidence")) {
                    case CONF_LEVEL_NORMAL:
                        levelMode = Constant.CONFIDENCE_MID;
                        break;
                    case CONF_LEVEL_STRICT:
                        levelMode = Constant.CONFIDENCE_HIGH;
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return levelMode;
    }

    /**
     * Any mode other than CONFIDENCE_HIGH or CONFIDENCE_MID falls to the default branch and sends
     * 50, so an out-of-range mode sets the loose level.
     */
    public boolean setConfidenceLevel(int levelModeSelect) {
        final int CONF_LEVEL_LOOSE = 50;
        final int CONF_LEVEL_NORMAL = 55;
        final int CONF_LEVEL_STRICT = 60;

        boolean isSetting = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "set_confidence");
            switch (levelModeSelect) {
                case Constant.CONFIDENCE_HIGH:
                    jsonObject.put("confidence", CONF_LEVEL_STRICT);
                    break;
                case Constant.CONFIDENCE_MID:
                    jsonObject.put("confidence", CONF_LEVEL_NORMAL);
                    break;
                case Constant.CONFIDENCE_LOW:
                default:
                    jsonObject.put("confidence", CONF_LEVEL_LOOSE);
                    break;
            }
            JSONObject jsonObjectResponse = new JSONObject(DeviceManager.getInstance().directConnect(jsonObject));
            // Success needs a status of exactly "SUCCESS"; the method does not read the level back
            // to confirm it.
            if (jsonObjectResponse.has("status") && jsonObjectResponse.getString("status").equals("SUCCESS")) {
                isSetting = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSetting;
    }

}
