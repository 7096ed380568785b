/*
 * Runs UploadLocalPersonActivity, whose steps are framework fragments in one container: choosing a
 * device first, then choosing persons. The first test stores one local person, Ann, with one
 * photo. It chooses the device, goes back, chooses the device again, ticks Ann, saves and
 * confirms. It then checks that the device holds Ann, that Ann's local record lists the device,
 * that the result activity is started with the device id, and that the upload activity finishes.
 * The second test stores three persons and checks that only those the device took are linked to
 * it. The upload field, set in each test, is what step, save and row read.
 */
package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.fragment.UploadSelectGeoDeviceFragment;
import tw.com.quarotor.gvface.fragment.UploadSelectLocalPersonFragment;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;

/** Upload local persons: choose the device, back to it, choose persons, upload, results. */
@RunWith(RobolectricTestRunner.class)
public class UploadLocalPersonActivityTest {
    private StandInDevice device;
    /**
     * Set by each test before any helper runs; the helpers step, save and row all read it.
     */
    private UploadLocalPersonActivity upload;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void theChosenPersonsGoToTheChosenDeviceAndTheResultsOpen() throws Exception {
        LocalPersonBean ann = new LocalPersonBean();
        ann.setId("p-ann");
        ann.setName("Ann");
        // Group 1 and an empty Wiegand number are the person's only details besides the photo.
        ann.setGroupId(1);
        ann.setWiegandNo("");
        PhotoBean photo = new PhotoBean();
        // The photo is stored as base64 text of the JPEG bytes made by StandInDevice.jpeg.
        photo.setBase64Str(BitmapAndBase64StringToolUtil.convertBytesToB64String(StandInDevice.jpeg(64, 64, 0x808080)));
        ann.getPhotos().add(photo);
        // Stored before the activity starts, so the person step lists Ann.
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(ann);

        upload = Robolectric.buildActivity(UploadLocalPersonActivity.class, UploadLocalPersonActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(step() instanceof UploadSelectGeoDeviceFragment);
        // Save is hidden on the device step and shown on the person step, as the next checks show.
        assertFalse(save().isVisible());
        View deviceRow = row(0);
        assertEquals(device.bean.getDeviceInfoBean().getDeviceName(), ((TextView) deviceRow.findViewById(R.id.tv_gv_device_name)).getText().toString());
        deviceRow.performClick();
        idle();
        assertTrue(step() instanceof UploadSelectLocalPersonFragment);
        assertTrue(save().isVisible());

        // On the person step, back returns to the device step instead of closing the activity.
        upload.onBackPressed();
        idle();
        assertTrue(step() instanceof UploadSelectGeoDeviceFragment);
        assertFalse(upload.isFinishing());

        row(0).performClick();
        idle();
        // Ticks the checkbox of row 0, Ann's row, which is the only person stored.
        row(0).findViewById(R.id.ch_select_enroll).performClick();
        ((Toolbar) upload.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_item, 0);
        // The summary dialog appears only after the device answers, so the test polls for it.
        StandInDevice.waitFor("the upload summary", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work started by the confirm, which includes starting the result activity.
        idle();

        FaceNameListResult onDevice = device.client().faceNameListApi();
        assertEquals(1, onDevice.getNamelist().size());
        assertEquals("Ann", onDevice.getNamelist().get(0).getInfo().getName());
        // Ann's local record now lists the device the upload went to.
        assertEquals(device.bean.getId(), GvDatabaseManager.getInstance().getLocalPerson("p-ann").getGeoDevices().get(0).getId());
        Intent results = shadowOf(upload).getNextStartedActivity();
        assertEquals(UploadLocalPersonResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(device.bean.getId(), results.getStringExtra(Constants.BUNDLE_KEY_GEO_DEVICE_REALM));
        // The activity closes itself after starting the results.
        assertTrue(upload.isFinishing());
    }

    @Test
    public void onlyThePersonsTheDeviceTookAreLinkedToIt() throws Exception {
        // Stores Ann, Bob and Cid through the other test's helper, which also checks the outcome
        // on the next step.
        UploadSelectLocalPersonActivityTest.storeAnnBobAndCid();

        upload = Robolectric.buildActivity(UploadLocalPersonActivity.class, UploadLocalPersonActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        row(0).performClick();
        idle();
        // Ticks all three rows, so anything not linked afterwards was refused by the device.
        for (int i = 0; i < 3; i++) {
            row(i).findViewById(R.id.ch_select_enroll).performClick();
        }
        ((Toolbar) upload.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_item, 0);
        UploadSelectLocalPersonActivityTest.assertOnlyAnnAndBobTaken(upload);
    }

    /** Lets the fragment change and the toolbar's menu update (the menu is redrawn on the next frame). */
    private static void idle() {
        // Runs 100 ms of main looper time, enough for the fragment change and the menu's redraw on
        // the next frame.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private android.app.Fragment step() {
        // The steps are android.app.Fragment, so the framework fragment manager is used, not the
        // support one.
        return upload.getFragmentManager().findFragmentById(R.id.vg_main_fragment_container);
    }

    private android.view.MenuItem save() {
        return ((Toolbar) upload.findViewById(R.id.toolbar)).getMenu().findItem(R.id.save_item);
    }

    private View row(int position) {
        // Uses the list of the current step. Holders exist only after measure and layout, and a
        // position not laid out returns a null holder here.
        RecyclerView list = step().getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
