package com.google.android.gms.samples.vision.face.facetracker;

import tw.com.quarotor.gvface.camera.CameraFaceGraphic;
import tw.com.quarotor.gvface.camera.GraphicOverlay;

/**
 * The face graphic of FaceTrackerActivity: camera.CameraFaceGraphic's detection-zone check, while
 * this screen takes pictures (FaceTrackerActivity.takePicture).
 */
class FaceGraphic extends CameraFaceGraphic {

    FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    @Override
    protected boolean isTakingPicture() {
        return FaceTrackerActivity.takePicture;
    }
}
