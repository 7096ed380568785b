/*
 * Turns one FCM data payload, received as WorkManager input data, into a stored NotificationBean
 * and a posted system notification. doWork parses the seven input strings into the bean, with the
 * timestamp as a long and the event type as an int, and stamps it with the current time. When a
 * snapshot URL is present, it downloads the image with Picasso and stores it as Base64 JPEG text.
 * The bean is passed to GvDatabaseManager.addAndCheckNotificationData, and only on a true result
 * does the code call recycleDelNotificationData and build a notification, using the snapshot as a
 * big picture when the download gave an image. createNotification posts the notification through
 * NotificationManagerCompat under a shared channel id and group key.
 */
package tw.com.quarotor.gvface.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.activity.MainActivity;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.NotificationBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.utils.DateTimeUtil;

// Stores an incoming FCM event, downloads its snapshot and shows a notification.
public class MyWorker extends Worker {
    private static final String TAG = MyWorker.class.getSimpleName();

    // For notification
    private List<GeoDeviceBean> geoDeviceBeanList = new ArrayList<>();
    /**
     * Field initializers run after super(context, params) returns, so getApplicationContext() is
     * already usable here; for a package named a.b the key is a.b.GROUP_KEY_NOTIFICATION.
     */
    private final String GROUP_KEY_NOTIFICATION = getApplicationContext().getPackageName() + ".GROUP_KEY_NOTIFICATION";

    public MyWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * doWork runs on WorkManager's background thread, which is why the blocking image download
     * below is allowed.
     */
    @Override
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        final Context context = getApplicationContext();

        // RemoteMessage.Data part key body contents.
        NotificationBean notificationBean = new NotificationBean();
        notificationBean.setTitle(getInputData().getString("title"));
        notificationBean.setBody(getInputData().getString("body"));
        // Both numeric fields must arrive as decimal strings; a missing or non-numeric value makes
        // parseLong or parseInt throw NumberFormatException, which doWork does not catch.
        notificationBean.setEventTime(Long.parseLong(getInputData().getString("event_timestamp_utc")));
        notificationBean.setEventUUID(getInputData().getString("event_uuid"));
        notificationBean.setEventType(Integer.parseInt(getInputData().getString("event_type")));
        notificationBean.setFrServerUUID(getInputData().getString("server_uuid"));
        notificationBean.setSnapshotUrl(getInputData().getString("snapshot_url"));

        long currTime = DateTimeUtil.
                convertStringDateToMillisecondsTime(new Date());

        // The same timestamp is used for the created time and the last-update time, so a new
        // record starts with both equal.
        notificationBean.setCreatedTime(currTime);
        notificationBean.setLastUpdateTime(currTime);

        Bitmap bitmap = null;
        // TextUtils.isEmpty is true for both null and "", so either value skips the download and
        // leaves bitmap null.
        if(!TextUtils.isEmpty(notificationBean.getSnapshotUrl())){
            try {
                // get() loads synchronously and blocks until the image arrives or the load fails;
                // on failure the exception is printed, bitmap stays null, the bean is stored
                // without Base64, and the plain notification is used.
                bitmap = Picasso.with(context).load(notificationBean.getSnapshotUrl()).get();

                if(bitmap != null){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.PHOTO_COMPRESS_QUALITY, baos);
                    byte[] imageBytes = baos.toByteArray();
                    // Base64.DEFAULT wraps its output with line breaks, so the stored string
                    // contains newlines.
                    String base64Str = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    notificationBean.setSnapshotBase64(base64Str);
                }


            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        // On false, nothing is stored by this worker beyond that call, no notification is posted,
        // and only an error is logged.
        if(GvDatabaseManager.getInstance().addAndCheckNotificationData(notificationBean)){
            GvDatabaseManager.getInstance().recycleDelNotificationData(Constants.MAX_NOTIFICATION_SIZE);
            geoDeviceBeanList = GvDatabaseManager.getInstance().getGeoDeviceDataLists();
            for(GeoDeviceBean geoDeviceBean: geoDeviceBeanList){

                if(geoDeviceBean.getDeviceInfoBean().getDeviceUUID().equals(notificationBean.getFrServerUUID())){
                    // 找到了
                    break;
                }
            }


            Intent intent = MainActivity.newIntent(MainApplication.getAppContext());
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, so tapping any of them opens MainActivity with the most recently
            // supplied intent.
            PendingIntent intents = PendingIntent.getActivities(
                    MainApplication.getAppContext(),
                    0,
                    new Intent[]{intent},
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The two branches differ only in the BigPictureStyle, which is used only when the
            // Picasso load returned an image.
            if(bitmap != null){
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(bitmap);
                bigPictureStyle.setSummaryText(getInputData().getString("body"));

                // The channel id "Notification Message" must equal the id that createNotification
                // registers on Android 8 and later, or the notification has no channel to post to
                // there.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Notification Message");
                notificationBuilder.setStyle(bigPictureStyle)
                        .setSmallIcon(R.drawable.baseline_notification_important_24)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(getInputData().getString("body"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(intents);

                createNotification(context, notificationBuilder, "Notification Message");
            }
            else{
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Notification Message");
                notificationBuilder.setSmallIcon(R.drawable.baseline_notification_important_24)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(getInputData().getString("body"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(intents);

                createNotification(context, notificationBuilder, "Notification Message");
            }
        }
        else{
            Log.e(TAG, "收到Notification msg，並沒有找到此對應的Device UUID，忽略之");
        }


        // Success is returned whether or not a notification was posted, so WorkManager does not
        // retry an event that was ignored or had no image.
        return Result.success();
    }

    /**
     *  Posts the notification, grouped under a summary notification on Android 7+,
     *  creating the channel on Android 8+.
     *  Reference: https://developer.android.com/training/notify-user/build-notification?hl=zh-tw
     * @param context
     * @param notificationBuilder
     * @param channelId
     */
    private void createNotification(Context context, NotificationCompat.Builder notificationBuilder, String channelId) {

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        if (notificationManagerCompat != null) {
            // Channels exist only from Android 8; creating one again with the same id keeps the
            // existing settings. It is made before the summary is posted to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Notification Message",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManagerCompat.createNotificationChannel(channel);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // The summary uses the same channel and group key as the individual notifications,
                // so Android 7 and later can bundle them under it.
                Notification group = new NotificationCompat.Builder(context, "Notification Message")
                        .setSmallIcon(R.drawable.baseline_notification_important_24)
                        .setGroup(GROUP_KEY_NOTIFICATION)
                        .setAutoCancel(true)
                        .setGroupSummary(true)
                        .build();

                // The fixed id 0 means each call replaces the previous summary instead of adding a
                // second one.
                notificationManagerCompat.notify(0, group);

                // The group is set only on Android 7 and later, so on older versions each
                // notification is shown on its own.
                notificationBuilder.setGroup(GROUP_KEY_NOTIFICATION);
            }

            // Math.random() lies in [0,1), so the id falls between 1 and 10000 (for example, 0.42
            // gives 4201.0, which becomes 4201); it is never 0 and so never replaces the summary,
            // but two posts can draw the same id and replace each other.
            notificationManagerCompat.notify((int) ((Math.random() * 10000) + 1), notificationBuilder.build());
        }
    }
}
