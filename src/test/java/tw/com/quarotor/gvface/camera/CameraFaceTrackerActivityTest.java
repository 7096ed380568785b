package tw.com.quarotor.gvface.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import tw.com.quarotor.gvface.CameraStandIn;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Hardware.class, CameraStandIn.Surface.class})
public class CameraFaceTrackerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File picture = tmp.newFile("shot.jpg");
        Files.write(picture.toPath(), StandInDevice.jpeg(640, 480, 0x3366cc));
        CameraStandIn.install(picture);
    }

    @After
    public void tearDown() {
        System.clearProperty(CameraStandIn.PICTURE_PROPERTY);
    }

    @Test
    public void shutterSavesThePhotoForTheCallingScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraFaceTrackerActivity> controller = Robolectric.buildActivity(
                CameraFaceTrackerActivity.class, CameraFaceTrackerActivity.newIntent(app, "0")).setup();
        CameraFaceTrackerActivity activity = controller.get();

        activity.findViewById(R.id.iv_btn_shot_camera).performClick();

        File saved = new File(app.getFilesDir(), "pictures0.jpg");
        assertTrue(saved.exists());
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        assertTrue(activity.isFinishing());
    }
}
