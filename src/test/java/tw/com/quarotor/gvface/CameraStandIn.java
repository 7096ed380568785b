package tw.com.quarotor.gvface;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stands in for the phone's camera hardware, which the host (Robolectric) plays only in part:
 * Robolectric's camera opens, configures and previews, but answers the four-callback takePicture
 * that Mobile Vision's CameraSource calls with nothing, and a SurfaceView never gets its surface.
 * Here the camera hands the JPEG callback the bytes of the file that the system property
 * {@value #PICTURE_PROPERTY} names (no picture when it is unset), and a SurfaceView's surface is
 * created when it is attached to a window and destroyed when it is detached, as on a phone.
 * A run uses it with @Config(shadows = {CameraStandIn.Hardware.class, CameraStandIn.Surface.class})
 * after {@link #install(File)}.
 */
public final class CameraStandIn {
    public static final String PICTURE_PROPERTY = "camera.standin.picture";

    private CameraStandIn() {
    }

    /** The phone has a back camera (id 0) and a front camera (id 1) that take the given picture. */
    public static void install(File picture) {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        System.setProperty(PICTURE_PROPERTY, picture.getPath());
    }

    /** The camera: takes the picture named by the setting. */
    @Implements(Camera.class)
    public static class Hardware extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            String path = System.getProperty(PICTURE_PROPERTY);
            if (path == null) {
                return;
            }
            byte[] data;
            try {
                data = Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                throw new IllegalStateException("camera stand-in: cannot read " + path, e);
            }
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(data, camera);
            }
        }
    }

    /** A SurfaceView's surface follows its window, as on a phone. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        @Override
        @Implementation
        protected void onAttachedToWindow() {
            SurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }

        @Implementation
        protected void onDetachedFromWindow() {
            SurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
    }
}
