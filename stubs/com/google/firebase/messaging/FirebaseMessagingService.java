/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging).
 * Google's push service can't be reached here. A push reaches the app's subclass as FCM delivers
 * it: the service is started with action com.google.firebase.MESSAGING_EVENT and the message in the
 * extras (see RemoteMessage(Bundle)), or with com.google.firebase.messaging.NEW_TOKEN and extra
 * "token" (sent by FirebaseInstanceId when it makes the token).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each message pushed to this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when a new token for this app instance is made. */
    public void onNewToken(String token) {
    }
}
