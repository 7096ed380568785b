/*
 * Stores two notifications for a started device and opens MainActivity's notifications page
 * through the drawer. It checks the order, the NEW tag, a live update, the drawer check after
 * pause and resume, and that switching to the devices page marks every stored notification read.
 * It reuses store, row and text from NotificationMainFragmentTest, so rows here are read the same
 * way as there.
 */
package tw.com.quarotor.gvface.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.quarotor.gvface.fragment.NotificationMainFragmentTest.row;
import static tw.com.quarotor.gvface.fragment.NotificationMainFragmentTest.store;
import static tw.com.quarotor.gvface.fragment.NotificationMainFragmentTest.text;

import android.os.Looper;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.activity.MainActivity;
import tw.com.quarotor.gvface.beans.NotificationBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;

/**
 * The drawer's notifications page: stored notifications live, newest first, NEW on unread; the
 * drawer keeps its check on resume; leaving the page marks all read.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListFragmentTest {
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void theNotificationsPageListsLiveAndMarksAllReadOnLeaving() {
        // createdTime sets the order: 2_000_000_000 comes before 1_000_000_000 because the newest
        // is listed first.
        store(device, "Older", 1_000_000_000L);
        store(device, "Newer", 2_000_000_000L);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_view_notification_event, 0);
        // Runs the drawer's page switch and the list's first load before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Newer body", text(row(main, 0), R.id.tv_event_type_name));
        assertEquals("Older body", text(row(main, 1), R.id.tv_event_type_name));
        // A newly stored notification is unread, so the top row shows its NEW tag.
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.tv_new_tag).getVisibility());

        store(device, "Newest", 3_000_000_000L);
        // The row changes without the page being reopened, which shows the list follows the
        // database.
        StandInDevice.waitFor("the new notification", () -> "Newest body".equals(text(row(main, 0), R.id.tv_event_type_name)));

        // After a pause and resume, the drawer must still check the notifications item.
        controller.pause().resume();
        assertTrue(drawer.getMenu().findItem(R.id.navigation_view_notification_event).isChecked());

        drawer.getMenu().performIdentifierAction(R.id.navigation_view_gv_device, 0);
        // The notifications are marked read after the page is left, so the test polls until no
        // unread bean remains.
        StandInDevice.waitFor("all read", () -> {
            for (NotificationBean bean : GvDatabaseManager.getInstance().queryNotificationList()) {
                if (!bean.isRead()) {
                    return false;
                }
            }
            return true;
        });
    }
}
