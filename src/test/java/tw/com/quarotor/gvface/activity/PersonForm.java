package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.camera.CameraFaceTrackerActivity;

/** Drives the person form (UploadLocalPersonResultDetailActivity and the screens made from it). */
final class PersonForm {
    private PersonForm() {
    }

    /**
     * Adds a photo with the camera button: the camera screen opens, writes filesDir/pictures0.jpg
     * as CameraFaceTrackerActivity does and closes, and the form picks the file up as it shows again.
     */
    static void takePhoto(ActivityController<? extends Activity> controller, int rgb) throws IOException {
        Activity form = controller.get();
        form.findViewById(R.id.iv_add_face_camera).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(CameraFaceTrackerActivity.class.getName(), camera.getComponent().getClassName());
        Files.write(new File(form.getFilesDir(), "pictures0.jpg").toPath(), StandInDevice.jpeg(400, 400, rgb));
        controller.pause().stop().restart().resume();
    }

    static void setText(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** The group spinner, found by place: the form gives it the group id as its view id. */
    static Spinner groupSpinner(Activity form) {
        View name = form.findViewById(R.id.et_face_name);
        ViewGroup parent = (ViewGroup) name.getParent();
        return (Spinner) parent.getChildAt(parent.indexOfChild(name) + 1);
    }

    static void save(Activity form) {
        AddFRServerActivityTest.clickAction(form, R.id.save_item);
    }

    /** Waits for the dialog the save ends with and gives its message. */
    static String awaitDialogMessage(Dialog before) {
        StandInDevice.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString().trim();
    }
}
