/*
 * Fetches user pictures from the device by UUID on a pool of 8 worker threads and writes them into
 * matching UserInfo records in the device user Realm. Each public entry point queues one
 * SenderCallable per UUID. Lists of UUIDs and the visible rows of a ListView ask for a single
 * resized picture. The one-user request asks for all pictures and runs the caller's callback
 * finish once the fetch returns. getPictureFromUUID sends the face_images command, passes known
 * error replies back unchanged and hands the others to parseStringPicture for storage. The
 * submitted futures are not kept, so completion is seen only through the database or the callback.
 */
package com.ralleria.facegate.service.manager;

import android.util.Log;
import android.widget.ListView;

import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.UserInfo;
import com.ralleria.facegate.utils.callback.AvcCallBack;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Get the user Picture from UUID
 */
public class PictureLoaderManager {
    private static final String TAG = "PictureLoaderManager";
    private static final int MAX_THREAD_NUMBER = 8;
    private static volatile PictureLoaderManager sInstance;
    /**
     * Fixed pool shared by every request; at most 8 fetches run at once and the rest wait in its
     * queue.
     */
    private ExecutorService postExecutor = Executors.newFixedThreadPool(MAX_THREAD_NUMBER);

    private PictureLoaderManager() {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Stops the pool from taking new tasks once this object is finalized; the null check and
        // reset keep a second pass from touching it.
        if (postExecutor != null) {
            postExecutor.shutdown();
            postExecutor = null;
        }
    }
    
    public static PictureLoaderManager getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new PictureLoaderManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each UUID gets its own task asking for one resized picture, with no callback to report
     * completion.
     */
    public void setToLoadPicturesByUUID(ArrayList<String> uuidList) {
        for (String uuid : uuidList) {
            FutureTask<String> task = new FutureTask<>(new SenderCallable(uuid));
            postExecutor.submit(task);
        }
    }

    /**
     * Visible rows are inclusive, so positions 3 to 7 give five rows. Adapter items must be
     * UserInfo, and only rows whose bitmap size is 0 get a fetch queued.
     */
    public void setToLoadPicturesInListView(WeakReference<ListView> weakReference) {
        Log.d(TAG, "is weakReference alive : " + (weakReference != null) );
        ListView tmpListView = weakReference.get();
        int start = tmpListView.getFirstVisiblePosition();
        int end = tmpListView.getLastVisiblePosition();
        Log.d(TAG, "get start " + start + " to " + end);
        for(int i = start; i <= end; i++) {
            UserInfo userInfo = (UserInfo) tmpListView.getAdapter().getItem(i);
            if (userInfo.getSizeOfBitmap() == 0) {
                FutureTask<String> task = new FutureTask<>(new SenderCallable(userInfo.getUUID()));
                postExecutor.submit(task);
            }
        }
    }


    /**
     * This request fetches every picture of the user rather than one resized picture, and the
     * callback's finish runs after the fetch.
     */
    public void setToLoadPictureOfOneUser(AvcCallBack avcCallBack, String uuid) {
        FutureTask<String> task = new FutureTask<>(new SenderCallable(avcCallBack, uuid));
        postExecutor.submit(task);
    }


    private String getPictureFromUUID(String uuid, boolean isLimit) {
        String result = "fail";
        // When the device is disconnected no request is sent, and the same text as a server
        // internal error is returned.
        if (DeviceManager.getInstance().isDisconnected()) {
            return "Service internal error";
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "face_images");
            jsonObject.put("UUID", uuid);
            if (isLimit) {
                jsonObject.put("limit", 1);
            }
            result = DeviceManager.getInstance().directConnect(jsonObject);
            // The four listed error replies are returned as they are; any other reply is treated
            // as picture data and parsed.
            switch (result) {
                case "Bad request":
                    break;
                case "Authorization Failed":
                    break;
                case "Service or API not found":
                    break;
                case "Service internal error":
                    break;
                default:
                    result = parseStringPicture(uuid, result, isLimit);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = "fail";
        }
        return result;
    }

    /**
     * Returns "SUCCESS" even when the picture list is empty, when no user matches the UUID, or
     * when the write inside the transaction is cancelled. Only a JSON error or a Realm failure
     * outside the inner write gives "fail".
     */
    private String parseStringPicture(String uuid, String reply, boolean isLimit) {
        Realm realmUserInfo = GlobalRealmManager.getUserInfoInDeviceRealmInstance();
        try {
            JSONObject jsonObject = new JSONObject(reply);
            JSONArray jsonArray = jsonObject.getJSONArray("pictures");
            // An empty pictures array writes nothing and opens no transaction.
            if (jsonArray.length() != 0) {
                UserInfo tmpUser = realmUserInfo.where(UserInfo.class).equalTo("UUID", uuid)
                        .findFirst();
                realmUserInfo.beginTransaction();
                try {
                    if (tmpUser == null) {
                        Log.e(TAG, "userInfo is null");
                    } else if (isLimit) {
                        tmpUser.addResizedBitmap(jsonArray.getString(0));
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            tmpUser.addExistBase64Picture(jsonArray.getString(i));
                        }
                    }
                    // When the user was not found, this commits an empty transaction.
                    realmUserInfo.commitTransaction();
                } catch (RealmException e) {
                    realmUserInfo.cancelTransaction();
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "fail";
        } catch (RealmException e) {
            e.printStackTrace();
            return "fail";
        } finally {
            // The Realm instance opened at the start is released here on every return path.
            realmUserInfo.close();
        }

        return "SUCCESS";
    }


    /**
     * One queued fetch: the UUID-only constructor asks for a single resized picture with no
     * callback, and the callback constructor asks for all pictures.
     */
    private class SenderCallable implements Callable<String> {

        String oneUUID;
        boolean limit = false;
        AvcCallBack callBack;

        public SenderCallable(AvcCallBack callBack, String oneUUID) {
            this.oneUUID = oneUUID;
            limit = false;
            this.callBack = callBack;
        }

        public SenderCallable(String oneUUID) {
            this.oneUUID = oneUUID;
            limit = true;
            this.callBack = null;
        }

        /**
         * The fetch's result string is dropped, and "SUCCESS" is returned whatever it was, so the
         * callback's finish signals only that the fetch returned.
         */
        @Override
        public String call() throws Exception {
            getPictureFromUUID(oneUUID, limit);
            Log.d(TAG, "get picture finish");
            if (callBack != null) {
                Log.d(TAG, "callback finish");
                callBack.finish();
            } else {
                Log.d(TAG, "callback null");
            }
            return "SUCCESS";
        }
    }


}
