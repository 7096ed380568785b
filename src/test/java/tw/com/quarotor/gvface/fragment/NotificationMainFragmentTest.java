/*
 * Hosts NotificationMainFragment in a plain AppCompatActivity and follows the intents its rows
 * record into NotificationListActivity. It then builds NotificationDetailActivity from newIntent
 * for one stored notification. NotificationListFragmentTest shares the static helpers. store
 * writes a notification for the device through GvDatabaseManager and asserts it was accepted. row
 * finds the item view at one position of recycler_view, and text reads a TextView.
 */
package tw.com.quarotor.gvface.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.activity.NotificationDetailActivity;
import tw.com.quarotor.gvface.activity.NotificationListActivity;
import tw.com.quarotor.gvface.beans.NotificationBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;

/**
 * The notification screens that a fragment transaction or an intent opens: the devices of
 * NotificationMainFragment open NotificationListActivity for one device or all; a detail intent
 * opens NotificationDetailActivity on a stored notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationMainFragmentTest {
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** Stores a notification of the device as MyWorker does for a pushed event. */
    static NotificationBean store(StandInDevice device, String title, long createdTime) {
        NotificationBean bean = new NotificationBean();
        bean.setTitle(title);
        bean.setBody(title + " body");
        // A random event uuid gives each stored bean its own id, however many times the same title
        // is stored.
        bean.setEventUUID(UUID.randomUUID().toString());
        // Uses the device's own uuid so addAndCheckNotificationData accepts the bean; for an
        // unknown device the assertion fails.
        bean.setFrServerUUID(device.server.getDeviceId());
        bean.setEventType(1);
        // The event time is in seconds, so 2_000_000_000 ms becomes 2_000_000.
        bean.setEventTime(createdTime / 1000);
        bean.setCreatedTime(createdTime);
        bean.setLastUpdateTime(createdTime);
        assertTrue(GvDatabaseManager.getInstance().addAndCheckNotificationData(bean));
        return bean;
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so callers
        // idle the main looper before reading rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void devicesOpenTheirNotificationsAndADetailShowsOne() {
        store(device, "Older", 1_000_000_000L);
        NotificationBean newer = store(device, "Newer", 2_000_000_000L);

        // A bare host keeps MainActivity's drawer and pages out of this test.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, NotificationMainFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the all-devices entry, and each stored device follows it.
        assertEquals(host.getString(R.string.g_all_device), text(row(host, 0), R.id.tv_device_name));
        String deviceName = device.bean.getDeviceInfoBean().getDeviceName();
        assertEquals(deviceName, text(row(host, 1), R.id.tv_device_name));

        // The device row starts NotificationListActivity for this device only, which lists both of
        // its notifications.
        row(host, 1).performClick();
        Intent oneDevice = shadowOf(host).getNextStartedActivity();
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, oneDevice).setup().get();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        row(host, 0).performClick();
        Intent allDevices = shadowOf(host).getNextStartedActivity();
        list = Robolectric.buildActivity(NotificationListActivity.class, allDevices).setup().get();
        // The all-devices list is newest first, so Newer comes before Older.
        assertEquals("Newer", text(row(list, 0), R.id.tv_event_type_title));
        assertEquals("Older", text(row(list, 1), R.id.tv_event_type_title));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_new_tag).getVisibility());

        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                NotificationDetailActivity.newIntent(list, device.bean, newer)).setup().get();
        assertEquals(deviceName, text(detail.getWindow().getDecorView(), R.id.tv_server_value));
        assertEquals("Newer", text(detail.getWindow().getDecorView(), R.id.tv_notification_title_value));
        assertEquals("Newer body", text(detail.getWindow().getDecorView(), R.id.tv_notification_content_value));
    }
}
