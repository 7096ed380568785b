package com.ralleria.facegate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.samples.vision.face.facetracker.FaceTrackerActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import tw.com.quarotor.gvface.CameraStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;

/**
 * Open a device user, look at a photo, pick a group or rename her, add a photo, save and upload;
 * leave and come back to a re-enrolment whose snapshot is missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Hardware.class, CameraStandIn.Surface.class})
public class UserSettingActivityTest {
    // JUnit deletes the folder, and the picture in it, after each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInFaceGate gate;

    @Before
    public void setUp() throws Exception {
        File picture = tmp.newFile("face.jpg");
        Files.write(picture.toPath(), StandInDevice.jpeg(480, 640, 0x996633));
        CameraStandIn.install(picture);
        // Granted in advance, so the camera screen can open without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        gate = StandInFaceGate.startAndLogin();
        // Alice starts with one photo on the device, so the form's preview list begins with one
        // item.
        gate.enroll("u-alice", "Alice", "1");
    }

    @After
    public void tearDown() {
        System.clearProperty(CameraStandIn.PICTURE_PROPERTY);
        gate.stop();
    }

    /** Opens Alice from the device's user list, her photo loaded from the device. */
    private ActivityController<UserSettingActivity> openAlice() {
        // The same device list UserListActivityTest opens, with list_where set to "device".
        UserListActivity users = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("list_where", "device")).setup().get();
        ListView list = users.findViewById(R.id.lv_device_user_list);
        // The names must equal "Alice" exactly, so her single row is present before it is clicked.
        StandInDevice.waitFor("Alice", () -> "Alice".equals(UserListActivityTest.names(list.getAdapter())));
        // The click only records the started intent. The form is built from that intent through
        // getNextStartedActivity.
        list.performItemClick(null, 0, 0);

        ActivityController<UserSettingActivity> form = Robolectric.buildActivity(UserSettingActivity.class,
                shadowOf(users).getNextStartedActivity()).setup();
        UserSettingActivity activity = form.get();
        RecyclerView photos = activity.findViewById(R.id.rv_preview_list_of_shot_pictures);
        // The form fetches her photo from the device, so the wait lasts until the preview list
        // holds that one item.
        StandInDevice.waitFor("her photo from the device", () -> photos.getAdapter().getItemCount() == 1);
        // adv_group "1" is expected to show as "white".
        assertEquals("white", ((TextView) activity.findViewById(R.id.tv_group)).getText().toString());
        return form;
    }

    /** Takes one new photo through the camera screen and uploads the user. */
    private static void addPhotoAndUpload(ActivityController<UserSettingActivity> form) throws Exception {
        UserSettingActivity activity = form.get();
        activity.findViewById(R.id.iv_take_new_pictures).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceTrackerActivity.class.getName(), camera.getComponent().getClassName());
        // The camera intent must carry a 20-entry boolean array with only the first entry true,
        // matching the one photo already on the form.
        boolean[] old = new boolean[20];
        old[0] = true;
        assertArrayEquals(old, camera.getBundleExtra("pictures").getBooleanArray("pictures"));
        FaceGateHost.takeOnePhoto(form, camera);
        RecyclerView photos = activity.findViewById(R.id.rv_preview_list_of_shot_pictures);
        // After the shot, the preview list holds the device photo plus the new one.
        assertEquals(2, photos.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_upload_to_device).performClick();
        // Success is the usa_user_upload_succeed message in an AlertDialog. Its positive button
        // should end the form.
        StandInDevice.waitFor("the upload result", () -> UserListActivityTest.isShowingMessage(activity.getString(R.string.usa_user_upload_succeed)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button posted before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editADeviceUserAndUploadIt() throws Exception {
        ActivityController<UserSettingActivity> form = openAlice();
        UserSettingActivity activity = form.get();
        RecyclerView photos = activity.findViewById(R.id.rv_preview_list_of_shot_pictures);

        // Enlarge the photo, and close it again.
        ShadowLooper.idleMainLooper();
        // getChildAt(0) needs a laid-out child, which the idle just above lets the RecyclerView
        // create.
        photos.getChildAt(0).performClick();
        View shown = activity.findViewById(R.id.iv_show_picture);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // A click on the enlarged picture hides it again.
        shown.performClick();
        assertEquals(View.GONE, shown.getVisibility());

        activity.findViewById(R.id.gv_group).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // normal, white, black
        assertEquals("black", ((TextView) activity.findViewById(R.id.tv_group)).getText().toString());
        addPhotoAndUpload(form);

        // Alice is the only user on the device, so she is the first entry of the namelist reply.
        JSONObject alice = new JSONObject(gate.ask("{\"command\":\"namelist\"}"))
                .getJSONArray("namelist").getJSONObject(0);
        // The "black" group picked in the form is stored on the device as adv_group "2".
        assertEquals("2", alice.getJSONObject("info").getString("adv_group"));
        JSONObject stored = new JSONObject(gate.ask("{\"command\":\"face_images\",\"UUID\":\"u-alice\"}"));
        // The device now keeps two pictures for her: the enrolled one and the new shot.
        assertEquals(2, stored.getJSONArray("pictures").length());
    }

    @Test
    public void aRenamedUserKeepsHerGroupAndHerNewPhotoReachesTheDevice() throws Exception {
        ActivityController<UserSettingActivity> form = openAlice();
        ((EditText) form.get().findViewById(R.id.et_input_name_column)).setText("Alice Lee");
        addPhotoAndUpload(form);

        JSONObject alice = new JSONObject(gate.ask("{\"command\":\"namelist\"}"))
                .getJSONArray("namelist").getJSONObject(0);
        assertEquals("Alice Lee", alice.getJSONObject("info").getString("name"));
        // Only the name was changed, so her adv_group stays "1".
        assertEquals("1", alice.getJSONObject("info").getString("adv_group"));
        JSONObject stored = new JSONObject(gate.ask("{\"command\":\"face_images\",\"UUID\":\"u-alice\"}"));
        // The new photo reaches the device even though the name changed on the same upload.
        assertEquals(2, stored.getJSONArray("pictures").length());
    }

    @Test
    public void aReEnrolmentWhoseSnapshotIsMissingCanBeLeftAndReturnedTo() {
        // The form gets a Bundle under the UUID extra, with device set and a snapshot value that
        // no stored picture backs.
        Bundle bundle = new Bundle();
        bundle.putBoolean("device", true);
        bundle.putString("snapshot", "snapshot");
        ActivityController<UserSettingActivity> form = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent().putExtra("UUID", bundle)).setup();
        // A full leave and return must not lose the form's state or crash it.
        form.pause().stop().restart().resume();
        RecyclerView photos = form.get().findViewById(R.id.rv_preview_list_of_shot_pictures);
        // After the return the preview list still holds exactly one item.
        assertEquals(1, photos.getAdapter().getItemCount());
    }
}
