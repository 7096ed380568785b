/*
 * Stores app settings and results as strings in the application's shared preferences, using keys
 * read from string resources through the app context. The push token is written as is and read
 * with "" as the default. Face upload results are serialized to JSON with Gson, either as a list
 * or as a single bean under separate keys. Their getters read once: each returns the stored JSON
 * and overwrites it with "", so a second call before the next set gets "".
 */
package tw.com.quarotor.gvface.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.beans.LocalPersonBean;

public class ConfigSharedPreferencesUtil {

    // prefs save secret/token
    private static final String TAG = ConfigSharedPreferencesUtil.class.getSimpleName();

    public static void setFCMToken(String token) {
        Log.d(TAG, "setAuthToken");
        Context context = MainApplication.getAppContext();
        MainApplication.getAppSharedPreferences()
                .edit()
                .putString(context.getString(R.string.config_fcm_token_key), token)
                .apply();
    }


    public static String getFCMToken() {
        Context context = MainApplication.getAppContext();
        return MainApplication.getAppSharedPreferences()
                .getString(context.getString(R.string.config_fcm_token_key), "");
    }


    public static void setUploadFaceListResult(List<LocalPersonBean> resultList){
        // resultList must not be null, because size() is called on it before serializing.
        Log.d(TAG, "Upload face result list size:" + resultList.size());
        // The list is stored as a JSON array string, and callers of getUploadFaceListResult must
        // parse it back themselves.
        String gsonListString = new Gson().toJson(resultList);
        Context context = MainApplication.getAppContext();
        MainApplication.getAppSharedPreferences()
                .edit()
                .putString(context.getString(R.string.config_upload_face_list_result_key), gsonListString)
                .apply();
    }

    public static String getUploadFaceListResult(){
        Context context = MainApplication.getAppContext();
        SharedPreferences sp = MainApplication.getAppSharedPreferences();
        String result = sp.getString(context.getString(R.string.config_upload_face_list_result_key), "");

        // Clearing right after reading makes the stored result one-shot; apply updates the
        // in-memory value at once, so a read that follows immediately already sees "".
        sp.edit()
          .putString(context.getString(R.string.config_upload_face_list_result_key), "")
          .apply();

        return result;
    }

    public static void setUploadFaceResult(LocalPersonBean personRequest) {
        // A single bean is stored as a JSON object under its own key, separate from the list
        // result.
        String gsonString = new Gson().toJson(personRequest);
        Context context = MainApplication.getAppContext();
        MainApplication.getAppSharedPreferences()
                .edit()
                .putString(context.getString(R.string.config_upload_face_result_key), gsonString)
                .apply();
    }

    public static String getUploadFaceResult() {
        Context context = MainApplication.getAppContext();
        SharedPreferences sp = MainApplication.getAppSharedPreferences();
        String result = sp.getString(context.getString(R.string.config_upload_face_result_key), "");

        sp.edit()
                .putString(context.getString(R.string.config_upload_face_result_key), "")
                .apply();

        return result;
    }
}
