package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.database.GvRealmConfiguration;
import tw.com.quarotor.gvface.fragment.DevicesMainFragmentTest;
import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;

/** Adding a device, and filling the add form from the LAN search, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddFRServerActivityTest {
    private FaceDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        // Clears stored devices so each test starts from an empty list; the final count of 1 in
        // the first test depends on this.
        GvRealmConfiguration.deleteFRServerDeviceInfoRealm();
        // Started with port 0, and the tests always read the real port back through getPort()
        // instead of assuming one.
        device = FaceDeviceStandIn.start(0, StandInDevice.ACCOUNT, StandInDevice.PASSWORD);
    }

    @After
    public void tearDown() {
        // The LAN search test sets this property; clearing it keeps it from leaking into later
        // tests in the same JVM.
        System.clearProperty("mygeoutility.search.target");
        device.stop();
    }

    @Test
    public void addsTheDeviceOnceAndRegistersThePhone() throws Exception {
        // startApp is shared with the devices fragment test; get() yields the running MainActivity
        // whose add action opens the form.
        MainActivity main = DevicesMainFragmentTest.startApp().get();
        AddFRServerActivity activity = openAddForm(main);
        fill(activity, "127.0.0.1", String.valueOf(device.getPort()), StandInDevice.ACCOUNT, StandInDevice.PASSWORD);
        clickAction(activity, R.id.action_done);
        // The save does not finish within the click, so the test polls until the activity finishes
        // before reading the database.
        StandInDevice.waitFor("the device saved", activity::isFinishing);

        GeoDeviceBean stored = GvDatabaseManager.getInstance().getGeoDeviceDataByUuid(device.getDeviceId());
        assertEquals("127.0.0.1", stored.getIp());
        assertEquals(device.getPort(), stored.getPort());
        assertTrue(device.getPushTokens().contains(ConfigSharedPreferencesUtil.getFCMToken()));

        // The same address and port a second time must be refused, with the stored device list
        // staying at one entry.
        AddFRServerActivity again = openAddForm(main);
        fill(again, "127.0.0.1", String.valueOf(device.getPort()), StandInDevice.ACCOUNT, StandInDevice.PASSWORD);
        clickAction(again, R.id.action_done);
        String refused = again.getString(R.string.g_fail_already_in_db);
        // The refusal shows only as a toast, so the test waits for the latest toast text to match
        // the resource string.
        StandInDevice.waitFor("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals(1, GvDatabaseManager.getInstance().getGeoDeviceDataLists().size());
    }

    @Test
    public void aWrongPasswordIsToldAndNothingIsSaved() throws Exception {
        AddFRServerActivity activity = openAddForm(DevicesMainFragmentTest.startApp().get());
        fill(activity, "127.0.0.1", String.valueOf(device.getPort()), StandInDevice.ACCOUNT, "wrong");
        clickAction(activity, R.id.action_done);
        String cannotConnect = activity.getString(R.string.g_fail_can_not_connect);
        StandInDevice.waitFor("the failure toast", () -> cannotConnect.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(GvDatabaseManager.getInstance().getGeoDeviceDataByUuid(device.getDeviceId()));
    }

    @Test
    public void aPasswordWithFormCharactersIsSentAsTyped() throws Exception {
        device.stop();
        device = FaceDeviceStandIn.start(0, "ad min&x", "p&ss=1+%25");
        AddFRServerActivity activity = openAddForm(DevicesMainFragmentTest.startApp().get());
        fill(activity, "127.0.0.1", String.valueOf(device.getPort()), "ad min&x", "p&ss=1+%25");
        clickAction(activity, R.id.action_done);
        StandInDevice.waitFor("the device saved", activity::isFinishing);
        // The stored password must equal the typed one character for character, with no encoding
        // applied to it.
        assertEquals("p&ss=1+%25", GvDatabaseManager.getInstance().getGeoDeviceDataByUuid(device.getDeviceId()).getPassword());
    }

    @Test
    public void aPortTooLongForANumberIsMarked() throws Exception {
        AddFRServerActivity activity = openAddForm(DevicesMainFragmentTest.startApp().get());
        // Eleven digits exceed the int maximum of 2,147,483,647, so the port can't be parsed; the
        // form must set an error on the port field and stay open.
        fill(activity, "127.0.0.1", "99999999999", StandInDevice.ACCOUNT, StandInDevice.PASSWORD);
        clickAction(activity, R.id.action_done);
        EditText port = activity.findViewById(R.id.et_fr_server_port);
        assertEquals(activity.getString(R.string.error_invalid_port), port.getError().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theLanSearchFillsTheAddForm() throws Exception {
        System.setProperty("mygeoutility.search.target", "127.0.0.1:" + device.getPort());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The shadow Wi-Fi is switched on and given a connection with the loopback address, so the
        // search screen sees a local network.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);

        AddFRServerActivity add = openAddForm(DevicesMainFragmentTest.startApp().get());
        clickAction(add, R.id.action_upnpsearch);
        // The add form starts the search for a result; Robolectric only records that intent, so
        // the test builds the search activity from it.
        Intent searchIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        UpnpSearchActivity search = Robolectric.buildActivity(UpnpSearchActivity.class, searchIntent).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        StandInDevice.waitFor("the device found", () -> list.getChildCount() > 0);
        // Tapping the first found row picks the device, finishes the search and sets RESULT_OK.
        list.getChildAt(0).performClick();

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The result is delivered to the add form by hand, since the two separately built
        // activities aren't linked by Robolectric.
        shadowOf(add).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("127.0.0.1", ((EditText) add.findViewById(R.id.et_fr_server_ip)).getText().toString());
        assertEquals(String.valueOf(device.getPort()), ((EditText) add.findViewById(R.id.et_fr_server_port)).getText().toString());
    }

    /** The devices page's add action opens the add form. */
    private static AddFRServerActivity openAddForm(MainActivity main) {
        clickAction(main, R.id.action_add);
        // Robolectric only records the started intent, so the form is built and set up from it
        // here.
        return Robolectric.buildActivity(AddFRServerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets the IP, port, account and password fields directly, with no key events.
     */
    private static void fill(Activity activity, String ip, String port, String account, String password) {
        ((EditText) activity.findViewById(R.id.et_fr_server_ip)).setText(ip);
        ((EditText) activity.findViewById(R.id.et_fr_server_port)).setText(port);
        ((EditText) activity.findViewById(R.id.et_account_column)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password_column)).setText(password);
    }

    /** Taps a toolbar action as a person would: the toolbar's menu runs the screen's listener. */
    public static void clickAction(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Fails early if the action is hidden, since a hidden item couldn't be tapped by a person.
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        // performIdentifierAction returns true only when some listener handled the item, so an
        // unwired action fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
    }
}
