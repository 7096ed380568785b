/*
 * Starts MainActivity through its launcher intent against a StandInDevice server that setUp starts
 * and stores. It checks the devices page and the screens it leads to: drawer page switching and
 * toolbar actions, the device card after a sync and after a failed refresh, deletion, editing the
 * port, the slave notice and the device function tiles. Syncing works against the server, so most
 * checks poll with StandInDevice.waitFor. setUp also runs GvFaceService once so a push token is
 * stored. The tests then check that a sync registers that token on the server and that a delete
 * removes it. tearDown stops the server and any second server a test started.
 */
package tw.com.quarotor.gvface.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.activity.AddFRServerActivityTest;
import tw.com.quarotor.gvface.activity.AddLocalPersonActivity;
import tw.com.quarotor.gvface.activity.DeviceFaceManagementActivity;
import tw.com.quarotor.gvface.activity.DeviceFunctionActivity;
import tw.com.quarotor.gvface.activity.LiveEventResultListActivity;
import tw.com.quarotor.gvface.activity.MainActivity;
import tw.com.quarotor.gvface.activity.ModifyDeviceActivity;
import tw.com.quarotor.gvface.activity.QueryEventSettingActivity;
import tw.com.quarotor.gvface.activity.UploadLocalPersonActivity;
import tw.com.quarotor.gvface.activity.WebViewActivity;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.service.GvFaceService;
import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;

/**
 * The devices page of MainActivity against the device stand-in: the drawer and the toolbar, the list,
 * sync and refresh, edit, delete, and the device functions.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesMainFragmentTest {
    /**
     * The slave test replaces this device with a newly started one, so tearDown stops whichever
     * device is current.
     */
    private StandInDevice device;
    private Activity host;
    private RecyclerView list;
    /**
     * Only the edit test sets this; elsewhere it stays null, which tearDown checks.
     */
    private FaceDeviceStandIn otherDevice;
    /**
     * The push token GvFaceService stored in setUp, which is looked up on the server after a sync
     * and after a delete.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
        // The phone has run the app before, so its push token is stored already (GvFaceService).
        Robolectric.buildService(GvFaceService.class).create();
        // Runs what the service posted to the main looper before the stored token is read.
        ShadowLooper.idleMainLooper();
        token = ConfigSharedPreferencesUtil.getFCMToken();
        assertFalse(token.isEmpty());
    }

    @After
    public void tearDown() {
        device.stop();
        if (otherDevice != null) {
            otherDevice.stop();
        }
    }

    /** Starts the app as Android does (its launcher activity, with the services it binds). */
    public static ActivityController<MainActivity> startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity that the manifest marks as launcher, so
        // the start matches a tap on the app icon.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs what MainActivity posted while it was set up, before any test reads its views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private void openPage() throws Exception {
        host = startApp().get();
        // The devices page's RecyclerView. card() reads its first child.
        list = host.findViewById(R.id.recycler_view);
    }

    @Test
    public void theDrawerSwitchesPagesAndTheToolbarFollows() throws Exception {
        openPage();
        choose(R.id.navigation_view_register_face);
        assertTrue(page() instanceof RegisterFaceFragment);
        // The register-face page shows the two person actions and hides the add action.
        assertActions(R.id.add_local_person_item, R.id.upload_local_person_item);
        // clickAction comes from AddFRServerActivityTest. Each click records a started activity,
        // which the next line reads and consumes.
        AddFRServerActivityTest.clickAction(host, R.id.add_local_person_item);
        assertEquals(AddLocalPersonActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        AddFRServerActivityTest.clickAction(host, R.id.upload_local_person_item);
        assertEquals(UploadLocalPersonActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        choose(R.id.navigation_view_notification_event);
        assertTrue(page() instanceof NotificationListFragment);
        // With no arguments, the check requires all three actions to be hidden on the
        // notifications page.
        assertActions();
        choose(R.id.navigation_view_setting);
        assertTrue(page() instanceof ConfigFragment);
        choose(R.id.navigation_view_gv_device);
        assertTrue(page() instanceof DevicesMainFragment);
        assertActions(R.id.action_add);
    }

    @Test
    public void listsSyncsAndRefreshesTheDevice() throws Exception {
        openPage();
        // The sync overlay is GONE once a sync has finished. Checking that the card exists first
        // keeps the lambda from reading a null card.
        StandInDevice.waitFor("the device synced", () -> card() != null
                && card().findViewById(R.id.vg_sync_constraintLayout).getVisibility() == View.GONE);
        // The server icon marks a successful sync. After the server stops, the same view must
        // switch to the failed-sync icon.
        assertEquals(R.mipmap.ico_server, iconOf(card()));
        assertEquals(device.bean.getDeviceInfoBean().getDeviceName(), ((TextView) card().findViewById(R.id.tv_gv_device_name)).getText().toString());
        // The sync registered this phone's push token with the device.
        assertTrue(device.server.getPushTokens().contains(token));

        // The server is stopped first, so the refresh fails and the card has to show
        // ico_sync_failed.
        device.stop();
        swipeDown(host.findViewById(R.id.layout_swipe_refresh));
        StandInDevice.waitFor("the failed sync shown", () -> iconOf(card()) == R.mipmap.ico_sync_failed);
    }

    @Test
    public void deletesTheDeviceFromItsCard() throws Exception {
        openPage();
        // Waits for the token to be registered, so the delete below also has to remove it.
        StandInDevice.waitFor("the device synced", () -> device.server.getPushTokens().contains(token));
        card().findViewById(R.id.btn_del).performClick();
        // Confirms the delete dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The empty-list placeholder shows once the last device is gone.
        StandInDevice.waitFor("the device removed", () -> host.findViewById(R.id.vg_no_data_device).getVisibility() == View.VISIBLE);
        assertNull(GvDatabaseManager.getInstance().getGeoDeviceDataById(device.bean.getId()));
        // The delete also removed this phone's token from the server.
        assertFalse(device.server.getPushTokens().contains(token));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void editsTheAddressOfAMovedDeviceFromItsCard() throws Exception {
        GeoDeviceBean moved = device.bean;
        // Stores the device with a port one above the server's, so the first sync fails and the
        // card shows the failed icon.
        moved.setPort(device.server.getPort() + 1);
        GvDatabaseManager.getInstance().modifyGeoDevice(moved);
        // A second server with the same account and password. Pointing the form at it must be
        // refused with g_fail_not_match.
        otherDevice = FaceDeviceStandIn.start(0, StandInDevice.ACCOUNT, StandInDevice.PASSWORD);
        openPage();
        StandInDevice.waitFor("the failed sync shown", () -> card() != null && iconOf(card()) == R.mipmap.ico_sync_failed);
        card().findViewById(R.id.btn_modify).performClick();
        Activity modify = Robolectric.buildActivity(ModifyDeviceActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        EditText port = modify.findViewById(R.id.et_fr_server_port);
        // The form opens filled with the stored, wrong port.
        assertEquals(String.valueOf(moved.getPort()), port.getText().toString());

        port.setText(String.valueOf(otherDevice.getPort()));
        AddFRServerActivityTest.clickAction(modify, R.id.action_done);
        String notMatch = modify.getString(R.string.g_fail_not_match);
        StandInDevice.waitFor("the refusal", () -> notMatch.equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the stored port is still the wrong one.
        assertEquals(moved.getPort(), GvDatabaseManager.getInstance().getGeoDeviceDataById(moved.getId()).getPort());

        port.setText(String.valueOf(device.server.getPort()));
        AddFRServerActivityTest.clickAction(modify, R.id.action_done);
        // The activity finishes only after a successful save, so isFinishing marks the end of the
        // save.
        StandInDevice.waitFor("the device saved", modify::isFinishing);
        assertEquals(device.server.getPort(), GvDatabaseManager.getInstance().getGeoDeviceDataById(moved.getId()).getPort());
    }

    @Test
    public void theEditFormStopsItsSpinnerOnAnEmptyFieldAndMarksAPortTooLong() throws Exception {
        openPage();
        StandInDevice.waitFor("the device card", () -> card() != null);
        card().findViewById(R.id.btn_modify).performClick();
        Activity modify = Robolectric.buildActivity(ModifyDeviceActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View spinner = modify.findViewById(R.id.vg_progress_bar);
        EditText account = modify.findViewById(R.id.et_account_column);
        // An empty account is rejected at once, and the spinner stays hidden.
        account.setText("");
        AddFRServerActivityTest.clickAction(modify, R.id.action_done);
        assertEquals(View.GONE, spinner.getVisibility());

        account.setText(StandInDevice.ACCOUNT);
        EditText port = modify.findViewById(R.id.et_fr_server_port);
        // Eleven digits are more than any port and more than an int holds. The field therefore
        // gets error_invalid_port, and the stored port stays unchanged.
        port.setText("99999999999");
        AddFRServerActivityTest.clickAction(modify, R.id.action_done);
        assertEquals(modify.getString(R.string.error_invalid_port), port.getError().toString());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(device.server.getPort(), GvDatabaseManager.getInstance().getGeoDeviceDataById(device.bean.getId()).getPort());
    }

    @Test
    public void aSlaveIsLabelledAndItsCardShowsTheSlaveNotice() throws Exception {
        device.stop();
        // Replaces the default device with one whose card must carry the slave label.
        device = StandInDevice.startAndStore(2);
        openPage();
        String label = host.getString(R.string.device_list_slave_label);
        StandInDevice.waitFor("the slave label", () -> card() != null
                && label.equals(((TextView) card().findViewById(R.id.tv_master_label)).getText().toString()));
        card().findViewById(R.id.vg_container_percent_relative_layout).performClick();
        // A slave card starts no activity; it shows a dialog instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        // android.R.id.message is the dialog's message view.
        TextView notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(host.getString(R.string.dialog_msg_slave_is_hide_please_trans_to_master), notice.getText().toString());
    }

    @Test
    public void theCardOpensTheDeviceFunctionsAndItsWebPage() throws Exception {
        openPage();
        StandInDevice.waitFor("the device synced", () -> card() != null
                && card().findViewById(R.id.vg_sync_constraintLayout).getVisibility() == View.GONE);
        card().findViewById(R.id.vg_container_percent_relative_layout).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DeviceFunctionActivity.class.getName(), intent.getComponent().getClassName());

        Activity functions = Robolectric.buildActivity(DeviceFunctionActivity.class, intent).setup().get();
        String url = "http://127.0.0.1:" + device.server.getPort();
        // The dashboard and analysis tiles must both open WebViewActivity on the device's base
        // address.
        for (int tile : new int[] {R.id.vg_dashboard_container, R.id.vg_analysis_container}) {
            functions.findViewById(tile).performClick();
            Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(functions).getNextStartedActivity()).setup().get();
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        assertOpens(functions, R.id.vg_live_event_container, LiveEventResultListActivity.class);
        assertOpens(functions, R.id.vg_face_management_container, DeviceFaceManagementActivity.class);
        assertOpens(functions, R.id.vg_query_container, QueryEventSettingActivity.class);
    }

    /**
     * Clicks a tile and checks the class of the activity it started. Reading the intent consumes
     * it, so each check sees only its own intent.
     */
    private static void assertOpens(Activity activity, int tile, Class<?> screen) {
        activity.findViewById(tile).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private Fragment page() {
        // The page currently in MainActivity's fragment container.
        return ((MainActivity) host).getSupportFragmentManager().findFragmentById(R.id.vg_main_fragment_container);
    }

    /** Picks a page in the drawer as a person would. */
    private void choose(int item) {
        NavigationView drawer = host.findViewById(R.id.navigation_view);
        // performIdentifierAction returns true only when the item was handled, so an unknown item
        // fails here.
        assertTrue(drawer.getMenu().performIdentifierAction(item, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The toolbar shows these of MainActivity's actions and hides the others. */
    private void assertActions(Integer... shown) {
        Menu menu = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[] {R.id.action_add, R.id.add_local_person_item, R.id.upload_local_person_item}) {
            // Each of the three actions must be visible exactly when it appears in shown. The
            // Integer[] varargs let contains compare the boxed ids.
            assertEquals(Arrays.asList(shown).contains(id), menu.findItem(id).isVisible());
        }
    }

    private View card() {
        // Returns null until the adapter has laid out a row, which is why the wait lambdas check
        // it before use.
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static int iconOf(View card) {
        // The shadow records which resource the drawable was made from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) card.findViewById(R.id.iv_gv_device_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Pulls the list down as a finger would. Robolectric draws no frames, so the spinner's animation,
     * whose end calls the page's refresh listener, never ends by itself: its end is played here.
     */
    private static void swipeDown(SwipeRefreshLayout layout) throws Exception {
        // Every event uses the same time; only the y position changes.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Touches down at y 10, moves in steps of 20 from 30 to 390, and lifts at 400, which is
        // far enough to start a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 400; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 400, 0));
        // The gesture must have started the refresh; if it did not, the drag was too short.
        assertTrue(layout.isRefreshing());
        // mListener is SwipeRefreshLayout's private field that holds the page's listener. It is
        // read by reflection, so the call fails if the library renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
