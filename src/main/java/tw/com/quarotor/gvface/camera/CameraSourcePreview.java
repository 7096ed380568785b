/*
 * Starts a Mobile Vision camera source onto a SurfaceView child once two conditions hold. First,
 * start must have been called with a non-null source (mStartRequested). Second, the surface holder
 * must have reported the surface created (mSurfaceAvailable). Whichever of start and
 * surfaceCreated comes second runs startIfReady, which starts the camera, passes the upright
 * preview size and the camera facing to the overlay, and clears the request. onMeasure and
 * onLayout stretch every child to this view's full size, so the overlay's coordinates cover the
 * same area as the preview.
 */
package tw.com.quarotor.gvface.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the camera preview on a surface, with its other children (the face overlay) on top, all
 * filling this view. The camera source starts once both start was called and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private SurfaceView mSurfaceView;
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * A null source first stops the source held so far, then is stored, so nothing will start. A
     * non-null source is stored together with its overlay and starts at once if the surface
     * already exists; otherwise it waits for surfaceCreated.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        mCameraSource = cameraSource;
        mOverlay = overlay;
        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    /**
     * Only stops the camera. The source and overlay stay referenced, and to run again, start must
     * be called with a source.
     */
    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        // The source draws into the holder's surface, which exists only between surfaceCreated and
        // surfaceDestroyed. So both the request and the surface are required.
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            if (mOverlay != null) {
                // The overlay is told the frame size as it stands on screen: portrait swaps the
                // camera's landscape width and height.
                Size size = mCameraSource.getPreviewSize();
                // For example, a 1280x720 preview gives min 720 and max 1280. In portrait the
                // overlay is told 720 wide and 1280 high; in landscape it is told 1280 by 720.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                if (isPortraitMode()) {
                    mOverlay.setCameraInfo(min, max, mCameraSource.getCameraFacing());
                } else {
                    mOverlay.setCameraInfo(max, min, mCameraSource.getCameraFacing());
                }
            }
            // The request is cleared only after a successful start. A surface created again later
            // will not restart the camera by itself, so start must be called again.
            mStartRequested = false;
        }
    }

    private boolean isPortraitMode() {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        return getContext().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // A failed start is only logged. The exception comes before mStartRequested is
                // cleared, so the request stays pending and the next surfaceCreated tries again.
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // The camera is not stopped here. Only the flag drops, so a pending start waits for
            // the next surface.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child gets an EXACTLY spec of this view's measured size. This forces the surface
        // and the overlay to the same size whatever their own layout params say.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); ++i) {
            // Every child is placed at this view's own origin, with the parent's width and height.
            // For example, bounds 0 to 1080 across give each child a width of 1080.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
