/*
 * Bound service that, once created, fetches the Firebase instance ID token and saves it through
 * ConfigSharedPreferencesUtil. Clients that bind receive a GvFaceServiceBinder, whose getService
 * returns this very instance, so callers use the service object directly. The token request is
 * asynchronous and is started only from onCreate, not from start commands or binds.
 */
package tw.com.quarotor.gvface.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;

public class GvFaceService extends Service {
    private static final String TAG = GvFaceService.class.getSimpleName();

    //GvFaceServiceBinder
    private GvFaceServiceBinder binder = new GvFaceServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "[GVEyeService]_onCreate() executed");

        onFirebaseToken();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[GVEyeService]_onStartCommand() executed");

        // Only logs before deferring to the base Service, so start requests trigger no extra work
        // here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "[GVEyeService]_onDestroy() executed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "[GVEyeService]_onBind() executed");

        return binder;
    }

    /**
     * getService returns the enclosing service object itself rather than a proxy, which suits
     * clients running in the same process.
     */
    public class GvFaceServiceBinder extends Binder {
        public GvFaceService getService() {
            return GvFaceService.this;
        }
    }

    /**
     * The token arrives later in the listener. On failure, the listener calls this method again at
     * once, so requests repeat with no delay and no limit until one succeeds.
     */
    private void onFirebaseToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "getInstanceId failed", task.getException());
                            onFirebaseToken();
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log without exposing the token itself
                        Log.d(TAG, "FCM token received");

                        // An empty token is not saved, which leaves whatever token was stored
                        // before in place.
                        if(!token.isEmpty()){
                            ConfigSharedPreferencesUtil.setFCMToken(token);
                        }
                    }
                });
    }
}
