/*
 * Enrolls Ann with two notes, makes one event for her, and opens the result list for a window of
 * one minute either side of now. The test taps the first row and checks the detail screen: name,
 * group name, notes, snapshot width, and that the enroll button is hidden for a known person. With
 * storage permissions granted, it then taps the save-to-gallery button and reads MediaStore to
 * find exactly one image, checking its name, folder and decoded width. The NATIVE graphics mode
 * gives Robolectric real bitmap encoding and decoding, which the width checks need.
 */
package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;

/** A queried event opens its detail, whose snapshot is saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueryEventTypeDetailActivityTest {
    private StandInDevice device;
    /**
     * Filled as activities are built; tearDown closes each one before stopping the device.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        device.stop();
    }

    @Test
    public void aRowShowsTheEventAndItsSnapshotIsSavedToTheGallery() throws Exception {
        // Group "1" is shown on the detail screen as "white", and "A-1" and "A-2" are the two
        // notes checked there.
        device.enroll("u-ann", new UserInfoBaseParameter.InfoBean("Ann", "", "", "1", "A-1", "A-2", 0, ""));
        // Read before the event is made, so the event's time falls inside the window built from
        // it.
        long now = System.currentTimeMillis();
        device.server.makeEvent("u-ann", StandInDevice.jpeg(160, 120, 0x3366cc));

        Application app = RuntimeEnvironment.getApplication();
        // now - 60000 and now + 60000 bound the query to one minute either side of now.
        QueryEventResultListActivity.QueryFilterSetting all = new QueryEventResultListActivity.QueryFilterSetting(
                now - 60000, now + 60000, -1, -1, null, null, null, null);
        ActivityController<QueryEventResultListActivity> results = Robolectric.buildActivity(QueryEventResultListActivity.class,
                QueryEventResultListActivity.newIntent(app, device.bean.getId(), all)).setup();
        controllers.add(results);
        RecyclerView list = results.get().findViewById(R.id.recycler_view);
        // title returns null until row 0 is bound, so polling for "Ann" also waits for the row to
        // exist.
        StandInDevice.waitFor("the event", () -> "Ann".equals(QueryEventSettingActivityTest.title(list, 0)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent intent = shadowOf(results.get()).getNextStartedActivity();
        ActivityController<QueryEventTypeDetailActivity> detail = Robolectric.buildActivity(QueryEventTypeDetailActivity.class, intent).setup();
        controllers.add(detail);
        QueryEventTypeDetailActivity activity = detail.get();
        assertEquals("Ann", text(activity, R.id.tv_face_name_value));
        assertEquals("white", text(activity, R.id.tv_group_value));
        assertEquals("A-1", text(activity, R.id.tv_note_one_value));
        assertEquals("A-2", text(activity, R.id.tv_note_two_value));
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_take_new_pictures1)).getDrawable()).getBitmap();
        assertEquals(160, shown.getWidth());
        // The enroll button is hidden because Ann's group is a known one, not the unknown group.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_add_photo_to_enroll).getVisibility());

        // Grants both storage permissions up front, so that tapping the button saves the picture.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.iv_add_photo_to_library).performClick();
        // Runs the work the save queued on the main looper before MediaStore is read.
        ShadowLooper.idleMainLooper();

        // The gallery holds the snapshot in Pictures/GVFacePhoto, named after the person.
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // The projection's order sets the column indexes used below: 0 is the id, 1 the display
        // name, 2 the relative path.
        try (Cursor row = app.getContentResolver().query(images, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // Only the "Ann_" prefix is checked, so the rest of the name may vary from run to run.
            assertTrue(row.getString(1).startsWith("Ann_"));
            assertTrue(row.getString(2).startsWith("Pictures/GVFacePhoto"));
            // The row's id appended to the collection URI gives the stored image itself, which is
            // then decoded.
            try (InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                assertEquals(160, BitmapFactory.decodeStream(in).getWidth());
            }
        }
        // A dialog is showing after the save finishes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private static String text(QueryEventTypeDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
