package com.google.android.gms.samples.vision.face.facetracker;

import android.graphics.Canvas;

import com.google.android.gms.vision.face.Face;

import tw.com.quarotor.gvface.camera.GraphicOverlay;

/**
 * The face graphic of FaceTrackerActivity (camera.CameraFaceGraphic is the one of the other camera
 * screen): on each draw it checks whether the tracked face lies within the detection zone of the
 * overlay and reports the result through the callback.
 */
class FaceGraphic extends GraphicOverlay.Graphic {
    private static final float picWidth = 540; // layout the zone was measured on
    private static final float picHeight = 840;

    private static final int DETECT_ZONE_LEFT = 115;
    private static final int DETECT_ZONE_TOP = 270;
    private static final int DETECT_ZONE_RIGHT = 425;
    private static final int DETECT_ZONE_BTN = 575;

    /**
     * Result of the latest draw, shared by every instance.
     */
    public static boolean isStatusOK = false;
    private FaceGraphicCallback mCallback;

    private volatile Face mFace;
    private int mFaceId;

    public interface FaceGraphicCallback {
        void matchFace(boolean isMatched);
    }

    FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    public void setOnFaceGraphicCallback(FaceGraphicCallback callback) {
        mCallback = callback;
    }

    void setId(int id) {
        mFaceId = id;
    }

    /**
     * Takes the face of the latest frame while the screen shows (FaceTrackerActivity.takePicture)
     * and redraws.
     */
    void updateFace(Face face) {
        if (!FaceTrackerActivity.takePicture) {
            return;
        }
        mFace = face;
        postInvalidate();
    }

    /**
     * The face passes when a box of twice its size lies wholly inside the zone (the 540x840 layout's
     * zone scaled to cover the canvas) and covers 33% to 95% of it.
     */
    @Override
    public void draw(Canvas canvas) {
        Face face = mFace;
        isStatusOK = false;
        if (!FaceTrackerActivity.takePicture || face == null) {
            mCallback.matchFace(isStatusOK);
            return;
        }

        float rate = Math.max((float) canvas.getWidth() / picWidth, (float) canvas.getHeight() / picHeight);
        int w = (int) (picWidth * rate - canvas.getWidth());
        int h = (int) (picHeight * rate - canvas.getHeight());
        int left = (int) (DETECT_ZONE_LEFT * rate - (w / 2));
        int right = (int) (DETECT_ZONE_RIGHT * rate - (w / 2));
        int top = (int) (DETECT_ZONE_TOP * rate - (h / 2));
        int bottom = (int) (DETECT_ZONE_BTN * rate - (h / 2));

        float faceCenterX = translateX(face.getPosition().x + face.getWidth() / 2.0f);
        float faceCenterY = translateY(face.getPosition().y + face.getHeight() / 2.0f);
        float faceL = faceCenterX - face.getWidth();
        float faceT = faceCenterY - face.getHeight();
        float faceR = faceCenterX + face.getWidth();
        float faceD = faceCenterY + face.getHeight();

        double standard = (right - left) * (bottom - top);
        int faceArea = (int) ((faceR - faceL) * (faceD - faceT));
        isStatusOK = !(faceL < left || faceT < top || faceR > right || faceD > bottom
                || faceArea < (int) (0.33 * standard) || faceArea > (int) (0.95 * standard));

        mCallback.matchFace(isStatusOK);
    }
}
