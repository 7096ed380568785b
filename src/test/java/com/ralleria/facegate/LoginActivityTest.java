package com.ralleria.facegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import io.realm.Realm;
import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;

/** Login to a device found on the LAN, the saved-device list, and a refused login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private FaceDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        FaceGateHost.reset();
        device = FaceDeviceStandIn.start(0, FaceGateHost.ACCOUNT, FaceGateHost.PASSWORD);
        System.setProperty("mygeoutility.search.target", "127.0.0.1:" + device.getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("mygeoutility.search.target");
        device.stop();
    }

    private LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return login;
    }

    private static EditText field(LoginActivity login, int id) {
        return login.findViewById(id);
    }

    @Test
    public void scanLoginThenReopenFromTheSavedList() throws Exception {
        // The phone is on Wi-Fi at 127.0.0.1, where the search finds the stand-in.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);

        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_scan_device_ip).performClick();
        StandInDevice.waitFor("the scanned devices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView found = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("127.0.0.1:" + device.getPort(), found.getAdapter().getItem(0));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals(String.valueOf(device.getPort()), field(login, R.id.et_port_column).getText().toString());

        field(login, R.id.et_account_column).setText(FaceGateHost.ACCOUNT);
        field(login, R.id.et_password_column).setText(FaceGateHost.PASSWORD);
        login.findViewById(R.id.btn_login_button).performClick();
        StandInDevice.waitFor("the device user list", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("device", next.getStringExtra("list_where"));
        assertTrue(login.isFinishing());

        // Next time the saved device is offered, and picking it fills the login page.
        LoginActivity again = openLogin();
        ListView saved = again.findViewById(R.id.lv_device_history_list);
        assertEquals(1, saved.getAdapter().getCount());
        assertEquals("127.0.0.1:" + device.getPort(), ((DeviceInfo) saved.getAdapter().getItem(0)).getDeviceIP());
        saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("127.0.0.1", field(again, R.id.et_ip_column).getText().toString());
        assertEquals(FaceGateHost.PASSWORD, field(again, R.id.et_password_column).getText().toString());

        // Back to the list, and clear the history.
        again.findViewById(R.id.iv_pop_fragment).performClick();
        ShadowLooper.idleMainLooper();
        again.findViewById(R.id.tv_clear_device_history_list).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, saved.getAdapter().getCount());
        Realm realm = GlobalRealmManager.getDeviceInfoRealmInstance();
        assertTrue(realm.where(DeviceInfo.class).findAll().isEmpty());
        realm.close();
    }

    @Test
    public void aWrongPasswordMarksTheAccountField() {
        LoginActivity login = openLogin();
        field(login, R.id.et_ip_column).setText("127.0.0.1");
        field(login, R.id.et_port_column).setText(String.valueOf(device.getPort()));
        field(login, R.id.et_account_column).setText(FaceGateHost.ACCOUNT);
        field(login, R.id.et_password_column).setText("wrong");
        login.findViewById(R.id.btn_login_button).performClick();
        StandInDevice.waitFor("the refusal", () -> field(login, R.id.et_account_column).getError() != null);
        assertEquals(login.getString(R.string.error_auth_fail), field(login, R.id.et_account_column).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
