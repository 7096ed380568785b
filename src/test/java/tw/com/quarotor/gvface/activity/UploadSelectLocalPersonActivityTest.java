/*
 * Drives the screen that uploads chosen local persons to a device, and the result screen that
 * shows each person's outcome. Persons are stored in GvDatabaseManager and picked by their
 * checkboxes, then the toolbar's save item uploads them to the device started in setUp. The upload
 * ends in a summary dialog and a result list whose rows open the detail form. storeAnnBobAndCid,
 * assertOnlyAnnAndBobTaken and person are package-visible static helpers, so other tests in this
 * package can set up and check the same three persons. row lays the list out before a row is
 * looked up.
 */
package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

import java.io.IOException;
import java.util.Base64;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;

/** Chosen local persons are uploaded to the device and the outcome per person is shown. */
@RunWith(RobolectricTestRunner.class)
public class UploadSelectLocalPersonActivityTest {
    /**
     * Started and stored in setUp and stopped in tearDown. Its id, passed to newIntent, tells the
     * screen which device to upload to.
     */
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void chosenPersonsAreUploadedAndTheirOutcomeOpensForFixing() throws Exception {
        // The same 48x48 JPEG serves as the valid photo for every person.
        String good = Base64.getEncoder().encodeToString(StandInDevice.jpeg(48, 48, 0x808080));
        // Valid Base64 whose bytes are no image, so the device refuses this photo.
        String notAPhoto = Base64.getEncoder().encodeToString("not a picture".getBytes());
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(person("p-ann", "Ann", good));
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(person("p-bob", "Bob", good, notAPhoto));
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(person("p-cid", "Cid", good));

        ActivityController<UploadSelectLocalPersonActivity> select = Robolectric.buildActivity(UploadSelectLocalPersonActivity.class,
                UploadSelectLocalPersonActivity.newIntent(RuntimeEnvironment.getApplication(), device.bean.getId())).setup();
        RecyclerView persons = select.get().findViewById(R.id.recycler_view);
        // Row order is not fixed, so rows are matched by name, and every row but Cid's is checked.
        for (int i = 0; i < 3; i++) {
            if (!"Cid".equals(text(row(persons, i), R.id.tv_local_person_name))) {
                row(persons, i).findViewById(R.id.ch_select_enroll).performClick();
            }
        }
        Toolbar toolbar = select.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.save_item, 0);
        // The upload runs off the main thread, so the test waits until the summary dialog exists
        // before pressing its positive button.
        StandInDevice.waitFor("the upload summary", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        FaceHttpApiClient client = device.client();
        // Only the two chosen persons, Ann and Bob, reach the device's name list.
        assertEquals(2, client.faceNameListApi().getNamelist().size());
        // Runs the posted work, so the result screen has been started before the next started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent resultIntent = shadowOf(select.get()).getNextStartedActivity();
        ActivityController<UploadLocalPersonResultActivity> result = Robolectric.buildActivity(UploadLocalPersonResultActivity.class, resultIntent).setup();
        RecyclerView outcomes = result.get().findViewById(R.id.recycler_view);
        assertEquals(2, outcomes.getAdapter().getItemCount());
        // Row order is not fixed, so Bob's row is found by its name.
        View bob = "Bob".equals(text(row(outcomes, 0), R.id.tv_local_person_name)) ? row(outcomes, 0) : row(outcomes, 1);
        assertEquals(View.VISIBLE, bob.findViewById(R.id.iv_enroll_error_icon).getVisibility());
        // The error text names photo (2), Bob's second photo, the one that is no picture.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upload_face_photo_result_msg) + "(2)", text(bob, R.id.tv_error_photo_index));

        bob.performClick();
        Intent detail = shadowOf(result.get()).getNextStartedActivity();
        assertEquals(UploadLocalPersonResultDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Models what the detail form stores after a successful fix: both photos good, each marked
        // OK, and the person marked SUCCESS. The gvfaceapi Constants is fully qualified because
        // the imported Constants is the app's own class.
        LocalPersonBean fixed = person("p-bob", "Bob", good, good);
        for (PhotoBean photo : fixed.getPhotos()) {
            photo.setResultCode(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK);
        }
        fixed.setUploadResultStatus(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_STATUS_CODE.SUCCESS);
        // The fixed outcome is written before the result arrives, because the result screen
        // refreshes Bob's row from it.
        ConfigSharedPreferencesUtil.setUploadFaceResult(fixed);
        // Delivers the detail form's answer with the flag that asks for that refresh.
        shadowOf(result.get()).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra(Constants.BUNDLE_KEY_IS_UPDATE_LOCAL_PERSON_DATA, true));
        // Bob's row is looked up again after the refresh, since the rows may be bound anew.
        View bobAgain = "Bob".equals(text(row(outcomes, 0), R.id.tv_local_person_name)) ? row(outcomes, 0) : row(outcomes, 1);
        // After the refresh, the success icon replaces the error icon.
        assertEquals(View.INVISIBLE, bobAgain.findViewById(R.id.iv_enroll_error_icon).getVisibility());
        assertEquals(View.VISIBLE, bobAgain.findViewById(R.id.iv_enroll_icon).getVisibility());
    }

    @Test
    public void onlyThePersonsTheDeviceTookAreLinkedAndCounted() throws Exception {
        // Stores Ann, Bob and Cid; here all three are chosen, including Cid with only an unusable
        // photo.
        storeAnnBobAndCid();

        UploadSelectLocalPersonActivity select = Robolectric.buildActivity(UploadSelectLocalPersonActivity.class,
                UploadSelectLocalPersonActivity.newIntent(RuntimeEnvironment.getApplication(), device.bean.getId())).setup().get();
        RecyclerView persons = select.findViewById(R.id.recycler_view);
        for (int i = 0; i < 3; i++) {
            row(persons, i).findViewById(R.id.ch_select_enroll).performClick();
        }
        ((Toolbar) select.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_item, 0);
        assertOnlyAnnAndBobTaken(select);
    }

    @Test
    public void atMostTenAreChosenAndAChosenOneCanBeLetGo() throws Exception {
        // Eleven persons, one more than the limit.
        String good = Base64.getEncoder().encodeToString(StandInDevice.jpeg(48, 48, 0x808080));
        for (int i = 0; i < 11; i++) {
            GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(person("p-" + i, "P" + i, good));
        }
        UploadSelectLocalPersonActivity select = Robolectric.buildActivity(UploadSelectLocalPersonActivity.class,
                UploadSelectLocalPersonActivity.newIntent(RuntimeEnvironment.getApplication(), device.bean.getId())).setup().get();
        RecyclerView persons = select.findViewById(R.id.recycler_view);
        // Each row is scrolled into view before row() lays the list out, so its view holder
        // exists.
        for (int i = 0; i < 10; i++) {
            persons.scrollToPosition(i);
            row(persons, i).findViewById(R.id.ch_select_enroll).performClick();
        }
        // The counter reads the start text, the count and the end text, for example start + "10" +
        // end.
        String ten = select.getString(R.string.upload_select_local_person_text_number_start) + 10 + select.getString(R.string.upload_select_local_person_text_number_end);
        assertEquals(ten, PersonForm.text(select, R.id.tv_select_local_person_number));

        persons.scrollToPosition(0);
        CheckBox first = row(persons, 0).findViewById(R.id.ch_select_enroll);
        first.performClick();
        assertFalse(first.isChecked());
        // Letting one person go lowers the count to 9, and checking the person again restores 10.
        assertEquals(ten.replace("10", "9"), PersonForm.text(select, R.id.tv_select_local_person_number));
        first.performClick();
        assertTrue(first.isChecked());

        persons.scrollToPosition(10);
        // A tap on the eleventh row's area, while ten persons are chosen, leaves it unchecked and
        // the count at 10.
        row(persons, 10).findViewById(R.id.vg_select_local_person).performClick();
        assertFalse(((CheckBox) row(persons, 10).findViewById(R.id.ch_select_enroll)).isChecked());
        assertEquals(ten, PersonForm.text(select, R.id.tv_select_local_person_number));
    }

    /** Ann with a good photo, Bob with a good one and one that is no picture, Cid with only the latter. */
    static void storeAnnBobAndCid() throws IOException {
        // Cid has only the photo that is no picture, unlike the first test, where Cid has a good
        // one.
        String good = Base64.getEncoder().encodeToString(StandInDevice.jpeg(48, 48, 0x808080));
        String notAPhoto = Base64.getEncoder().encodeToString("not a picture".getBytes());
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(person("p-ann", "Ann", good));
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(person("p-bob", "Bob", good, notAPhoto));
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(person("p-cid", "Cid", notAPhoto));
    }

    /** After uploading storeAnnBobAndCid's persons: a warning for Bob, an error for Cid, and only Ann and Bob linked. */
    static void assertOnlyAnnAndBobTaken(Activity screen) {
        // The non-breaking spaces in the summary are replaced with plain spaces, so "label 1" can
        // be matched with an ordinary space.
        String summary = PersonForm.awaitDialogMessage(null).replace('\u00a0', ' ');
        // One warning, Bob with one bad photo out of two, and one error, Cid with no usable photo.
        assertTrue(summary, summary.contains(screen.getString(R.string.dialog_message_waring_face) + " 1"));
        assertTrue(summary, summary.contains(screen.getString(R.string.dialog_message_error_face) + " 1"));
        // Each person the device took is linked to the one device, and Cid is linked to none.
        assertEquals(1, GvDatabaseManager.getInstance().getLocalPerson("p-ann").getGeoDevices().size());
        assertEquals(1, GvDatabaseManager.getInstance().getLocalPerson("p-bob").getGeoDevices().size());
        assertTrue(GvDatabaseManager.getInstance().getLocalPerson("p-cid").getGeoDevices().isEmpty());
    }

    static LocalPersonBean person(String id, String name, String... photos) {
        LocalPersonBean bean = new LocalPersonBean();
        bean.setId(id);
        bean.setName(name);
        // An empty card number is set on every person these helpers build.
        bean.setWiegandNo("");
        for (String photo : photos) {
            PhotoBean photoBean = new PhotoBean();
            photoBean.setBase64Str(photo);
            bean.getPhotos().add(photoBean);
        }
        return bean;
    }

    private static View row(RecyclerView list, int position) {
        // Measured and laid out at 480x800 on each call, so holders exist for the rows currently
        // in the window. A row outside the window has no holder, which makes the lookup fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
