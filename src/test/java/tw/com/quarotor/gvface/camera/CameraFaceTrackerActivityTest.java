/*
 * Tests the guided face camera screen and how its saved photo reaches the person form, with camera
 * hardware and surface replaced by CameraStandIn shadows. setUp writes a 640x480 JPEG into a
 * temporary file and installs it as the picture the camera returns, and tearDown clears the system
 * property naming that file. The screen saves a shot as pictures<slot>.jpg in the app's files dir,
 * using the slot string given to newIntent. The person form reads that file when it resumes and
 * then deletes it. The tests cover the front camera, permission denial and the rationale,
 * downsampling of a large shot, and a face graphic that fills the overlay's zone.
 */
package tw.com.quarotor.gvface.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.io.File;
import java.nio.file.Files;

import tw.com.quarotor.gvface.CameraStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.activity.AddLocalPersonActivity;

/** A guided face photo for the person forms, with the phone's camera played by CameraStandIn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Hardware.class, CameraStandIn.Surface.class})
public class CameraFaceTrackerActivityTest {
    // Holds the camera picture for each test and is deleted afterwards.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Tests may overwrite this file through CameraStandIn.PICTURE_PROPERTY, as the
        // high-resolution test does.
        File picture = tmp.newFile("shot.jpg");
        Files.write(picture.toPath(), StandInDevice.jpeg(640, 480, 0x3366cc));
        CameraStandIn.install(picture);
    }

    @After
    public void tearDown() {
        System.clearProperty(CameraStandIn.PICTURE_PROPERTY);
    }

    @Test
    public void photoFromTheFrontCameraReachesThePersonForm() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<AddLocalPersonActivity> form = Robolectric.buildActivity(
                AddLocalPersonActivity.class, AddLocalPersonActivity.newIntent(app)).setup();
        // The camera button starts the camera screen. The form is then paused and stopped, as when
        // another screen covers it.
        form.get().findViewById(R.id.iv_add_face_camera).performClick();
        Intent intent = shadowOf(form.get()).getNextStartedActivity();
        form.pause().stop();
        CameraFaceTrackerActivity camera = Robolectric.buildActivity(CameraFaceTrackerActivity.class, intent).setup().get();

        camera.findViewById(R.id.iv_btn_switch_camera).performClick();
        // Switching cameras opens camera id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the front camera
        camera.findViewById(R.id.iv_btn_shot_camera).performClick();
        assertTrue(camera.isFinishing());
        // The 640x480 shot is saved as 480x640, turned to portrait.
        File saved = new File(app.getFilesDir(), "pictures0.jpg");
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());

        // Restarting the form makes it read the saved photo into slot 1 and delete the file.
        form.restart().resume();
        assertFalse(saved.exists());
        assertEquals(View.VISIBLE, form.get().findViewById(R.id.iv_btn_user_photo_delete1).getVisibility());
    }

    @Test
    public void deniedCameraTakesNoPhotoAndTheRationaleAsksAgain() {
        // CAMERA is not granted here, so setup ends with a pending permission request.
        ActivityController<CameraFaceTrackerActivity> first = Robolectric.buildActivity(
                CameraFaceTrackerActivity.class, CameraFaceTrackerActivity.newIntent(app, "0")).setup();
        answer(first, PackageManager.PERMISSION_DENIED);
        first.get().findViewById(R.id.iv_btn_shot_camera).performClick();
        first.get().findViewById(R.id.iv_btn_close_camera).performClick();
        assertTrue(first.get().isFinishing());
        // A denied camera saves nothing when the shutter is pressed.
        assertFalse(new File(app.getFilesDir(), "pictures0.jpg").exists());

        // Asked again after a denial, the screen first explains; its OK asks Android once more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<CameraFaceTrackerActivity> second = Robolectric.buildActivity(
                CameraFaceTrackerActivity.class, CameraFaceTrackerActivity.newIntent(app, "0")).setup();
        // With a rationale wanted, the screen shows this dialog before it asks Android again.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Granted before answering, so the permission checks after the answer succeed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer(second, PackageManager.PERMISSION_GRANTED);
        second.get().findViewById(R.id.iv_btn_shot_camera).performClick();
        assertTrue(new File(app.getFilesDir(), "pictures0.jpg").exists());
    }

    @Test
    public void highResolutionPhotoIsSavedDownsampledInTheSlotAsked() throws Exception {
        // Replaces the installed picture with a 1080x1920 one for this test only.
        Files.write(new File(System.getProperty(CameraStandIn.PICTURE_PROPERTY)).toPath(),
                StandInDevice.jpeg(1080, 1920, 0x3366cc));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraFaceTrackerActivity camera = Robolectric.buildActivity(CameraFaceTrackerActivity.class,
                CameraFaceTrackerActivity.newIntent(app, "2")).setup().get();

        camera.findViewById(R.id.iv_btn_shot_camera).performClick();
        // The slot passed to newIntent, "2", names the file, so slot 0's file stays absent.
        assertFalse(new File(app.getFilesDir(), "pictures0.jpg").exists());
        Bitmap photo = BitmapFactory.decodeFile(new File(app.getFilesDir(), "pictures2.jpg").getPath());
        // The saved shot is smaller than the source, and the aspect check requires width/height to
        // stay 1080/1920, for example 540x960.
        assertTrue(photo.getHeight() < 1920);
        assertEquals(1920 * photo.getWidth(), 1080 * photo.getHeight()); // not stretched to 480x640
    }

    @Test
    public void faceFillingTheZoneOnTheOverlayLetsTheShutterShoot() {
        // Registers an installed package with this name before the screen starts, so the package
        // manager reports it to the screen.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        play.applicationInfo.nonLocalizedLabel = "Google Play Store";
        shadowOf(app.getPackageManager()).installPackage(play);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraFaceTrackerActivity camera = Robolectric.buildActivity(CameraFaceTrackerActivity.class,
                CameraFaceTrackerActivity.newIntent(app, "0")).setup().get();
        GraphicOverlay overlay = camera.findViewById(R.id.go_face_overlay);

        // The face graphic as the tracker adds it: centred in the 480x640 frame and 110x98, so its
        // box, twice the face in the overlay's 320x470 pixels, fills 64% of the zone.
        CameraFaceGraphic graphic = new CameraFaceGraphic(overlay);
        // A callback is set before the graphic is drawn. It does nothing here.
        graphic.setOnFaceGraphicCallback(isMatched -> { });
        graphic.updateFace(new Face(1, new PointF(240, 320), 110, 98, 0, 0, 0,
                new Landmark[0], new Contour[0], 1, 1, 1, 1));
        overlay.add(graphic);
        // Drawing the overlay into an off-screen bitmap runs the graphic's draw against the
        // overlay's size.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));

        camera.findViewById(R.id.iv_btn_shot_camera).performClick();
        // With the face filling the zone, the shutter saves slot 0's photo.
        assertTrue(new File(app.getFilesDir(), "pictures0.jpg").exists());
    }

    /** Android answers the screen's last permission request; the screen resumes after its dialog. */
    private void answer(ActivityController<CameraFaceTrackerActivity> controller, int result) {
        // Runs the posted work, so the screen's permission request has been recorded.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Feeds the answer as Android would deliver it, using the request's own code and
        // permission list.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        controller.pause().resume();
    }
}
