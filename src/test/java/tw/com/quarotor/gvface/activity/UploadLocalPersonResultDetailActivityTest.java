/*
 * Drives the screen for fixing one person's photos after an upload and checks what the device and
 * the phone keep afterwards. Each test starts StandInDevice and stores it, then builds Bob with
 * one photo through bob(). It then opens the detail form, either from the result list or directly
 * through its newIntent, and saves the person again. The test reads the outcome from three places:
 * the device's picture list, the person stored in GvDatabaseManager, and the form's error views,
 * dialogs and activity result.
 */
package tw.com.quarotor.gvface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.fragment.QualifiedFacePhotoAdviceFragment;
import tw.com.quarotor.gvface.fragment.UnqualifiedFacePhotoAdviceFragment;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;
import tw.com.quarotor.gvfaceapi.Constants;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;

/** Fix the photos of one uploaded person and upload that person again. */
@RunWith(RobolectricTestRunner.class)
public class UploadLocalPersonResultDetailActivityTest {
    /**
     * Started and stored in setUp and stopped in tearDown, so every test gets a fresh device and
     * the detail form can find it by the id in device.bean.
     */
    private StandInDevice device;
    /**
     * Reads back from the device what the form uploaded, for example the pictures held for
     * "p-bob".
     */
    private FaceHttpApiClient client;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = StandInDevice.startAndStore();
        client = device.client();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    /** Bob as the upload left him: on the phone with one photo, which the device gave this code. */
    private static LocalPersonBean bob(String photoBase64, Constants.RESPONSE_FACE_QUALIFIED_CODE code) {
        LocalPersonBean bob = new LocalPersonBean();
        bob.setId("p-bob");
        bob.setName("Bob");
        PhotoBean photo = new PhotoBean();
        photo.setBase64Str(photoBase64);
        bob.getPhotos().add(photo);
        // Stores Bob before the result code and FAIL_PIC_UNQUALIFIED status are set on the
        // returned bean. The screens built from that bean receive those values through their
        // intent.
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(bob);
        photo.setResultCode(code);
        bob.setUploadResultStatus(Constants.RESPONSE_RESULT_STATUS_CODE.FAIL_PIC_UNQUALIFIED);
        return bob;
    }

    @Test
    public void aRefusedPhotoIsReplacedFromTheGalleryAndThePersonUploadedAgain() throws Exception {
        // A 100x100 JPEG, marked FACE_NOT_FOUND below, stands as the photo the device refused in
        // the previous upload.
        String refused = BitmapAndBase64StringToolUtil.convertBytesToB64String(StandInDevice.jpeg(100, 100, 0x222222));
        List<LocalPersonBean> results = Collections.singletonList(bob(refused, Constants.RESPONSE_FACE_QUALIFIED_CODE.FACE_NOT_FOUND));
        // The result list is opened with Bob as its only entry, so adapter position 0 below is
        // always Bob's row.
        UploadLocalPersonResultActivity resultList = Robolectric.buildActivity(UploadLocalPersonResultActivity.class,
                UploadLocalPersonResultActivity.newIntent(app, device.bean.getId(), results)).setup().get();
        RecyclerView list = resultList.findViewById(R.id.recycler_view);
        // The RecyclerView binds no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vg_upload_face_result).performClick();

        // The click starts the detail form for a result, and the form is built from that same
        // intent, so it receives whatever the list passed on.
        UploadLocalPersonResultDetailActivity form = Robolectric.buildActivity(UploadLocalPersonResultDetailActivity.class,
                shadowOf(resultList).getNextStartedActivityForResult().intent).setup().get();
        // The form describes the refusal of Bob's FACE_NOT_FOUND photo with the
        // upload_face_photo_error_msg_8 text.
        assertTrue(PersonForm.text(form, R.id.tv_enroll_error_description).contains(form.getString(R.string.upload_face_photo_error_msg_8)));

        // the photo tips, then a photo from the gallery in place of the refused one
        form.findViewById(R.id.iv_info).performClick();
        // The info icon opens the tips screen, whose first page is expected to show
        // QualifiedFacePhotoAdviceFragment.
        FacePhotoIndicatorManagerActivity tips = Robolectric.buildActivity(FacePhotoIndicatorManagerActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertTrue(tips.getFragmentManager().findFragmentById(R.id.vg_fragment_container) instanceof QualifiedFacePhotoAdviceFragment);
        ((ViewPager) tips.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Runs the posted main-looper work, so the page change has replaced the fragment before
        // the next check.
        ShadowLooper.idleMainLooper();
        assertTrue(tips.getFragmentManager().findFragmentById(R.id.vg_fragment_container) instanceof UnqualifiedFacePhotoAdviceFragment);
        tips.findViewById(R.id.iv_cancel).performClick();
        // The cancel icon closes the tips screen and leaves the form underneath.
        assertTrue(tips.isFinishing());

        // Granted before the tap, so the tap leads straight to the ACTION_PICK intent asserted
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.iv_add_face_photo).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns an 800x600 JPEG for the picked URI. This stream can
        // be read only once.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(StandInDevice.jpeg(800, 600, 0x3366cc)));
        // Delivers the gallery's answer as onActivityResult would receive it, adding the photo as
        // a second slot next to the refused one.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Deleting the first, refused slot leaves only the gallery photo. The second slot's delete
        // button is then expected to be invisible.
        form.findViewById(R.id.iv_btn_user_photo_delete1).performClick();
        assertEquals(View.INVISIBLE, form.findViewById(R.id.iv_btn_user_photo_delete2).getVisibility());

        // The dialog shown before saving is handed to awaitDialogMessage, and the message it
        // returns is compared with the success text.
        Dialog before = ShadowDialog.getLatestDialog();
        PersonForm.save(form);
        assertEquals(form.getString(R.string.dialog_message_upload_modify_well_content), PersonForm.awaitDialogMessage(before));
        // The device holds one picture for Bob, the gallery one, and no longer the refused one.
        List<String> onDevice = client.userFaceImageApi("p-bob").getPictures();
        assertEquals(1, onDevice.size());
        // The 800x600 gallery photo arrives 500 wide, that is scaled to 500x375. Flag 0 is
        // Base64.DEFAULT.
        assertEquals(500, ImageIO.read(new ByteArrayInputStream(android.util.Base64.decode(onDevice.get(0), 0))).getWidth());
        // The stored person is compared with the device, so the phone keeps exactly the picture
        // the device accepted.
        LocalPersonBean kept = GvDatabaseManager.getInstance().getLocalPerson("p-bob");
        assertEquals(1, kept.getPhotos().size());
        assertEquals(onDevice.get(0), kept.getPhotos().get(0).getBase64Str());

        // Going up ends the form with RESULT_OK and the isUpdateLocalPersonData flag. The result
        // list reads that flag to refresh its row.
        form.onSupportNavigateUp();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("isUpdateLocalPersonData", false));
    }

    @Test
    public void aGalleryPhotoTakenSidewaysIsTurnedUpright() throws Exception {
        // This test opens the form directly through its newIntent, skipping the result list.
        LocalPersonBean bob = bob(BitmapAndBase64StringToolUtil.convertBytesToB64String(StandInDevice.jpeg(100, 100, 0x222222)),
                Constants.RESPONSE_FACE_QUALIFIED_CODE.FACE_NOT_FOUND);
        UploadLocalPersonResultDetailActivity form = Robolectric.buildActivity(UploadLocalPersonResultDetailActivity.class,
                UploadLocalPersonResultDetailActivity.newIntent(app, device.bean.getId(), bob)).setup().get();
        // The JPEG is written to a file because ExifInterface needs a path in order to save
        // attributes.
        File sideways = new File(app.getCacheDir(), "sideways.jpg");
        Files.write(sideways.toPath(), StandInDevice.jpeg(800, 600, 0x3366cc));
        ExifInterface exif = new ExifInterface(sideways.getPath());
        // ORIENTATION_ROTATE_90 marks the 800x600 image as one that must be turned a quarter to
        // stand upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The bytes are read back after saveAttributes, so they carry the orientation tag.
        byte[] picture = Files.readAllBytes(sideways.toPath());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.iv_add_face_photo).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // A supplier hands out a fresh stream on each open, so the form may read the picture more
        // than once, for example for its tags and its pixels.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        form.findViewById(R.id.iv_btn_user_photo_delete1).performClick();

        Dialog before = ShadowDialog.getLatestDialog();
        PersonForm.save(form);
        assertEquals(form.getString(R.string.dialog_message_upload_modify_well_content), PersonForm.awaitDialogMessage(before));
        // The picture the device now holds for Bob is decoded.
        BufferedImage onDevice = ImageIO.read(new ByteArrayInputStream(android.util.Base64.decode(client.userFaceImageApi("p-bob").getPictures().get(0), 0)));
        // 800x600 turned upright is 600x800, and scaled so the longer side is 500 it becomes
        // 375x500. An unrotated picture would arrive as 500x375.
        assertEquals(375, onDevice.getWidth());
        assertEquals(500, onDevice.getHeight());
    }

    @Test
    public void leavingDuringTheUploadShowsNoDialog() throws Exception {
        // a device that takes the upload and answers only once the form is gone
        try (ServerSocket slowDevice = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 lets the system pick a free loopback port, and a backlog of 1 is enough for
            // one upload. Storing the device with modifyGeoDevice makes the form connect here
            // instead of to the running device.
            device.bean.setPort(slowDevice.getLocalPort());
            GvDatabaseManager.getInstance().modifyGeoDevice(device.bean);
            // Runs the same scenario with an empty card number and with one set. No dialog may
            // appear in either case, including one left over from the first pass.
            for (String cardNumber : new String[]{"", "123-45678"}) {
                LocalPersonBean bob = bob(BitmapAndBase64StringToolUtil.convertBytesToB64String(StandInDevice.jpeg(100, 100, 0x222222)),
                        Constants.RESPONSE_FACE_QUALIFIED_CODE.INIT_PHOTO);
                bob.setWiegandNo(cardNumber);
                ActivityController<UploadLocalPersonResultDetailActivity> controller = Robolectric.buildActivity(
                        UploadLocalPersonResultDetailActivity.class, UploadLocalPersonResultDetailActivity.newIntent(app, device.bean.getId(), bob)).setup();
                PersonForm.save(controller.get());
                // accept blocks until the form has connected, so the upload is in progress before
                // the form is torn down.
                Socket upload = slowDevice.accept();
                // The form goes through pause, stop and destroy while its request is still waiting
                // for an answer.
                controller.pause().stop().destroy();
                // Closing the connection without a reply makes the pending upload fail only after
                // the form is gone.
                upload.close();
                // Gives the upload's background work time to see the closed connection and post
                // its outcome.
                Thread.sleep(1000);
                // Runs whatever the failed upload posted to the main thread before the check.
                ShadowLooper.idleMainLooper();
                // The card number is the assertion message, so a failure shows which pass produced
                // a dialog.
                assertNull(cardNumber, ShadowDialog.getLatestDialog());
            }
        }
    }

    @Test
    public void aPhotoTheDeviceRefusesIsMarkedAndNotKept() throws Exception {
        // a PNG: the phone shows it, the device takes only JPEG
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The JPEG is decoded and encoded again as PNG, so the bytes form a valid image in a
        // different format.
        ImageIO.write(ImageIO.read(new ByteArrayInputStream(StandInDevice.jpeg(100, 100, 0x993333))), "png", png);
        LocalPersonBean bob = bob(BitmapAndBase64StringToolUtil.convertBytesToB64String(png.toByteArray()),
                Constants.RESPONSE_FACE_QUALIFIED_CODE.INIT_PHOTO);
        ActivityController<UploadLocalPersonResultDetailActivity> controller = Robolectric.buildActivity(
                UploadLocalPersonResultDetailActivity.class, UploadLocalPersonResultDetailActivity.newIntent(app, device.bean.getId(), bob)).setup();
        UploadLocalPersonResultDetailActivity form = controller.get();
        // With INIT_PHOTO, Bob's photo has no result yet, so the error area starts out hidden.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.vg_enroll_error).getVisibility());
        // Adds a camera photo alongside the PNG, so the save sends two photos.
        PersonForm.takePhoto(controller, 0x3366cc);

        Dialog before = ShadowDialog.getLatestDialog();
        PersonForm.save(form);
        PersonForm.awaitDialogMessage(before);
        // After saving, the error area appears for the photo the device refused.
        assertEquals(View.VISIBLE, form.findViewById(R.id.vg_enroll_error).getVisibility());
        String errors = PersonForm.text(form, R.id.tv_enroll_error_description);
        // The description starts with an asterisk, the first-photo label, a space and the
        // upload_face_photo_error_msg_0 text.
        assertTrue(errors, errors.startsWith("*" + form.getString(R.string.upload_face_photo_error_photo_1) + " " + form.getString(R.string.upload_face_photo_error_msg_0)));
        // The first slot still shows a photo with its delete button, while the second slot's
        // button is gone.
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_btn_user_photo_delete1).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.iv_btn_user_photo_delete2).getVisibility());
        // Only the camera photo reached the device.
        List<String> onDevice = client.userFaceImageApi("p-bob").getPictures();
        assertEquals(1, onDevice.size());
        // The stored person keeps just the picture the device accepted and drops the refused PNG.
        List<PhotoBean> kept = GvDatabaseManager.getInstance().getLocalPerson("p-bob").getPhotos();
        assertEquals(1, kept.size());
        assertEquals(onDevice.get(0), kept.get(0).getBase64Str());
    }
}
