/*
 * Receives Firebase Cloud Messaging pushes and hands each one that carries data to a background
 * MyWorker job. onMessageReceived logs seven known payload keys, copies the same seven into a
 * WorkManager Data object and enqueues a one-time request for MyWorker, which reads them back by
 * the same key strings. A message with an empty data map is only logged. onNewToken logs a
 * refreshed registration token and passes it to sendRegistrationToServer.
 */
package tw.com.quarotor.gvface.fcm;

import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom() + " Data: " + remoteMessage.getData());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("title"));
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("body"));
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("snapshot_url"));
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("server_uuid"));
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("event_type"));
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("event_uuid"));
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("event_timestamp_utc"));

            // Creating the Data using a Builder.
            Data.Builder builder = new Data.Builder();
            // Only these seven keys reach the worker and any other payload entries are dropped;
            // the key strings must match the ones MyWorker reads with getInputData().getString.
            builder.putString("title", remoteMessage.getData().get("title"));
            builder.putString("body", remoteMessage.getData().get("body"));
            builder.putString("snapshot_url", remoteMessage.getData().get("snapshot_url"));
            builder.putString("server_uuid", remoteMessage.getData().get("server_uuid"));
            builder.putString("event_type", remoteMessage.getData().get("event_type"));
            builder.putString("event_uuid", remoteMessage.getData().get("event_uuid"));
            builder.putString("event_timestamp_utc", remoteMessage.getData().get("event_timestamp_utc"));

            // Creating a WorkRequest.
            OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class)
                    .setInputData(builder.build())
                    .build();

            // The request carries the copied payload as input data, so the image download and
            // database work in MyWorker run outside this messaging callback.
            WorkManager.getInstance().
                    beginWith(myWorkRequest)
                    .enqueue();
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageBody) {
        Log.d(TAG, "sendNotification 系統自動執行!!!");
    }
}
