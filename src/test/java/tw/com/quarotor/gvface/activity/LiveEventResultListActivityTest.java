package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;

/** The live feed of a device shows the events its camera records, newest first, at most 50. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventResultListActivityTest {
    private StandInDevice device;
    /**
     * Stays null if the test fails before the screen is built, which tearDown checks for.
     */
    private ActivityController<LiveEventResultListActivity> controller;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        device.stop();
    }

    @Test
    public void recordedEventsAppearNewestFirstAndTheOldestBeyondFiftyAreDropped() throws Exception {
        // Enrolled so that events for these ids can show a name; events made with a null id show
        // the unknown label.
        device.enroll("u-ann", new UserInfoBaseParameter.InfoBean("Ann", "", "", "1", "A-1", "", 0, ""));
        device.enroll("u-bob", new UserInfoBaseParameter.InfoBean("Bob", "", "", "2", "B-1", "", 0, ""));

        DeviceFunctionActivity functions = Robolectric.buildActivity(DeviceFunctionActivity.class,
                DeviceFunctionActivity.newIntent(RuntimeEnvironment.getApplication(), device.bean.getId())).setup().get();
        functions.findViewById(R.id.vg_live_event_container).performClick();
        controller = Robolectric.buildActivity(LiveEventResultListActivity.class, shadowOf(functions).getNextStartedActivity()).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Events made before the poll starts might be missed, so the test waits up to 5000 ms for
        // the first long poll.
        assertTrue("the screen polls the device", device.server.awaitLongPoll(5000));

        byte[] snapshot = StandInDevice.jpeg(160, 120, 0x3366cc);
        device.server.makeEvent("u-ann", snapshot);
        StandInDevice.waitFor("Ann's event", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ann", rowName(list, 0));

        // Ann's event plus 49 unnamed ones plus Bob's gives 51 events; with a cap of 50 the
        // oldest, Ann's, is dropped.
        for (int i = 0; i < 49; i++) {
            device.server.makeEvent(null, snapshot);
        }
        device.server.makeEvent("u-bob", snapshot);
        StandInDevice.waitFor("Bob's event on top", () -> list.getAdapter().getItemCount() > 0 && "Bob".equals(rowName(list, 0)));
        // Exactly 50 rows remain, with Bob on top.
        assertEquals(50, list.getAdapter().getItemCount());
        // The row below Bob is the newest of the unnamed events.
        assertEquals(getString(R.string.query_event_result_unknown), rowName(list, 1));
    }

    /**
     * The name line of a row as the list shows it, scrolled to it (a batch that arrives while the
     * list is not at its top leaves the view where it was, as the screen means).
     */
    private static String rowName(RecyclerView list, int position) {
        // Scrolls and lays out the list so the holder at the position exists before reading it.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null for an unbound row, which makes a waitFor condition simply false until the
        // row appears.
        if (holder == null) {
            return null;
        }
        // The name is the second child of the row's text container.
        return ((TextView) ((ViewGroup) holder.itemView.findViewById(R.id.vg_text_content)).getChildAt(1)).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
