package tw.com.quarotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.android.bean.UpnpSearchResultBean;
import tw.com.quarotor.devicestandin.FaceDeviceStandIn;

/**
 * The LAN search, pointed at the device stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyGeoUtilityLibTest {
    private FaceDeviceStandIn device;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The copy is kept because the Looper recycles the Message once handleMessage returns,
            // so its fields can't be read afterwards.
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    @Before
    public void setUp() throws IOException {
        device = FaceDeviceStandIn.start(0, "admin", "admin");
        System.setProperty("mygeoutility.search.target", "127.0.0.1:" + device.getPort());
        // The handler is registered on the singleton before any search starts, so no message is
        // missed.
        MyGeoUtilityLib.getInstance().addToHandlerList(handler);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the shared singleton from posting into this test's list later.
        MyGeoUtilityLib.getInstance().removeFromHandlerList(handler);
        System.clearProperty("mygeoutility.search.target");
        device.stop();
    }

    @Test
    public void searchFindsTheDeviceOnceAndEndsByItself() throws Exception {
        int localPort;
        // Binding port 0 and closing the socket yields a free local port for the search to use.
        try (DatagramSocket free = new DatagramSocket(0)) {
            localPort = free.getLocalPort();
        }
        long searchId = MyGeoUtilityLib.getInstance().startSearch("127.0.0.1", localPort, "", "", 1);
        assertTrue(searchId > 0);

        long deadline = System.currentTimeMillis() + 5000;
        // Main-looper messages are only delivered when the looper is idled, so the loop sleeps and
        // idles until the last message is an end (what 2) or 5 seconds pass.
        while ((messages.isEmpty() || messages.get(messages.size() - 1).what != 2) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly two messages means the device was reported once and the search ended once.
        assertEquals(2, messages.size());
        assertEquals(1, messages.get(0).what);
        assertEquals(searchId, messages.get(0).getData().getLong("searchId"));
        UpnpSearchResultBean found = (UpnpSearchResultBean) messages.get(0).getData().getSerializable("upnpSearchResultBean");
        assertEquals("127.0.0.1", found.getIp());
        assertEquals(String.valueOf(device.getPort()), found.getWebPort());
        assertEquals("615", found.getModelID());
        assertEquals(2, messages.get(1).what);
        assertEquals(searchId, messages.get(1).getData().getLong("searchId"));

        // Stopping an ended search (as the login screen's timer does) posts no second end.
        MyGeoUtilityLib.getInstance().stopSearch(searchId);
        // An unknown id such as -1 must post nothing either.
        MyGeoUtilityLib.getInstance().stopSearch(-1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.size());
    }
}
