/*
 * Drives the event query from the device functions page, through QueryEventSettingActivity, to
 * QueryEventResultListActivity. setUp enrolls Ann in group "1" and Anna in group "2". Each test
 * makes events on the device, fills in dates, camera, group and name through the query helper, and
 * checks the result list. The first test expects a first page of 50 rows and the remaining 2 after
 * a pull up, while the events for another camera, another group and an unknown face stay out of
 * the results. The second test expects an empty list and the no-data view. Every controller built
 * is kept in controllers so tearDown can close it before the device stops.
 */
package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;

/** A query set on the settings screen lists the device's matching events, a pull loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class QueryEventSettingActivityTest {
    private StandInDevice device;
    /**
     * Filled by query; tearDown pauses, stops and destroys each controller in the order it was
     * built.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
        // Ann's group "1" is the one the first test filters on.
        device.enroll("u-ann", new UserInfoBaseParameter.InfoBean("Ann", "", "", "1", "", "", 0, ""));
        // Anna is in group "2", and the first test expects her event to be left out.
        device.enroll("u-anna", new UserInfoBaseParameter.InfoBean("Anna", "", "", "2", "", "", 0, ""));
    }

    @After
    public void tearDown() {
        // Activities are closed before the device stops, so none of them is still reaching a
        // stopped device.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        device.stop();
    }

    @Test
    public void filteredQueryListsFiftyAndAPullLoadsTheRest() throws Exception {
        byte[] snapshot = StandInDevice.jpeg(160, 120, 0x3366cc);
        // 52 is a full first page of 50 plus 2 rows that only the pull loads.
        for (int i = 0; i < 52; i++) {
            device.server.makeEvent("u-ann", 100, 0, snapshot);
        }
        device.server.makeEvent("u-ann", 100, 1, snapshot);   // another camera
        device.server.makeEvent("u-anna", 100, 0, snapshot);  // another group
        device.server.makeEvent(null, 0, 0, snapshot);        // an unknown face

        // Camera 1, group "white" (the device's group 1), name Ann.
        QueryEventResultListActivity results = query("Ann", 1, 2);
        RecyclerView list = results.findViewById(R.id.recycler_view);
        SwipyRefreshLayout swipy = results.findViewById(R.id.sr_swipy_refresh_layout);
        // The first answer stops at 50 rows, although 52 events match.
        StandInDevice.waitFor("the first page", () -> list.getAdapter().getItemCount() == 50);
        // The layout stays enabled while more rows remain to load; its being disabled after the
        // second page shows that everything has been loaded.
        assertTrue("more to pull", swipy.isEnabled());
        assertEquals("Ann", title(list, 0));

        // Scrolling to the last row of the first page and laying it out puts the list at its end,
        // which is where a pull up loads more.
        list.scrollToPosition(49);
        layout(list);
        pullUp(swipy);
        StandInDevice.waitFor("the second page", () -> list.getAdapter().getItemCount() == 52);
        assertFalse("all pulled in", swipy.isEnabled());
        // No toast means no error was reported while loading either page.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQueryThatMatchesNothingShowsNoData() throws Exception {
        device.server.makeEvent("u-ann", StandInDevice.jpeg(160, 120, 0x3366cc));

        // No enrolled person is named Bob, so nothing matches whatever the spinners select.
        QueryEventResultListActivity results = query("Bob", 0, 0);
        SwipyRefreshLayout swipy = results.findViewById(R.id.sr_swipy_refresh_layout);
        // An empty answer gives no item count to wait for, so the disabled pull is used as the
        // sign that the answer has arrived.
        StandInDevice.waitFor("the answer", () -> !swipy.isEnabled());
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The visibility checked is that of the no-data text's parent, which is the view the
        // screen shows or hides.
        assertEquals(View.VISIBLE, ((View) results.findViewById(R.id.tv_no_data).getParent()).getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /**
     * On the settings screen that the device's functions page opens: from yesterday to tomorrow,
     * the camera and group spinner positions and the name; Query opens the result list, built here
     * from that intent.
     */
    private QueryEventResultListActivity query(String name, int cameraPosition, int groupPosition) {
        DeviceFunctionActivity functions = Robolectric.buildActivity(DeviceFunctionActivity.class,
                DeviceFunctionActivity.newIntent(RuntimeEnvironment.getApplication(), device.bean.getId())).setup().get();
        // The click only records its intent; the settings screen is built from it on the next
        // line.
        functions.findViewById(R.id.vg_query_container).performClick();
        ActivityController<QueryEventSettingActivity> setting = Robolectric.buildActivity(QueryEventSettingActivity.class,
                shadowOf(functions).getNextStartedActivity()).setup();
        controllers.add(setting);
        QueryEventSettingActivity activity = setting.get();
        // The range runs from yesterday to tomorrow, so events made during the test fall inside
        // it.
        pickDay(activity.findViewById(R.id.et_from), -1);
        pickDay(activity.findViewById(R.id.et_to), 1);
        ((Spinner) activity.findViewById(R.id.sp_camera_index)).setSelection(cameraPosition);
        ((Spinner) activity.findViewById(R.id.sp_face_group)).setSelection(groupPosition);
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the item's action was handled, so this
        // fails if Query did nothing.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.query, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<QueryEventResultListActivity> results = Robolectric.buildActivity(QueryEventResultListActivity.class, intent).setup();
        controllers.add(results);
        return results.get();
    }

    /** Taps the field and sets its date to today plus days in the date picker, keeping the picker's time. */
    private static void pickDay(EditText field, int days) {
        // The click opens a date dialog, and confirming it opens a time dialog; the looper is run
        // after each so the next dialog is the latest one.
        field.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add carries into month and year, so -1 on the first of a month gives the last
        // day of the month before. DatePickerDialog also takes zero-based months, as Calendar
        // gives them.
        day.add(Calendar.DAY_OF_MONTH, days);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Confirms the time dialog without change, so the picker's preset time is kept.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A non-empty field shows that both picks reached it.
        assertFalse(field.getText().toString().isEmpty());
    }

    /** A pull up past the end of the list, as a finger makes it. */
    private static void pullUp(SwipyRefreshLayout swipy) throws Exception {
        // MotionEvent times are on the uptimeMillis clock, and the same down time t is given to
        // every event of the gesture.
        long t = SystemClock.uptimeMillis();
        float x = swipy.getWidth() / 2f;
        // The gesture starts 10 px above the bottom edge and moves up from there.
        float y = swipy.getHeight() - 10;
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 px, 16 ms apart, go 600 px up in total, and the up event ends there at
        // 200 ms.
        for (int i = 1; i <= 10; i++) {
            swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        swipy.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
        // Advances the looper clock by one second so the layout's spring-back animation can run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The layout calls its listener when its spinner's animation ends, which a drawn frame
        // reports to the spinner view; Robolectric draws no frames, so the end is reported here.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Invoked on the circle view, the view the layout's comment says receives the animation
        // end.
        end.invoke(swipy.getCircleView());
    }

    private static void layout(RecyclerView list) {
        // A fixed 480 by 800 size gives the list room to create holders for the rows on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The title line of a row as the list shows it. */
    static String title(RecyclerView list, int position) {
        // Lays out first, since holders exist only for rows placed within the 800 px height; for
        // any other position this returns null. It is also used by
        // QueryEventTypeDetailActivityTest.
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString();
    }
}
