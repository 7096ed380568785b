/*
 * Drives one pushed event from end to end. A StandInDevice server makes an event with a JPEG
 * snapshot, and an intent carrying the push data starts MyFirebaseMessagingService. The test then
 * waits for the posted notification and checks its text and picture, the stored NotificationBean
 * and its snapshot. Finally it checks that the notification's content intent brings MainActivity
 * up on the notifications page. setUp must name the app process and create the start-up provider
 * before the push, and tearDown stops the device server.
 */
package tw.com.quarotor.gvface.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.startup.InitializationProvider;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.activity.MainActivity;
import tw.com.quarotor.gvface.beans.NotificationBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.fragment.NotificationListFragment;

/**
 * A pushed event: MyFirebaseMessagingService hands it to MyWorker (WorkManager), which stores it
 * on its device with the device's snapshot and posts a notification that opens the notifications page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Started and stored in the database before each test, and stopped after it.
     */
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
        // The host's part, which Robolectric leaves out: the app's process is named after its package
        // (WorkManager runs work only there), and the manifest's start-up provider is created, which
        // initialises WorkManager.
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class, "tw.com.quarotor.gvface.androidx-startup");
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void aPushedEventIsStoredAndItsNotificationOpensTheNotificationsPage() throws Exception {
        // The returned timestamp keys the snapshot URL and the event uuid. Divided by 1000 it
        // becomes event_timestamp_utc, so 5000 would give 5.
        long timestamp = device.server.makeEvent(null, StandInDevice.jpeg(64, 48, 0x3366CC));
        Application app = RuntimeEnvironment.getApplication();
        // The extras are the message's data fields. snapshot_url points at the device server, from
        // which the snapshot is fetched.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFirebaseMessagingService.class)
                .putExtra("from", "push-sender")
                .putExtra("title", "Unknown face")
                .putExtra("body", "An unknown face at camera 1")
                .putExtra("snapshot_url", "http://127.0.0.1:" + device.server.getPort() + "/standin/snapshot?timestamp=" + timestamp)
                .putExtra("server_uuid", device.server.getDeviceId())
                .putExtra("event_type", "1")
                .putExtra("event_uuid", "event-" + timestamp)
                .putExtra("event_timestamp_utc", String.valueOf(timestamp / 1000));
        // startCommand hands the intent to the service. The notification only appears later, so
        // the test polls for it.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until a notification with body text has been posted. eventNotification returns
        // null before then.
        StandInDevice.waitFor("the notification", () -> eventNotification(manager) != null);
        Notification notification = eventNotification(manager);
        assertEquals("An unknown face at camera 1", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        // EXTRA_PICTURE is set by a big-picture style, so its presence shows the snapshot reached
        // the notification.
        assertTrue(notification.extras.containsKey(NotificationCompat.EXTRA_PICTURE));

        List<NotificationBean> stored = GvDatabaseManager.getInstance().queryNotificationList(device.bean.getId());
        assertEquals(1, stored.size());
        assertEquals("event-" + timestamp, stored.get(0).getEventUUID());
        // A non-empty base64 snapshot shows that the stored row holds the image as well as the
        // text.
        assertFalse(stored.get(0).getSnapshotBase64().isEmpty());

        // Sending the PendingIntent records the started activity on the application's shadow, and
        // getNextStartedActivity reads it from there.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Builds MainActivity from the intent that the notification started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Lets pending fragment transactions run before the page in the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.vg_main_fragment_container) instanceof NotificationListFragment);
    }

    /**
     * Returns the first posted notification that carries EXTRA_TEXT, or null if there is none yet,
     * which keeps the wait above polling.
     */
    private static Notification eventNotification(NotificationManager manager) {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notification.extras.getString(NotificationCompat.EXTRA_TEXT) != null) {
                return notification;
            }
        }
        return null;
    }
}
