package com.ralleria.facegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.database.model.UserInfo;
import com.ralleria.facegate.fragments.user_list.DeviceUserListFragment;
import com.ralleria.facegate.service.manager.ConnectionRequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;

/** The device's users: list with thumbnails, name search, group filter, refresh, delete. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
    private FaceDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        FaceGateHost.reset();
        device = FaceDeviceStandIn.start(0, FaceGateHost.ACCOUNT, FaceGateHost.PASSWORD);
        // Both users are registered before login, so they are already on the device when the page
        // first asks for its list.
        register(device, "u-alice", "Alice", "1", StandInDevice.jpeg(64, 64, 0xff0000));
        register(device, "u-bob", "Bob", "0", StandInDevice.jpeg(64, 64, 0x00ff00));
        FaceGateHost.login(device);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** Enrolls a user on the device as another phone would; its note "dept" is empty. */
    static void register(FaceDeviceStandIn device, String uuid, String name, String advGroup, byte[] jpeg) throws Exception {
        // note2 holds one object whose dept is empty; the first test checks that this empty value
        // comes back unchanged from the app's toJSON.
        JSONObject info = new JSONObject().put("name", name).put("organization", "R&D").put("adv_group", advGroup)
                .put("note2", new JSONArray().put(new JSONObject().put("dept", "")));
        JSONObject user = new JSONObject().put("command", "register_user").put("UUID", uuid).put("info", info)
                .put("pictures", new JSONArray().put(Base64.encodeToString(jpeg, Base64.NO_WRAP)));
        DeviceInfo at = new DeviceInfo("127.0.0.1:" + device.getPort(), FaceGateHost.ACCOUNT, FaceGateHost.PASSWORD);
        // Sends the raw register_user command through the app's
        // ConnectionRequestManager.directConnect, not through any screen. The reply must parse as
        // JSON with status SUCCESS, or the setup fails right here.
        assertEquals("SUCCESS", new JSONObject(ConnectionRequestManager.getInstance().directConnect(user.toString(), at)).getString("status"));
    }

    @Test
    public void listSearchFilterRefreshAndDeleteTheDeviceUsers() throws Exception {
        // The list_where extra set to "device" selects the device's list rather than the phone's.
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("list_where", "device")).setup().get();
        ListView list = activity.findViewById(R.id.lv_device_user_list);
        // The wait needs the count and also a bitmap on both rows, so the asserts below never see
        // a row whose thumbnail has not yet arrived.
        StandInDevice.waitFor("the users with thumbnails", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && !((UserInfo) list.getAdapter().getItem(0)).isBitmapEmpty() && !((UserInfo) list.getAdapter().getItem(1)).isBitmapEmpty());
        // Row 0 is expected to be Alice, ahead of Bob.
        UserInfo alice = (UserInfo) list.getAdapter().getItem(0);
        assertEquals("Alice", alice.getName());
        // The adv_group "1" that setUp registered is expected to show as "white".
        assertEquals("white", alice.getGroup());
        // An empty note goes back to the device empty.
        assertEquals("", alice.toJSON().getJSONObject("info").getJSONArray("note2").getJSONObject(0).getString("dept"));

        EditText search = activity.findViewById(R.id.et_device_search_text);
        // "BO" still matches "Bob", so the search is expected to ignore case. names() reads the
        // adapter at once, without waiting, so the filter has to apply synchronously.
        search.setText("BO");
        assertEquals("Bob", names(list.getAdapter()));
        // Clearing the text brings both rows back before the group filter is tried.
        search.setText("");

        activity.findViewById(R.id.iv_filter).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // ALL, normal, white, black
        // Position 2 is white, so only Alice, registered with adv_group "1", is left.
        assertEquals("Alice", names(list.getAdapter()));
        activity.findViewById(R.id.iv_filter).performClick();
        // Position 0, ALL, removes the filter so that Carol can appear after the refresh.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);

        // Someone enrolls Carol meanwhile; a pull refreshes the list.
        register(device, "u-carol", "Carol", "2", StandInDevice.jpeg(64, 64, 0x0000ff));
        // The device page is the fragment tagged "remote". Its list is the child fragment tagged
        // "UserList", whose onRefresh is called directly, as a pull on the list would.
        Fragment page = activity.getFragmentManager().findFragmentByTag("remote");
        DeviceUserListFragment users = (DeviceUserListFragment) page.getChildFragmentManager().findFragmentByTag("UserList");
        users.onRefresh();
        // Carol, registered behind the app's back, must appear after the two earlier users.
        StandInDevice.waitFor("Carol", () -> "Alice,Bob,Carol".equals(names(list.getAdapter())));

        // Edit mode: select Bob and delete him on the device.
        activity.findViewById(R.id.tv_device_title_text_edit).performClick();
        // In edit mode, a click on position 1 selects Bob rather than opening him.
        list.performItemClick(null, 1, 1);
        // With Bob selected, this button asks for the delete, and the positive button of the
        // dialog it opens confirms it.
        activity.findViewById(R.id.ibtn_device_add_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success is the info_delete_complete message shown in an AlertDialog.
        StandInDevice.waitFor("the result", () -> isShowingMessage(activity.getString(R.string.info_delete_complete)));
        // The result dialog is closed before the last wait, which then checks that the list
        // reloads without Bob.
        ShadowDialog.getLatestDialog().dismiss();
        StandInDevice.waitFor("the list without Bob", () -> "Alice,Carol".equals(names(list.getAdapter())));
    }

    @Test
    public void thePhoneButtonSwapsThePagesAndAnOfflineReturnLeavesNoWaitingDialog() {
        // The controller is kept so the test can drive the page's lifecycle step by step.
        ActivityController<UserListActivity> page = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("list_where", "device")).setup();
        Fragment shown = page.get().getFragmentManager().findFragmentByTag("remote");
        page.pause().resume(); // a dialog took the focus for a moment
        // The same fragment instance must still be in place, not a rebuilt one.
        assertSame(shown, page.get().getFragmentManager().findFragmentByTag("remote"));

        page.get().findViewById(R.id.ibtn_to_phone_list).performClick();
        ShadowLooper.idleMainLooper();
        // After the swap the frame holds exactly one child, and the device list view is gone from
        // the hierarchy.
        assertEquals(1, ((ViewGroup) page.get().findViewById(R.id.user_list_frame)).getChildCount());
        assertNull(page.get().findViewById(R.id.lv_device_user_list));

        // Disconnect on the phone list, leave the app and come back to the device page.
        page.get().findViewById(R.id.tv_phone_device_connection_status).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // A full leave and return (pause, stop, restart, resume) after disconnecting on the phone
        // list.
        page.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        // On return the device page is shown again, and the newest dialog, if a waiting dialog was
        // opened, must not still be showing.
        assertNotNull(page.get().findViewById(R.id.lv_device_user_list));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * True only when the newest dialog is an AlertDialog, is showing, and its message view holds
     * exactly this text. contentEquals compares against the CharSequence without turning it into a
     * String.
     */
    static boolean isShowingMessage(String message) {
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
            return false;
        }
        android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text != null && message.contentEquals(text.getText());
    }

    /**
     * Joins the names in adapter order with commas, for example "Alice,Bob". A null or empty
     * adapter gives "".
     */
    static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((UserInfo) adapter.getItem(i)).getName());
        }
        return names.toString();
    }
}
