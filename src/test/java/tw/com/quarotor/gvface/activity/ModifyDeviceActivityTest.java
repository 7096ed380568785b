package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;

/** D4 edit a stored device's address: saved only when the device at the new address is the same one. */
@RunWith(RobolectricTestRunner.class)
public class ModifyDeviceActivityTest {
    private StandInDevice device;
    private FaceDeviceStandIn otherDevice;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
        otherDevice = FaceDeviceStandIn.start(0, StandInDevice.ACCOUNT, StandInDevice.PASSWORD);
    }

    @After
    public void tearDown() {
        otherDevice.stop();
        device.stop();
    }

    @Test
    public void theNewAddressIsSavedOnlyForTheSameDevice() {
        GeoDeviceBean moved = device.bean;
        moved.setPort(device.server.getPort() + 1);
        GvDatabaseManager.getInstance().modifyGeoDevice(moved);

        ModifyDeviceActivity activity = Robolectric.buildActivity(ModifyDeviceActivity.class,
                ModifyDeviceActivity.newIntent(RuntimeEnvironment.getApplication(), moved.getId())).setup().get();
        EditText port = activity.findViewById(R.id.et_fr_server_port);
        assertEquals(String.valueOf(moved.getPort()), port.getText().toString());

        port.setText(String.valueOf(otherDevice.getPort()));
        AddFRServerActivityTest.clickAction(activity, R.id.action_done);
        String notMatch = activity.getString(R.string.g_fail_not_match);
        StandInDevice.waitFor("the refusal", () -> notMatch.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(moved.getPort(), GvDatabaseManager.getInstance().getGeoDeviceDataById(moved.getId()).getPort());

        port.setText(String.valueOf(device.server.getPort()));
        AddFRServerActivityTest.clickAction(activity, R.id.action_done);
        StandInDevice.waitFor("the device saved", activity::isFinishing);
        assertEquals(device.server.getPort(), GvDatabaseManager.getInstance().getGeoDeviceDataById(moved.getId()).getPort());
    }
}
