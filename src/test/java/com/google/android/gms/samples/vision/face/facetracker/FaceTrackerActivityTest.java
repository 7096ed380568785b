/*
 * Drives FaceTrackerActivity under Robolectric with the camera hardware and surface shadowed by
 * CameraStandIn classes. A saved shot appears as pictures<N>.jpg in the app's files directory,
 * numbered from 0, so the tests check those files rather than the screen. The cases are a full
 * round opened from UserSettingActivity, the camera permission refused and then granted after the
 * rationale, an EXIF-rotated picture, and an old photo sitting after an empty slot. Camera
 * permission is granted in setUp, and a test that needs it refused revokes it first.
 */
package com.google.android.gms.samples.vision.face.facetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import com.ralleria.facegate.UserSettingActivity;
import tw.com.quarotor.gvface.CameraStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;

/** Face photos in rounds of five poses for a face-gate user, with the camera played by CameraStandIn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Hardware.class, CameraStandIn.Surface.class})
public class FaceTrackerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh file per test inside the TemporaryFolder rule, which JUnit deletes after the
        // test.
        File picture = tmp.newFile("shot.jpg");
        Files.write(picture.toPath(), StandInDevice.jpeg(480, 640, 0xcc6633));
        CameraStandIn.install(picture);
        // Granted before any activity is built, so each screen in the tests starts with camera
        // access unless the test denies it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // System properties outlive a single test, so the picture path read through
        // PICTURE_PROPERTY is cleared here to keep it from reaching the next test.
        System.clearProperty(CameraStandIn.PICTURE_PROPERTY);
    }

    @Test
    public void roundOfFivePosesThenOneMoreAndBackToTheUserForm() {
        // Tapping the new-pictures icon only records the intent under Robolectric; the test takes
        // that intent and builds the camera screen from it itself.
        ActivityController<UserSettingActivity> form = Robolectric.buildActivity(UserSettingActivity.class).setup();
        form.get().findViewById(R.id.iv_take_new_pictures).performClick();
        Intent intent = shadowOf(form.get()).getNextStartedActivity();
        // The form is paused and stopped as if covered by the camera, so restart().resume() at the
        // end shows how it refreshes on return.
        form.pause().stop();
        FaceTrackerActivity camera = Robolectric.buildActivity(FaceTrackerActivity.class, intent).setup().get();

        View shutter = camera.findViewById(R.id.iv_btn_shot_camera);
        // Five presses make one round, which saves pictures0 to pictures4.
        for (int i = 0; i < 5; i++) {
            shutter.performClick();
        }
        // Idling the main looper lets the end-of-round dialog be posted and shown before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        Dialog roundDone = ShadowDialog.getLatestDialog();
        assertTrue(roundDone.isShowing());
        shutter.performClick(); // no shot while the dialog waits for an answer
        // pictures5.jpg would be the sixth shot, since the first five are numbered 0 to 4.
        assertFalse(new File(app.getFilesDir(), "pictures5.jpg").exists());

        // Choosing one more photo closes the dialog, so the next press saves a sixth shot and
        // pictures0 through pictures5 all exist.
        roundDone.findViewById(R.id.btn_dialog_continue_with_one_more_photos).performClick();
        shutter.performClick();
        for (int i = 0; i <= 5; i++) {
            assertTrue("pictures" + i, new File(app.getFilesDir(), "pictures" + i + ".jpg").exists());
        }
        // Completing finishes the camera screen; the resumed form's preview list then counts all
        // six photos.
        camera.findViewById(R.id.tv_take_picture_complete).performClick();
        assertTrue(camera.isFinishing());

        form.restart().resume();
        RecyclerView photos = form.get().findViewById(R.id.rv_preview_list_of_shot_pictures);
        assertEquals(6, photos.getAdapter().getItemCount());
    }

    @Test
    public void deniedCameraTakesNoPhotoAndTheRationaleAsksAgain() {
        // Revokes what setUp granted, so the first screen starts without the camera and its
        // shutter must save nothing.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FaceTrackerActivity first = Robolectric.buildActivity(FaceTrackerActivity.class).setup().get();
        first.findViewById(R.id.iv_btn_shot_camera).performClick();
        assertFalse(new File(app.getFilesDir(), "pictures0.jpg").exists());

        // Asked again after a denial, the screen first explains; its OK asks Android once more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<FaceTrackerActivity> second = Robolectric.buildActivity(FaceTrackerActivity.class).setup();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Granted in the shadow application too, so a later permission check agrees with the
        // GRANTED result handed to onRequestPermissionsResult by hand.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(second.get()).getLastRequestedPermission();
        second.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Pausing and resuming lets the activity act on the now granted permission before the
        // shutter is pressed.
        second.pause().resume();
        second.get().findViewById(R.id.iv_btn_shot_camera).performClick();
        assertTrue(new File(app.getFilesDir(), "pictures0.jpg").exists());
    }

    @Test
    public void upsideDownPhotoIsSaved() throws Exception {
        // Reuses the setUp file, found through the system property, and rewrites it with an EXIF
        // orientation of 180 degrees, so the save path has to cope with that rotation before
        // writing pictures0.jpg.
        File picture = new File(System.getProperty(CameraStandIn.PICTURE_PROPERTY));
        Files.write(picture.toPath(), StandInDevice.jpeg(640, 480, 0xcc6633));
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        FaceTrackerActivity camera = Robolectric.buildActivity(FaceTrackerActivity.class).setup().get();

        camera.findViewById(R.id.iv_btn_shot_camera).performClick();
        assertTrue(new File(app.getFilesDir(), "pictures0.jpg").exists());
    }

    @Test
    public void tappingAnOldPhotoAfterAnEmptySlotKeepsIt() throws Exception {
        Files.write(new File(app.getFilesDir(), "pictures1.jpg").toPath(), StandInDevice.jpeg(480, 480, 0x336699));
        // Index 1 set to true matches the pictures1.jpg written above; index 0, left false, is the
        // empty slot before it.
        boolean[] old = new boolean[20];
        old[1] = true;
        Bundle pictures = new Bundle();
        pictures.putBooleanArray("pictures", old);
        pictures.putBoolean("device", true);
        FaceTrackerActivity camera = Robolectric.buildActivity(FaceTrackerActivity.class,
                new Intent(app, FaceTrackerActivity.class).putExtra("pictures", pictures)).setup().get();
        // Lets the list be filled from the bundle before its first child is read.
        ShadowLooper.idleMainLooper();

        RecyclerView photos = camera.findViewById(R.id.lv_list_of_shot_pictures);
        // Tapping the one old photo must leave it in the list, which still counts one item.
        photos.getChildAt(0).performClick();
        assertEquals(1, photos.getAdapter().getItemCount());
        // The first shot fills the empty slot 0, and the second must step past slot 1, which is
        // taken.
        camera.findViewById(R.id.iv_btn_shot_camera).performClick();
        camera.findViewById(R.id.iv_btn_shot_camera).performClick();
        assertTrue(new File(app.getFilesDir(), "pictures2.jpg").exists()); // the second shot passes the old photo by
    }
}
