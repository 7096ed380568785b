package tw.com.quarotor.gvface.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.gms.vision.face.Face;

/**
 * Graphic that checks whether the tracked face lies within the detection zone of the associated
 * graphic overlay view and reports the result through a callback.
 */
public class CameraFaceGraphic extends GraphicOverlay.Graphic {
    private static final String TAG = CameraFaceGraphic.class.getSimpleName();

    private static final int ANGLE_X = 20; //靠近鏡頭X軸旋轉角度限制
    private static final int ANGLE_Y = 18; //靠近鏡頭Y軸旋轉角度限制
    private static final int ANGLE_Z = 18; //靠近鏡頭Z軸旋轉角度限制

    private static final float picWidth = 540; //從SurfaceViewLayout上取下來的原本的width
    private static final float picHeight = 840; //從SurfaceViewLayout上取下來的原本的height

    private static final int DETECT_ZONE_LEFT = 115;
    private static final int DETECT_ZONE_TOP = 270;
    private static final int DETECT_ZONE_RIGHT = 425;
    private static final int DETECT_ZONE_BTN = 575;
    /**
     * Static, so every instance shares it. Each draw resets it to false before checking, so it
     * only reflects the most recent draw.
     */
    public static boolean isStatusOK = false;
    public FaceGraphicCallback mCallback;
    private Paint circleLayerPaint;
    private int mTutorialColor;

    private volatile Face mFace;
    private int mFaceId;

    public interface FaceGraphicCallback {
        void matchFace(boolean isMatched);
    }

    protected CameraFaceGraphic(GraphicOverlay overlay) {
        super(overlay);

        circleLayerPaint = new Paint();
        mTutorialColor = Color.parseColor("#cc000000");
    }

    public void setOnFaceGraphicCallback(FaceGraphicCallback callback) {
        mCallback = callback;
    }

    public void setId(int id) {
        mFaceId = id;
    }

    /**
     * Updates the face instance from the detection of the most recent frame. Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    public void updateFace(Face face) {
        // Frames that arrive while takePicture is false keep the previous face and trigger no
        // redraw.
        if (!isTakingPicture()) {
            return;
        }
        mFace = face;
        postInvalidate();
    }

    /**
     * Whether the camera screen showing this graphic is taking pictures.
     */
    protected boolean isTakingPicture() {
        return CameraFaceTrackerActivity.takePicture;
    }

    /**
     * Checks whether the face fits inside the detection zone and reports the result to the callback.
     */
    @Override
    public void draw(Canvas canvas) {
        // The volatile field is read once so the whole check uses one face, even if updateFace
        // swaps it during the draw.
        Face face = mFace;
        isStatusOK = false;
        if (!isTakingPicture() || face == null) {
            // The callback fires on every draw, including this early exit with false, so mCallback
            // must be set before the overlay first draws.
            mCallback.matchFace(isStatusOK);
            return;
        }

        //找到和SurfaceViewLayout比例一致的檢測範圍
        float rate = Math.max((float) canvas.getWidth() / picWidth, (float) canvas.getHeight() / picHeight);
        // Scale the 540x840 layout until it covers the canvas, then trim half the overflow from
        // each side. Example: a 1080x1920 canvas gives rate = max(2.0, 2.2857) = 2.2857, w = 154,
        // h = 0, and the zone's left edge becomes (int)(262.86 - 77) = 185.
        int w = (int) (picWidth * rate - canvas.getWidth());
        int h = (int) (picHeight * rate - canvas.getHeight());
        int left = (int) (DETECT_ZONE_LEFT * rate - (w / 2));
        int right = (int) (DETECT_ZONE_RIGHT * rate - (w / 2));
        int top = (int) (DETECT_ZONE_TOP * rate - (h / 2));
        int bottom = (int) (DETECT_ZONE_BTN * rate - (h / 2));

        float faceCenterX = translateX(face.getPosition().x + face.getWidth() / 2.0f);
        float faceCenterY = translateY(face.getPosition().y + face.getHeight() / 2.0f);
        Log.d(TAG, "Face X: " + face.getPosition().x + " Face Y: " + face.getPosition().y);
        Log.d(TAG, "Face Center X: " + faceCenterX + " Face Center Y: " + faceCenterY);
        Log.d(TAG, "Face Width: " + face.getWidth() + " Face Height: " + face.getHeight());

        // The box reaches one face width and one face height out from the translated centre, so it
        // is twice the face size. The sizes are scaled to the canvas like the centre.
        float faceWidth = Math.abs(translateX(face.getWidth()) - translateX(0));
        float faceHeight = translateY(face.getHeight());
        float FaceL = faceCenterX - faceWidth;
        float FaceT = faceCenterY - faceHeight;
        float FaceR = faceCenterX + faceWidth;
        float FaceD = faceCenterY + faceHeight;

        // Zone area in canvas pixels, used as the yardstick for the face box size.
        double standard = (right - left) * (bottom - top);
        int faceArea = (int) ((FaceR - FaceL) * (FaceD - FaceT));

        // Passes only when the box lies wholly inside the zone and covers 33% to 95% of the zone's
        // area.
        if (FaceL < left || FaceT < top || FaceR > right || FaceD > bottom
                || faceArea < (int)(0.33 * standard) || faceArea > (int)(0.95 * standard)) {
            isStatusOK = false;
        } else {
            isStatusOK = true;
        }

        mCallback.matchFace(isStatusOK);
    }
}
