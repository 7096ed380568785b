package com.ralleria.facegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.samples.vision.face.facetracker.FaceTrackerActivity;
import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.service.manager.ConnectionRequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import tw.com.quarotor.devicestandin.FaceDeviceStandIn;
import tw.com.quarotor.gvface.CameraStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;

/** Users kept on the phone: add, delete, upload the selected to the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Hardware.class, CameraStandIn.Surface.class})
public class PhoneUserListFragmentTest {
    // Holds the JPEG that the camera shadow hands back; JUnit deletes it after each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FaceDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the device starts and the login, so each test begins with empty
        // stores.
        FaceGateHost.reset();
        File picture = tmp.newFile("face.jpg");
        // A 480x640 JPEG of one colour becomes every picture the camera shadow takes.
        Files.write(picture.toPath(), StandInDevice.jpeg(480, 640, 0x3366cc));
        CameraStandIn.install(picture);
        // Robolectric grants no permissions unless asked to, so the camera permission is granted
        // up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        device = FaceDeviceStandIn.start(0, FaceGateHost.ACCOUNT, FaceGateHost.PASSWORD);
        FaceGateHost.login(device);
    }

    @After
    public void tearDown() {
        // With the property cleared, the camera shadow's takePicture returns without a picture in
        // any later test.
        System.clearProperty(CameraStandIn.PICTURE_PROPERTY);
        device.stop();
    }

    /** Add on the phone list: the user form, one photo, a name, saved to the phone. */
    private void addUser(ActivityController<UserListActivity> phoneList, String name) {
        phoneList.get().findViewById(R.id.ibtn_phone_add_or_upload_user).performClick();
        Intent add = shadowOf(phoneList.get()).getNextStartedActivity();
        // The add button starts the form with no extras, so it opens empty.
        assertNull(add.getExtras());
        // The list is paused and stopped while the form runs, and restart().resume() brings it
        // back so the saved user can show.
        phoneList.pause().stop();
        ActivityController<UserSettingActivity> form = Robolectric.buildActivity(UserSettingActivity.class, add).setup();
        form.get().findViewById(R.id.iv_take_new_pictures).performClick();
        FaceGateHost.takeOnePhoto(form, shadowOf(form.get()).getNextStartedActivity());
        ((EditText) form.get().findViewById(R.id.et_input_name_column)).setText(name);
        form.get().findViewById(R.id.btn_save_to_phone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the save posted, so the form has finished before isFinishing
        // is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(form.get().isFinishing());
        phoneList.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addDeleteAndUploadPhoneUsers() throws Exception {
        ActivityController<UserListActivity> phoneList = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("list_where", "phone")).setup();
        ShadowLooper.idleMainLooper();
        // With no users stored, the empty guide shows.
        assertEquals(View.VISIBLE, phoneList.get().findViewById(R.id.ll_phone_show_empty_guide).getVisibility());

        addUser(phoneList, "Dora");
        addUser(phoneList, "Evan");
        ListView list = phoneList.get().findViewById(R.id.lv_phone_user_list);
        assertEquals("Dora,Evan", UserListActivityTest.names(list.getAdapter()));

        // Edit: delete Evan from the phone, then upload Dora to the device.
        phoneList.get().findViewById(R.id.tv_phone_title_text_edit).performClick();
        // Position 1 is Evan, the second user added; the list reads "Dora,Evan".
        list.performItemClick(null, 1, 1);
        phoneList.get().findViewById(R.id.ibtn_phone_delete_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Dora", UserListActivityTest.names(list.getAdapter()));

        list.performItemClick(null, 0, 0);
        phoneList.get().findViewById(R.id.ibtn_phone_add_or_upload_user).performClick();
        // The upload runs in the background; waitFor idles the main looper for up to 15 seconds
        // until the completion message shows.
        StandInDevice.waitFor("the upload result", () -> UserListActivityTest.isShowingMessage(
                phoneList.get().getString(R.string.info_enroll_complete)));
        // An uploaded user leaves the phone list, so the names come back as an empty string.
        assertEquals("", UserListActivityTest.names(list.getAdapter()));

        // directConnect talks to the device without going through the list screen, to check what
        // it actually holds.
        DeviceInfo at = new DeviceInfo("127.0.0.1:" + device.getPort(), FaceGateHost.ACCOUNT, FaceGateHost.PASSWORD);
        JSONArray users = new JSONObject(ConnectionRequestManager.getInstance().directConnect("{\"command\":\"namelist\"}", at)).getJSONArray("namelist");
        assertEquals(1, users.length());
        JSONObject dora = users.getJSONObject(0);
        assertEquals("Dora", dora.getJSONObject("info").getString("name"));
        JSONObject photos = new JSONObject(ConnectionRequestManager.getInstance().directConnect(
                new JSONObject().put("command", "face_images").put("UUID", dora.getString("UUID")).toString(), at));
        // One picture, since Dora was added with a single photo.
        assertEquals(1, photos.getJSONArray("pictures").length());
    }
}
