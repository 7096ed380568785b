/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID). The push service
 * is Google's and can't be reached here, so the instance token is made on the device: once, from
 * SecureRandom, and kept in the app's SharedPreferences so that every later run gets the same one.
 * When it is made, the app's messaging service (the one handling com.google.firebase.MESSAGING_EVENT)
 * is told through onNewToken, as Firebase does.
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * The instance of this app's process. Firebase finds the application through its own start-up
     * provider; here it is the process's current application.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        Application application = currentApplication();
        if (instance == null || instance.context != application) {
            instance = new FirebaseInstanceId(application);
        }
        return instance;
    }

    /**
     * Completes with this instance's token, making and keeping it on the first call; fails when the
     * new token can't be written.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String token;
        boolean created = false;
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String kept = preferences.getString(KEY_TOKEN, null);
            if (kept == null) {
                kept = newToken();
                if (!preferences.edit().putString(KEY_TOKEN, kept).commit()) {
                    return Tasks.forException(new IOException("instance token could not be stored"));
                }
                created = true;
            }
            token = kept;
        }
        if (created) {
            sendNewToken(token);
        }
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /** An instance id and a secret part, both URL-safe Base64, joined by ':' like an FCM token. */
    private static String newToken() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[8];
        byte[] secret = new byte[96];
        random.nextBytes(id);
        random.nextBytes(secret);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
    }

    private void sendNewToken(String token) {
        Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(query, 0);
        if (service == null || service.serviceInfo == null) {
            return;
        }
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .setClassName(context.getPackageName(), service.serviceInfo.name)
                .putExtra("token", token);
        context.startService(intent);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application in this process", e);
        }
    }
}
