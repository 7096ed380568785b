package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;

/** The faces on a device, with thumbnails, name search and deleting the selected ones. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFaceManagementActivityTest {
    /**
     * Started fresh in every setUp and stopped in tearDown.
     */
    private StandInDevice device;
    private FaceHttpApiClient client;
    /**
     * Kept so tearDown can pause, stop and destroy the screen, and so one test can stop and
     * restart it.
     */
    private ActivityController<DeviceFaceManagementActivity> controller;
    /**
     * Rows appear only after layout, which row() forces before each lookup.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
        client = device.client();
        // Each face gets a plain picture of its own colour, letting tests tell thumbnails apart;
        // registration order gives rows Ann, Bob, Anna.
        register("u-ann", "Ann", 0xcc3333);
        register("u-bob", "Bob", 0x33cc33);
        register("u-anna", "Anna", 0x3333cc);
        controller = Robolectric.buildActivity(DeviceFaceManagementActivity.class,
                DeviceFaceManagementActivity.newIntent(RuntimeEnvironment.getApplication(), device.bean.getId())).setup();
        list = controller.get().findViewById(R.id.recycler_view);
        // Loading is asynchronous; all three rows must be present before any test runs.
        StandInDevice.waitFor("the device's faces", () -> list.getAdapter().getItemCount() == 3);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        device.stop();
    }

    @Test
    public void facesShowTheirFirstPictureAndTheSearchNarrowsByName() {
        // The placeholder isn't a BitmapDrawable, so a non-null thumbnail means the device's
        // picture has arrived.
        StandInDevice.waitFor("the thumbnails", () -> thumbnail(0) != null && thumbnail(1) != null && thumbnail(2) != null);
        assertTrue(showsColour(thumbnail(0), 0xcc3333));
        assertTrue(showsColour(thumbnail(1), 0x33cc33));

        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // The uppercase query still matches "Ann" and "Anna" but not "Bob", so the name search
        // ignores case.
        search.setQuery("ANN", false);
        StandInDevice.waitFor("the search", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Ann", name(0));
        assertEquals("Anna", name(1));
    }

    @Test
    public void theCheckedFacesAreRemovedFromTheDeviceAndTheListReloads() throws Exception {
        // A long press only enters selection mode; the following click checks row 0, and the next
        // click checks row 2 (Anna), leaving Bob.
        row(0).itemView.performLongClick();
        row(0).itemView.performClick();
        row(2).itemView.performClick();
        // The delete action is found through the window's decor view rather than the toolbar menu.
        View delete = controller.get().getWindow().getDecorView().findViewById(R.id.action_delete);
        delete.performClick();
        StandInDevice.waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInDevice.waitFor("the reloaded list", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Bob", name(0));
        // The device itself must have lost the faces, not just the list.
        assertEquals(1, client.faceNameListApi().getNamelist().size());
        assertEquals("u-bob", client.faceNameListApi().getNamelist().get(0).getUUID());
    }

    @Test
    public void backLeavesSelectionModeWithNoCheckLeftAndADeleteStillEnds() throws Exception {
        // Checks row 0, then back leaves selection mode; entering it again must show the checkbox
        // unchecked.
        row(0).itemView.performLongClick();
        row(0).itemView.performClick();
        pressBack();
        row(0).itemView.performLongClick();
        // The checkboxes show only once rows are rebound in selection mode, so the test waits for
        // that before reading the check state.
        StandInDevice.waitFor("the rows rebound", () -> checkBox(0).getVisibility() == View.VISIBLE);
        assertFalse(checkBox(0).isChecked());

        row(1).itemView.performClick();
        controller.get().getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        // Back is pressed while the delete is underway; the delete must still complete and remove
        // only Bob.
        pressBack();
        StandInDevice.waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInDevice.waitFor("the reloaded list", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("u-ann", "u-anna"), uuidsOnDevice());
    }

    @Test
    public void aRowCheckedBeforeItsPictureArrivesStaysChecked() {
        // The IO scheduler is replaced so background work runs only on triggerActions; the first
        // call loads the list and the second delivers pictures after row 0 is checked.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            // Stopping and starting reloads the list under the test scheduler.
            controller.stop().start();
            io.triggerActions();
            StandInDevice.waitFor("the reloaded list", () -> list.getAdapter().getItemCount() == 3);
            row(0).itemView.performLongClick();
            row(0).itemView.performClick();
            io.triggerActions();
            StandInDevice.waitFor("the thumbnail", () -> thumbnail(0) != null);
            assertTrue(checkBox(0).isChecked());
        } finally {
            // Restores the default schedulers even when an assertion fails, so later tests aren't
            // stuck on the test scheduler.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void theFaceCheckedInASearchIsTheOneDeleted() throws Exception {
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        search.setQuery("bob", false);
        // The filtered position 0 is Bob, while unfiltered position 0 is Ann.
        StandInDevice.waitFor("the search", () -> list.getAdapter().getItemCount() == 1);
        row(0).itemView.performLongClick();
        row(0).itemView.performClick();
        controller.get().getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        StandInDevice.waitFor("the result dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The device must keep Ann and Anna, so the check follows the face shown in the search and
        // not the unfiltered row at that position.
        assertEquals(Arrays.asList("u-ann", "u-anna"), uuidsOnDevice());
    }

    private void pressBack() {
        View decor = controller.get().getWindow().getDecorView();
        // Both key-down and key-up are dispatched, as a real back press sends.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private CheckBox checkBox(int position) {
        return row(position).itemView.findViewById(R.id.ch_select_delete);
    }

    private List<String> uuidsOnDevice() {
        List<String> uuids = new ArrayList<>();
        for (FaceNameListResult.NamelistBean face : client.faceNameListApi().getNamelist()) {
            uuids.add(face.getUUID());
        }
        // Sorting makes the comparison independent of the order the device returns faces in.
        Collections.sort(uuids);
        return uuids;
    }

    private void register(String uuid, String name, int rgb) throws Exception {
        // A 48 by 48 JPEG of one colour, Base64-encoded for the registration call.
        String face = Base64.getEncoder().encodeToString(StandInDevice.jpeg(48, 48, rgb));
        client.registerUserFaceApi(uuid, new UserInfoBaseParameter.InfoBean(name, "", "", "0", "", "", 0, ""), Collections.singletonList(face));
    }

    private RecyclerView.ViewHolder row(int position) {
        // Forces a 480 by 800 layout so holders exist; findViewHolderForAdapterPosition returns
        // null for rows that aren't laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    private String name(int position) {
        return ((TextView) row(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    private static boolean showsColour(Bitmap bitmap, int rgb) {
        // The centre pixel is compared with a tolerance of under 16 per channel, since JPEG is
        // lossy: for 0xcc3333 (204, 51, 51) a pixel of (198, 55, 49) still passes.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 16 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 16;
    }

    /** The row's picture once it is the device's face (the placeholder is not a plain bitmap of the face). */
    private Bitmap thumbnail(int position) {
        Drawable d = ((ImageView) row(position).itemView.findViewById(R.id.iv_icon)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
