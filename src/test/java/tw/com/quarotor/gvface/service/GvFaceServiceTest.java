/*
 * Starts with no stored FCM token and builds MainActivity. It then waits until
 * ConfigSharedPreferencesUtil holds a non-empty token and checks that it equals the token
 * FirebaseInstanceId reports.
 */
package tw.com.quarotor.gvface.service;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.activity.MainActivity;
import tw.com.quarotor.gvface.database.GvRealmConfiguration;
import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;

/** MainActivity binds GvFaceService, which gets the push token and stores it. */
@RunWith(RobolectricTestRunner.class)
public class GvFaceServiceTest {

    @Before
    public void setUp() {
        GvRealmConfiguration.deleteFRServerDeviceInfoRealm();
    }

    @Test
    public void theBoundServiceStoresThePushToken() {
        assertEquals("", ConfigSharedPreferencesUtil.getFCMToken());

        Robolectric.buildActivity(MainActivity.class).setup();

        // The stored token is checked through waitFor rather than straight after setup(), and only
        // a non-empty value ends the wait.
        StandInDevice.waitFor("the push token", () -> !ConfigSharedPreferencesUtil.getFCMToken().isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                ConfigSharedPreferencesUtil.getFCMToken());
    }
}
