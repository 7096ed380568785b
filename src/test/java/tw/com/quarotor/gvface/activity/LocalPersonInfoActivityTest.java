package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;

/** Opening a local person and saving changes, and adding one, from the drawer's register-face page. */
@RunWith(RobolectricTestRunner.class)
public class LocalPersonInfoActivityTest {
    /**
     * Started fresh in every setUp so the person can be linked to a device with a name.
     */
    private StandInDevice device;
    /**
     * Set by openRegisterFacePage; the later lookups of the list and started intents depend on it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.startAndStore();
    }

    /** The app's start, then the drawer's register-face page. */
    private void openRegisterFacePage() {
        // A fresh MainActivity on every call; the drawer action then switches it to the
        // register-face page.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_view_register_face, 0);
        // Runs the queued main-thread work so the page is in place before its views or actions are
        // used.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** The register-face page's add action opens the add screen. */
    private ActivityController<AddLocalPersonActivity> addPerson() {
        openRegisterFacePage();
        AddFRServerActivityTest.clickAction(main, R.id.add_local_person_item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Makes sure the add action opens the add screen and not some other activity.
        assertEquals(AddLocalPersonActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddLocalPersonActivity.class, intent).setup();
    }

    @Test
    public void aPersonIsOpenedAndTheChangesSaved() throws Exception {
        LocalPersonBean ann = new LocalPersonBean();
        ann.setId("p-ann");
        ann.setName("Ann");
        // Group 1 is expected to show as entry 1 of the default group array, and createdTime 1000
        // must survive the edit.
        ann.setGroupId(1);
        ann.setCreatedTime(1000);
        PhotoBean photo = new PhotoBean();
        photo.setBase64Str(BitmapAndBase64StringToolUtil.convertBytesToB64String(StandInDevice.jpeg(120, 120, 0x3366cc)));
        ann.getPhotos().add(photo);
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(ann);
        GvDatabaseManager.getInstance().updateGeoDeviceInLocalPersonRealm(new String[]{"p-ann"}, device.bean.getId());
        openRegisterFacePage();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Forces a 480 by 800 layout so the first row's holder exists and can be clicked.
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        LocalPersonInfoActivity form = Robolectric.buildActivity(LocalPersonInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Ann", PersonForm.text(form, R.id.et_face_name));
        Spinner group = PersonForm.groupSpinner(form);
        assertEquals(form.getResources().getStringArray(R.array.default_face_group)[1], group.getSelectedItem());
        assertEquals(device.bean.getDeviceInfoBean().getDeviceName(),
                ((TextView) ((ViewGroup) form.findViewById(R.id.vg_enroll_device_tags)).getChildAt(0)).getText().toString());
        // The card number field must be visible on this form.
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_wiegand_number).getVisibility());

        PersonForm.setText(form, R.id.et_face_name, "Ann Lee");
        PersonForm.setText(form, R.id.et_note_two, "visitor");
        // Selecting entry 2 must store groupId 2.
        group.setSelection(2);
        PersonForm.save(form);

        assertTrue(form.isFinishing());
        LocalPersonBean saved = GvDatabaseManager.getInstance().getLocalPerson("p-ann");
        assertEquals("Ann Lee", saved.getName());
        assertEquals("visitor", saved.getNote2());
        assertEquals(2, saved.getGroupId());
        // Fields not on the form, the creation time, photo and device link, must be kept as they
        // were.
        assertEquals(1000, saved.getCreatedTime());
        assertEquals(photo.getBase64Str(), saved.getPhotos().get(0).getBase64Str());
        assertEquals(1, saved.getGeoDevices().size());
    }

    @Test
    public void aNewPersonIsAddedWithAPhoto() throws Exception {
        ActivityController<AddLocalPersonActivity> controller = addPerson();
        AddLocalPersonActivity form = controller.get();
        PersonForm.takePhoto(controller, 0x33cc66);
        PersonForm.setText(form, R.id.et_face_name, "Cy");
        PersonForm.groupSpinner(form).setSelection(2);
        PersonForm.setText(form, R.id.et_note_one, "desk 9");
        PersonForm.setText(form, R.id.et_wiegand_number, "123-45678");
        PersonForm.save(form);

        assertTrue(form.isFinishing());
        List<LocalPersonBean> persons = GvDatabaseManager.getInstance().getLocalPersonList();
        assertEquals(1, persons.size());
        LocalPersonBean cy = persons.get(0);
        assertEquals("Cy", cy.getName());
        assertEquals(2, cy.getGroupId());
        assertEquals("desk 9", cy.getNote1());
        // The number typed as 123-45678 must be saved with type 26 and the text as typed.
        assertEquals(26, cy.getWiegandType());
        assertEquals("123-45678", cy.getWiegandNo());
        assertEquals(1, cy.getPhotos().size());
        // The stored photo must decode to a bitmap 400 pixels wide.
        assertEquals(400, BitmapAndBase64StringToolUtil.convertStringToBitmap(cy.getPhotos().get(0).getBase64Str()).getWidth());
    }

    @Test
    public void aCardNumberWithALetterIsRefused() throws Exception {
        ActivityController<AddLocalPersonActivity> controller = addPerson();
        AddLocalPersonActivity form = controller.get();
        PersonForm.takePhoto(controller, 0x33cc66);
        PersonForm.setText(form, R.id.et_face_name, "Cy");
        // A letter in the card number must make the save fail.
        PersonForm.setText(form, R.id.et_wiegand_number, "12a-45678");
        PersonForm.save(form);

        // null is passed because no dialog was showing before the save.
        assertEquals(form.getString(R.string.wiegand_num_format_error_not_complete), PersonForm.awaitDialogMessage(null));
        assertFalse(form.isFinishing());
        assertTrue(GvDatabaseManager.getInstance().getLocalPersonList().isEmpty());
    }

    @Test
    public void aPersonWithoutANameIsNotSaved() throws Exception {
        ActivityController<AddLocalPersonActivity> controller = addPerson();
        AddLocalPersonActivity form = controller.get();
        PersonForm.takePhoto(controller, 0x33cc66);
        // Saved with a photo but no name.
        PersonForm.save(form);

        assertEquals(form.getString(R.string.dialog_message_not_enter_user_name_failed), PersonForm.awaitDialogMessage(null));
        assertFalse(form.isFinishing());
        assertTrue(GvDatabaseManager.getInstance().getLocalPersonList().isEmpty());
    }
}
