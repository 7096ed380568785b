package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;

/** From the device's face list, create a new face on the device with a photo from the camera. */
@RunWith(RobolectricTestRunner.class)
public class AddNewFacePersonToServerActivityTest {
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
    public void aNewFaceIsRegisteredOnTheDevice() throws Exception {
        DeviceFaceManagementActivity faces = Robolectric.buildActivity(DeviceFaceManagementActivity.class,
                DeviceFaceManagementActivity.newIntent(RuntimeEnvironment.getApplication(), device.bean.getId())).setup().get();
        AddFRServerActivityTest.clickAction(faces, R.id.action_add);
        // The add action shows a chooser dialog; the create-new-face entry starts the new-face
        // form.
        ShadowDialog.getLatestDialog().findViewById(R.id.vg_create_new_face).performClick();
        Intent intent = shadowOf(faces).getNextStartedActivity();

        ActivityController<AddNewFacePersonToServerActivity> controller =
                Robolectric.buildActivity(AddNewFacePersonToServerActivity.class, intent).setup();
        AddNewFacePersonToServerActivity form = controller.get();
        // takePhoto needs the controller as well as the activity, and the colour makes the picture
        // a plain one of that shade.
        PersonForm.takePhoto(controller, 0x3366cc);
        PersonForm.setText(form, R.id.et_face_name, "Ann");
        PersonForm.setText(form, R.id.et_note_one, "desk 4");
        // The dialog showing before the save is passed on so the wait can tell it apart from the
        // one the save brings up.
        Dialog before = ShadowDialog.getLatestDialog();
        PersonForm.save(form);

        // The success message confirms the upload finished before the device is queried.
        assertEquals(form.getString(R.string.dialog_message_upload_modify_well_content), PersonForm.awaitDialogMessage(before));
        FaceNameListResult list = device.client().faceNameListApi();
        assertEquals(1, list.getNamelist().size());
        assertEquals("Ann", list.getNamelist().get(0).getInfo().getName());
        // The first note field is expected to reach the device as the custom-info id.
        assertEquals("desk 4", list.getNamelist().get(0).getCustom_info().getId());
        assertEquals(1, device.client().userFaceImageApi(list.getNamelist().get(0).getUUID()).getPictures().size());
        // Creating a face here must not also add a local person.
        assertTrue(GvDatabaseManager.getInstance().getLocalPersonList().isEmpty());
    }
}
