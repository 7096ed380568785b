/*
 * Runs a camera screen that walks the user through a fixed number of face photo slots, one pose
 * per slot in repeating groups of five, and saves each capture as a square JPEG in app-private
 * storage. Live frames go through a face detector whose per-face trackers draw on an overlay and
 * switch the pose guide to a red version while the face matches. A shutter press that passes its
 * checks takes a picture, and the picture callback decodes, downsizes, rotates by EXIF, crops and
 * writes it to the first free slot. Slot flags and two parallel lists behind the thumbnail strip
 * hold the shared state, and setGuideImage recomputes the counters and the next guide after every
 * change. After a full group of five, a dialog offers to stop and open user settings or to take
 * more.
 */
package com.google.android.gms.samples.vision.face.facetracker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralleria.facegate.Constant;
import com.ralleria.facegate.UserSettingActivity;
import tw.com.quarotor.gvface.utils.BitmapUtils;
import com.ralleria.facegate.utils.adapter.CameraUserPhotoAdapter;
import com.ralleria.facegate.utils.callback.HolderClickCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import tw.com.quarotor.gvface.camera.CameraSourcePreview;
import tw.com.quarotor.gvface.camera.GraphicOverlay;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import tw.com.quarotor.gvface.R;

/**
 * Implements View.OnClickListener itself, so the on-screen buttons and the two buttons inside the
 * continue dialog all route through one onClick switch.
 */
public final class FaceTrackerActivity extends Activity
        implements View.OnClickListener {
    private static final String TAG = "FaceTrackerActivity";
    private Context context;
    /**
     * Set once in onCreate from the store check. It chooses the detector configuration and decides
     * whether a shot needs a matched face.
     */
    private boolean canDoDetect;
    private FaceDetector detector = null;

    private CameraSource mCameraSource = null;

    private CameraSource.ShutterCallback mShutterCallback = null;
    private CameraSource.PictureCallback mPictureCallback = null;

    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;
    private ImageView ivShotCamera, ivCloseCamera, ivSwitchCamera, ivCameraGuide;
    private TextView tvCompleteTakePicture;

    /**
     * One flag per slot, taken from the caller's bundle or all false. A true slot is never deleted
     * from disk or from the strip, and it is not counted in pictureTakenOfThisRound.
     */
    private boolean[] isOldPicture; // 有沒有外部進來的照片
    /**
     * One flag per slot, true while pictures<slot>.jpg is held. scanPictures seeds it from disk,
     * the picture callback claims the first false slot, and deleting a thumbnail clears it again.
     */
    private boolean[] hadTakenPicture; // 已拍攝列表
    // 20: front, left, right, hight, low;
    private int pictureCounter;
    /**
     * Guide drawable for every slot, repeating the five poses, so slot i shows pose i % 5.
     */
    private int[] resIdOfGuide;
    /**
     * Red copies of the five pose drawables, indexed by slot % 5 and shown while a tracked face
     * matches.
     */
    private Bitmap[] guideRedBmp = new Bitmap[5];
    /**
     * First free slot as last computed by setGuideImage. Trackers read it to pick the red or the
     * normal guide.
     */
    private int currentGuideIndex = 0;

    private static final int RC_HANDLE_GMS = 9001;
    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * These two form a capture gate. takeOneShot fires only while they are equal and then bumps
     * numberOfPictureToFinish. The picture callback bumps numberOfPictureLock when it is done,
     * unless it shows the continue dialog, in which case getMorePictures does it. So at most one
     * capture is pending, and none starts while the dialog is up.
     */
    private int numberOfPictureLock, numberOfPictureToFinish;
    /**
     * Guards the gate counters and the whole picture callback. It is created anew in init, so it
     * is null until init has run.
     */
    private static Object takingPictureLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture_with_facetracer);

        // Views must be looked up before the camera and init code touch them.
        findIds();

        context = getApplicationContext();
        // only can detect if there's Google Play Service
        canDoDetect = isGooglePlayInstalled();
        Log.e(TAG, "AAA_canDoDetect : " + canDoDetect);
        //check for permission, if not granted, request permission
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // With the permission already granted, the back camera source is built now. Otherwise
        // onRequestPermissionsResult builds it after the user grants access.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(CameraSource.CAMERA_FACING_BACK);
        } else {
            requestCameraPermission();
        }
        toast = new Toast(this);

        /* get old pictures info */
        Intent intent = getIntent();
        isUpdate = false;
        // A caller can pass a bundle under "pictures" holding a per-slot boolean array of existing
        // photos and an update flag under "device". Without it, every slot counts as new and
        // update mode stays off.
        if (intent.hasExtra("pictures")) {
            Bundle bundle = intent.getBundleExtra("pictures");
            isOldPicture = bundle.getBooleanArray("pictures");
            isUpdate = bundle.getBoolean("device", false);
        } else {
            isOldPicture = new boolean[Constant.MAX_PICTURE_NUMBER];
            for (int i = 0; i < Constant.MAX_PICTURE_NUMBER; i++)
                isOldPicture[i] = false;
        }
        pictureTakenOfThisRound = 0;
        Log.d(TAG, "is update : " + isUpdate);

        // init must follow the isOldPicture and isUpdate setup: it hands isOldPicture to the
        // adapter, and its scanPictures call runs setGuideImage, which reads both.
        init();
        setListeners();
    }

    /**
     * When no rationale is needed, the system prompt is shown at once. Otherwise an explanation
     * dialog comes first; its OK asks again and its Cancel closes the activity. The answer arrives
     * in onRequestPermissionsResult under RC_HANDLE_CAMERA_PERM.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(FaceTrackerActivity.this, new String[]{Manifest.permission.CAMERA},
                        RC_HANDLE_CAMERA_PERM);
            }
        };

        DialogInterface.OnClickListener onClickBackBtn = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_permission_always_failed)
                .setPositiveButton(R.string.info_ok_button, listener)
                .setNegativeButton(R.string.info_cancel_button, onClickBackBtn)
                .show();
        final Activity thisActivity = this;
        Button.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };
    }

    /**
     * Builds a fresh detector and camera source for the given facing and records that facing in
     * the static cameraFacing. It does not start the preview; startCameraSource does that. With
     * Play detection, the detector uses accurate mode with all classifications, otherwise builder
     * defaults. Every face the detector reports gets its own tracker through
     * GraphicFaceTrackerFactory. The source requests 640x480 preview at 30 fps with autofocus.
     */
    private void createCameraSource(int cameraMode) {
        cameraFacing = cameraMode;
        // A face detector is created to detect faces
        if (canDoDetect)
            detector = new FaceDetector.Builder(context)
                    .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                    .setMode(FaceDetector.ACCURATE_MODE).build();
        else
            detector = new FaceDetector.Builder(context).build();
        detector.setProcessor(new MultiProcessor.Builder<>(
                new GraphicFaceTrackerFactory()).build());
        if (!detector.isOperational()) {
            // Note: The first time that an app using face API is installed on a device, GMS will
            // download a native library to the device in order to do detection.  Usually this
            // completes before the app is run for the first time.  But if that download has not yet
            // completed, then the above call will not detect any faces.
            //
            // isOperational() can be used to check if the required native library is currently
            // available.  The detector will automatically become operational once the library
            // download completes on device.
            Log.w(TAG, "Face detector dependencies are not yet available.");
        }
        mCameraSource = new CameraSource.Builder(context, detector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(640, 480)
                .setFacing(cameraMode)
                .setRequestedFps(30.0f)
                .build();
    }

    /**
     * takePicture is true only while the activity is resumed and is cleared again in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
        takePicture = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        takePicture = false;
        // Stopping the preview frees the camera while paused. The source object is kept, restarted
        // in onResume and released only in onDestroy.
        mPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The source is null if permission was never granted or starting it failed, hence the
        // check.
        if (mCameraSource != null) {
            mCameraSource.release();
            detector = null;
        }
        // Bitmaps and their slot indices are removed in step so the parallel lists stay equal in
        // length, and each thumbnail's pixel memory is recycled.
        if (userPictures != null)
            while (!userPictures.isEmpty()) {
                userPictures.get(0).recycle();
                userPictures.remove(0);
                userPictureIndices.remove(0);
            }
    }

    @Override
    public void onClick(View view) {
        // The two dialog buttons are wired in the continue dialog's show listener, the rest in
        // setListeners. Exit opens user settings, continue closes the dialog and reopens the
        // capture gate, and close and complete both just finish.
        switch (view.getId()) {
            case R.id.btn_dialog_exit_take_photo:
                goToNewUserSetting();
                break;
            case R.id.btn_dialog_continue_with_one_more_photos:
                getMorePictures();
                break;
            case R.id.iv_btn_close_camera:
            case R.id.tv_take_picture_complete:
                leaveActivity();
                break;
            case R.id.iv_btn_shot_camera:
                takeOneShot();
                break;
            case R.id.iv_btn_switch_camera:
                changeCameraFacing();
                break;
        }
    }

    /**
     * Public static, so they are readable from other classes without an activity reference.
     * takePicture follows resume and pause, and cameraFacing holds the facing last passed to
     * createCameraSource.
     */
    public static boolean takePicture;
    public static int cameraFacing;
    /**
     * In update mode the continue dialog never pops, and the complete button appears once any new
     * picture was taken this round.
     */
    private boolean isUpdate;

    /**
     * Looks up the store package and returns true only if it is installed and its label is not
     * "Market". A missing package is caught and yields false.
     */
    private boolean isGooglePlayInstalled() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            return (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private Toast toast;

    /**
     * Reuses one Toast but inflates a fresh custom layout on each call, so the latest text
     * replaces whatever was shown before.
     */
    private void showToast(String text) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.avc_toast, null);
        toast.setView(view);
        TextView textView = view.findViewById(R.id.tv_avc_toast_text);
        textView.setText(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Removes pictures<index>.jpg from internal storage unless the slot holds an old picture; a
     * missing file is only logged. It leaves hadTakenPicture and the lists alone, and callers
     * update those.
     */
    private void deleteOnePicture(int index) {
        if (isOldPicture[index]) return;
        File dir = getFilesDir();
        File file = new File(dir, "pictures" + index + ".jpg");
        Log.d(TAG, "Delete picture " + index + " is exist : " + file.exists());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs deleteOnePicture on every slot, so all new photos are removed and old ones stay.
     */
    private void clearPictures() {
        for (int i = 0; i < Constant.MAX_PICTURE_NUMBER; i++) {
            deleteOnePicture(i);
        }
    }

    private void findIds() {
        mPreview = findViewById(R.id.preview);
        mGraphicOverlay = findViewById(R.id.go_face_overlay);
        ivCameraGuide = findViewById(R.id.iv_camera_guide);
        ivShotCamera = findViewById(R.id.iv_btn_shot_camera);
        ivCloseCamera = findViewById(R.id.iv_btn_close_camera);
        ivSwitchCamera = findViewById(R.id.iv_btn_switch_camera);
        tvCompleteTakePicture = findViewById(R.id.tv_take_picture_complete);
        rvPictureList = findViewById(R.id.lv_list_of_shot_pictures);
    }

    /**
     * Only the on-screen buttons are wired here. The dialog's buttons exist only once it shows.
     */
    private void setListeners() {
        ivShotCamera.setOnClickListener(this);
        ivCloseCamera.setOnClickListener(this);
        ivSwitchCamera.setOnClickListener(this);
        tvCompleteTakePicture.setOnClickListener(this);
    }

    private RecyclerView rvPictureList;
    private CameraUserPhotoAdapter cameraUserPhotoAdapter;
    private HolderClickCallback holderClickCallback;
    /**
     * userPictures and userPictureIndices are parallel: entry k is the thumbnail and the slot
     * number of the same photo. They are ordered by slot after scanPictures and by capture order
     * after that.
     */
    private ArrayList<Bitmap> userPictures;
    private ArrayList<Integer> userPictureIndices;

    /**
     * Computed from the first captured bitmap and then kept for the life of the activity, because
     * they are set only while cutROI_x is still 0.
     */
    private int cutROI_x; // ROI: region of interest
    private int cutROI_y; // ROI: region of interest
    private int cutROIHeight;
    private int cutROIWidth;

    private AlertDialog dialogContinue;
    /**
     * doCloseWhenPicFinish turns true when the continue dialog is shown, so the next saved picture
     * finishes the activity. haveContinueDialogPopped lets setGuideImage request the dialog only
     * once.
     */
    private boolean doCloseWhenPicFinish, haveContinueDialogPopped;
    private int pictureTakenOfThisRound; // 這一輪已拍的照片
    /**
     * Resets slot state, builds the guide resources, the thumbnail strip and the continue dialog,
     * then loads photos already on disk. Camera callbacks are created here too, so no shot can be
     * taken before init.
     */
    private void init() {
        pictureCounter = 0;
        hadTakenPicture = new boolean[Constant.MAX_PICTURE_NUMBER];
        resIdOfGuide = new int[Constant.MAX_PICTURE_NUMBER];
        haveContinueDialogPopped = false;
        doCloseWhenPicFinish = false;
        tvCompleteTakePicture.setVisibility(View.GONE);

        // Each step fills five slots, so MAX_PICTURE_NUMBER has to be a multiple of 5 or the last
        // step indexes past the array. Pose 2 reuses the left-side drawable, and setGuideImage
        // mirrors it.
        for (int i = 0; i < Constant.MAX_PICTURE_NUMBER; i+=5) {
            resIdOfGuide[i+0] = R.drawable.img_face_front_side;
            resIdOfGuide[i+1] = R.drawable.img_face_left_side;
            resIdOfGuide[i+2] = R.drawable.img_face_left_side;
            resIdOfGuide[i+3] = R.drawable.img_face_high_angle_shot;
            resIdOfGuide[i+4] = R.drawable.img_face_low_angle_shot;
        }
        // Only the first five entries are converted, one red bitmap per pose. Later groups repeat
        // the same poses, so slot % 5 picks the right one.
        for (int i = 0; i < 5; i++) {
            Drawable drawable = ContextCompat.getDrawable(context, resIdOfGuide[i]);
            Bitmap bitmap = BitmapUtils.toBitmap(drawable);
            bitmap = BitmapUtils.changeColor(bitmap, Color.parseColor("#FF0000"));
            guideRedBmp[i] = bitmap;
        }

        // The lists are created before the adapter and scanPictures use them.
        takingPictureLock = new Object();
        userPictures = new ArrayList<>();
        userPictureIndices = new ArrayList<>();
        numberOfPictureToFinish = 0;
        numberOfPictureLock = 0;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPictureList.setLayoutManager(layoutManager);
        // Deletes a tapped thumbnail unless it is old or the tap maps to no adapter position (-1).
        // The slot number is read from userPictureIndices three times before that entry is
        // removed, so its removal must stay last. setGuideImage then recomputes the counters and
        // may move the guide back to the freed slot.
        holderClickCallback = new HolderClickCallback() {
            @Override
            public void onClick(View view) {
                int index = rvPictureList.getChildAdapterPosition(view);
                if (index >= 0 && !isOldPicture[userPictureIndices.get(index)]) {
                    Log.d(TAG, "picture position " + index + " to be delete");
                    userPictures.get(index).recycle();
                    userPictures.remove(index);
                    deleteOnePicture(userPictureIndices.get(index));
                    hadTakenPicture[userPictureIndices.get(index)] = false;
                    userPictureIndices.remove(index);
                    setGuideImage();
                    cameraUserPhotoAdapter.notifyDataSetChanged();
                }
            }
        };
        cameraUserPhotoAdapter = new CameraUserPhotoAdapter(
                this, userPictures, holderClickCallback, true, isOldPicture);
        rvPictureList.setAdapter(cameraUserPhotoAdapter);

        /* 預先顯示正面 */
        ivCameraGuide.setImageResource(R.drawable.img_face_front_side);

        /* Continue with more picture dialog */
        View dialogTitle = LayoutInflater.from(this).inflate(R.layout.dialog_check_advance_photos_title, null);
        // Not cancelable, so the user must choose exit or continue.
        dialogContinue = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setCustomTitle(dialogTitle)
                .setView(R.layout.dialog_check_advance_photos)
                .create();
        // The dialog's buttons exist only once its view is inflated on show, so they are found and
        // wired here, and the window background is made transparent.
        dialogContinue.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnExit = dialogContinue.findViewById(R.id.btn_dialog_exit_take_photo);
                Button btnContinue = dialogContinue.findViewById(R.id.btn_dialog_continue_with_one_more_photos);
                btnExit.setOnClickListener(FaceTrackerActivity.this);
                btnContinue.setOnClickListener(FaceTrackerActivity.this);
                dialogContinue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        // Callbacks must exist before any shot, and scanPictures needs the adapter and lists built
        // above.
        cameraCallbackInit();
        scanPictures();
    }

    /**
     * 設定 shutter callback 與 picture callback
     */
    private void cameraCallbackInit() {
        mShutterCallback = new CameraSource.ShutterCallback() {
            @Override
            public void onShutter() {

            }
        };
        // Runs once per capture that takeOneShot started, and turns the JPEG bytes into a square
        // slot file and a strip thumbnail before reopening the capture gate or asking to continue.
        mPictureCallback = new CameraSource.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] bytes) {
                // The whole save holds the same lock takeOneShot uses, so the slot choice, list
                // updates and counter changes never interleave with a new shot request.
                synchronized (takingPictureLock) {
                    try {
                        File dir = getFilesDir();
                        if (!dir.exists()) {
                            dir.mkdirs();
                            Log.e(TAG, "create file at path:" + dir);
                        }
                        Log.d(TAG, "data length : " + bytes.length);
                        /* 取得圖片旋轉角度 */
                        int rotation = getOrientation(dir, bytes);

                        // A bounds-only decode reads the JPEG's size without allocating pixels,
                        // and that size picks the sample size below.
                        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                        bfOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bfOptions);
                        Bitmap temp = null, beforeRotate = null, b = null, out = null;
                        if (rotation == 0) {
                            // The unrotated path aims at 640 rows. For example, 1920 high gives
                            // inSampleSize 1920 / 640 = 3, which the decoder may round down to a
                            // power of two, leaving the result taller than 640. Smaller images are
                            // decoded fully and stretched to exactly 480x640.
                            if (bfOptions.outHeight > 640) {
                                Log.e(TAG, "takePicture height:" + bfOptions.outHeight + " width:" + bfOptions.outWidth);
                                bfOptions.inSampleSize = bfOptions.outHeight / 640;
                                bfOptions.inPreferredConfig = null;
                                bfOptions.inJustDecodeBounds = false;
                                b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bfOptions);
                            } else {
                                Log.e(TAG, "takePicture height:" + bfOptions.outHeight + " width:" + bfOptions.outWidth);
                                temp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                b = Bitmap.createScaledBitmap(temp, 480, 640, true);
                            }
                        } else {
                            // The rotated path samples against 480, the height before turning. For
                            // example, 1440 high gives 1440 / 480 = 3. Small images are stretched
                            // to 640x480 first, so a 90 or 270 degree turn yields 480x640
                            // portrait.
                            Matrix m = new Matrix();
                            m.postRotate(rotation);

                            if (bfOptions.outHeight > 480) {
                                Log.e(TAG, "takePicture height:" + bfOptions.outHeight + " width:" + bfOptions.outWidth);
                                bfOptions.inSampleSize = bfOptions.outHeight / 480;
                                bfOptions.inPreferredConfig = null;
                                bfOptions.inJustDecodeBounds = false;
                                beforeRotate = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bfOptions);
                            } else {
                                Log.e(TAG, "takePicture rotate out height:" + bfOptions.outHeight + " width:" + bfOptions.outWidth);
                                temp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                beforeRotate = Bitmap.createScaledBitmap(temp, 640, 480, true);
                            }
                            // Applies the EXIF rotation with filtering to give the upright bitmap
                            // b that the crop works on.
                            b = Bitmap.createBitmap(beforeRotate, 0, 0, beforeRotate.getWidth(), beforeRotate.getHeight(), m, true);
                        }

                        // Example: for a 480x640 b this gives x 60, y 640 * 0.03125 = 20 and a
                        // width and height of 360. The values are then frozen, because the check
                        // fails once x is non-zero.
                        if (cutROI_x == 0) { // initialize variables
                            cutROI_x = (int) (b.getWidth() * 0.125);
                            cutROI_y = (int) (b.getHeight() * 0.03125);
                            cutROIWidth = (int) (b.getWidth() * 0.75);
                            cutROIHeight = cutROIWidth;
                        }
                        Log.d(TAG, "cutROI_x : " + cutROI_x + " cutROI_y :" + cutROI_y
                                + " cutROIWidth, cutROIHeight:  " + cutROIWidth);

                        // Only cutROI_y shapes this crop. It keeps a square as wide as the bitmap,
                        // starting cutROI_y pixels down. For 480x640 that is 480x480 from row 20;
                        // a bitmap not that high gives a square as high as the rest below the row.
                        int side = Math.min(b.getWidth(), b.getHeight() - cutROI_y);
                        out = Bitmap.createBitmap(b, 0, cutROI_y, side, side);
                        // Quality 100 is used for the saved file. The in-memory out bitmap is what
                        // the strip displays.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        out.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] imageBytes = baos.toByteArray();
                        int i;
                        // Claims the lowest free slot and marks it taken right away, so a delete
                        // or scan afterwards sees the slot as used.
                        for (i = 0; i < Constant.MAX_PICTURE_NUMBER; i++) {
                            if (!hadTakenPicture[i]) {
                                hadTakenPicture[i] = true;
                                break;
                            }
                        }
                        // no free slot left, fall back to the first one
                        if (i >= Constant.MAX_PICTURE_NUMBER)
                            i = 0;

                        // Slot files are named pictures<slot>.jpg, the same names scanPictures and
                        // deleteOnePicture use, and the slot's existing file is overwritten.
                        File file = new File(dir, "pictures" + i + ".jpg");
                        Log.d(TAG, "SAVE picture : " + i + " path :" + file.getPath());
                        file.createNewFile();
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(imageBytes);
                            fos.flush();
                        }

                        // Adding to both lists together keeps them parallel before the adapter is
                        // told to redraw.
                        userPictures.add(out);
                        userPictureIndices.add(i);
                        cameraUserPhotoAdapter.notifyDataSetChanged();

                        Log.d(TAG, "cutSized (width, height)" + out.getWidth() + " , "+ out.getHeight());
                        // Only the intermediate bitmaps are freed here. out stays alive as a strip
                        // thumbnail.
                        if (beforeRotate != null && !beforeRotate.isRecycled()) beforeRotate.recycle();
                        if (temp != null && !temp.isRecycled()) temp.recycle();

                        // This flag was set when the continue dialog was shown, so after the user
                        // chose to continue, this picture ends the session. finish() does not
                        // return early, so the code below still runs.
                        if (doCloseWhenPicFinish)
                            leaveActivity();
                        // If setGuideImage reports that a group of five just completed and slots
                        // remain, the dialog is shown and the gate stays closed until
                        // getMorePictures. Otherwise the gate reopens for the next shot. Example:
                        // with slots 0-4 filled, the first free slot is 5, so this is true once.
                        if (setGuideImage() && pictureCounter < Constant.MAX_PICTURE_NUMBER) {
                            Log.d(TAG, "show by take picture");
                            doCloseWhenPicFinish = true;
                            dialogContinue.show();
                        } else
                            numberOfPictureLock++;
                    } catch (IOException e) {
                        // On a save failure the gate is still reopened, so shooting is not
                        // blocked.
                        Log.e(TAG, "error :" + e);
                        e.printStackTrace();
                        numberOfPictureLock++;
                    }
                }
            }
        };
    }

    /**
     * Rebuilds slot state and the strip from the pictures<slot>.jpg files in internal storage, so
     * photos left from an earlier session, old or new, show as taken. Slots are scanned in
     * ascending order, so the lists start out sorted by slot.
     */
    private void scanPictures() {
        File dir = getFilesDir();
        File file;
        dir.exists();

        for (int i = 0; i < Constant.MAX_PICTURE_NUMBER; i++) {
            file = new File(dir, "pictures" + i + ".jpg");
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                userPictures.add(bitmap);
                userPictureIndices.add(i);
                hadTakenPicture[i] = true;
            } else {
                hadTakenPicture[i] = false;
            }
        }
        cameraUserPhotoAdapter.notifyDataSetChanged();

        // Picks the first guide. If a full group of five is already on disk, this call uses up the
        // single dialog request without showing anything, because its return value is ignored
        // here.
        setGuideImage();
    }

    /**
     * Recomputes pictureCounter (all taken slots) and pictureTakenOfThisRound (taken and not old)
     * from hadTakenPicture, and points the guide at the first free slot. Returns true only on the
     * first call where that slot starts a new group (5, 10, and so on), and never in update mode.
     * With every slot full, the guide and currentGuideIndex keep their last values.
     */
    private boolean setGuideImage() {
        boolean isNeedToPopDiaLog = false, firstNull = true;

        pictureCounter = 0;
        pictureTakenOfThisRound = 0;
        for (int i = 0; i < Constant.MAX_PICTURE_NUMBER; i++) {
            if (!hadTakenPicture[i]) {
                if (firstNull) {
                    currentGuideIndex = i;
                    ivCameraGuide.setImageResource(resIdOfGuide[i]);
                    Log.d(TAG, "resIdOfGuide index: " + i);

                    // Pose within the group. Pose 2 shows the left-side drawable mirrored
                    // horizontally, and every other pose is shown unmirrored.
                    int index = i % 5;
                    if (index == 2)
                        ivCameraGuide.setScaleX(-1);
                    else
                        ivCameraGuide.setScaleX(1);

                    // Slot 0 is excluded, so an empty session never counts as a finished group.
                    if (i > 0 && index == 0) // 0: front side
                        isNeedToPopDiaLog = true;
                    firstNull = false;
                }
            } else {
                pictureCounter++;
                if (!isOldPicture[i])
                    pictureTakenOfThisRound++;
            }
        }
        // Scrolls the strip to its last item, which assumes one thumbnail per taken slot.
        if (pictureCounter > 0)
            rvPictureList.smoothScrollToPosition(pictureCounter - 1);

        // The complete button shows whenever a full group is done, but only the first such call
        // reports true.
        if (isNeedToPopDiaLog) {
            tvCompleteTakePicture.setVisibility(View.VISIBLE);
            if (!haveContinueDialogPopped) {
                haveContinueDialogPopped = true;
            } else {
                isNeedToPopDiaLog = false;
            }
        }
        if (isUpdate) {
            isNeedToPopDiaLog = false;
            if (pictureTakenOfThisRound > 0)
                tvCompleteTakePicture.setVisibility(View.VISIBLE);
        }
        return isNeedToPopDiaLog;
    }

    private void leaveActivity() {
        finish();
    }

    /**
     * Dismisses the dialog before leaving. startActivityIfNeeded with -1 asks for no result, and
     * this activity then finishes.
     */
    private void goToNewUserSetting() {
        if (dialogContinue.isShowing())
            dialogContinue.dismiss();
        startActivityIfNeeded(new Intent(this, UserSettingActivity.class), -1);
        finish();
    }

    /**
     * Reopens the capture gate the picture callback left closed when it showed the dialog.
     * doCloseWhenPicFinish stays set, so the next photo ends the activity.
     */
    private void getMorePictures() {
        numberOfPictureLock++;
        tvCompleteTakePicture.setVisibility(View.VISIBLE);
        dialogContinue.dismiss();
    }

    /**
     * Switches back to front and anything else to back, and with no current source it builds a
     * back-facing one. The old source is released and the preview stopped before the new source is
     * built and started.
     */
    private void changeCameraFacing() {
        Log.d(TAG, "changeCameraFacing");
        int cameraMode = CameraSource.CAMERA_FACING_BACK;
        if (mCameraSource != null) {
            if (mCameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK) {
                // 把鏡頭方向轉成前鏡頭
                cameraMode = CameraSource.CAMERA_FACING_FRONT;
            }
            // 將現在的相機釋放
            mCameraSource.release();
            mCameraSource = null;
            mPreview.stop();
            detector = null;
        }
        createCameraSource(cameraMode);
        startCameraSource();
    }

    /**
     * Checks in order that a face is OK when detection is available, that a slot is free, and that
     * no capture is pending. Only then it bumps numberOfPictureToFinish and requests a picture,
     * whose result arrives in mPictureCallback. A press while a capture is pending or the dialog
     * is up does nothing.
     */
    private void takeOneShot() {
        if (canDoDetect && !FaceGraphic.isStatusOK) {
            showToast(getString(R.string.info_fail_face_not_found));
        } else if (pictureCounter >= Constant.MAX_PICTURE_NUMBER) {
            showToast(getString(R.string.info_delete_photo_to_take_new));
        } else {
            synchronized (takingPictureLock) {
                if (numberOfPictureToFinish == numberOfPictureLock && mCameraSource != null) {
                    /* 檢查攝相機正在拍攝圖片 */
                    numberOfPictureToFinish++;
                    mCameraSource.takePicture(mShutterCallback, mPictureCallback);
                }
            }
        }
    }

    /**
     * Rotation information for the output image.
     */
    private int getOrientation(File filesDir, byte[] data) {
        // Writes the JPEG to a probe file for the current facing only if that file does not exist
        // yet, then reads the EXIF orientation from it, so the first capture per facing fixes the
        // rotation used later. Any exception, including one from reading the facing, leaves 0.
        int rotate = 0;
        try {
            File rotFile;
            if (mCameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK)
                rotFile = new File(filesDir, "ROT_front.jpg");
            else
                rotFile = new File(filesDir, "ROT_back.jpg");
            /* 取得圖片旋轉角度 */
            if (!rotFile.exists()) {
                rotFile.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(rotFile)) {
                    fos.write(data);
                    fos.flush();
                }
            }
            rotate = getCameraPhotoOrientation(rotFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the plain rotation
     * values, and 0 for normal, a missing tag, mirrored variants or a read failure.
     */
    private int getCameraPhotoOrientation(File file) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Log.d(TAG, "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the superclass. A grant builds the back camera source. A
        // denial or an empty result from an interrupted request is only logged, and the activity
        // stays open without a camera source.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            createCameraSource(CameraSource.CAMERA_FACING_BACK);
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // Missing Play services is only logged, and the source is still started if it exists.
        if (code != ConnectionResult.SUCCESS) {
            Log.e(TAG, "NO GMS, no face detector!!!");
        }

        if (mCameraSource != null) {
            try {
                // Binds the source to the preview and overlay. On an IOException the source is
                // released and nulled, so later starts, shots and onDestroy skip it.
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Factory for creating a face tracker to be associated with a new face.  The multiprocessor
     * uses this factory to create face trackers as needed -- one for each individual.
     */
    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        /**
         * Each new face gets its own tracker, and all of them draw on the same overlay.
         */
        @Override
        public Tracker<Face> create(Face face) {
            Log.d(TAG, "ddd_GraphicFaceTrackerFactory create");
            return new GraphicFaceTracker(mGraphicOverlay);
        }
    }

    //==============================================================================================
    // Graphic Face Tracker
    //==============================================================================================

    /**
     * Face tracker for each detected individual. It keeps a face graphic in the overlay and
     * switches the guide image depending on whether the face matches.
     */
    private class GraphicFaceTracker extends Tracker<Face> {
        private GraphicOverlay mOverlay;
        private FaceGraphic mFaceGraphic;

        /**
         * Each tracker owns one FaceGraphic. Its match callback shows the red pose bitmap (slot %
         * 5) on a match and the normal guide for the current slot otherwise.
         */
        GraphicFaceTracker(GraphicOverlay overlay) {
            Log.d(TAG, "ccc_GraphicFaceTracker");
            mOverlay = overlay;
            mFaceGraphic = new FaceGraphic(overlay);
            mFaceGraphic.setOnFaceGraphicCallback(new FaceGraphic.FaceGraphicCallback() {
                @Override
                public void matchFace(boolean isMatched) {
                    Log.d(TAG, "FaceGraphicCallback match face status: " + isMatched);
                    if (isMatched) {
                        ivCameraGuide.setImageBitmap(guideRedBmp[currentGuideIndex % 5]);
                    } else {
                        ivCameraGuide.setImageResource(resIdOfGuide[currentGuideIndex]);
                    }
                }
            });
        }

        /**
         * Start tracking the detected face instance within the face overlay.
         */
        @Override
        public void onNewItem(int faceId, Face item) {
            Log.d(TAG, "aaa_onNewItem");
            // The tracker's graphic takes the face id.
            mFaceGraphic.setId(faceId);
        }

        /**
         * Update the position/characteristics of the face within the overlay.
         */
        @Override
        public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
            Log.d(TAG, "aaa_onUpdate");
            // The graphic is added again on each update after onMissing may have removed it, so it
            // reappears when the face returns.
            mOverlay.add(mFaceGraphic);
            mFaceGraphic.updateFace(face);
        }

        /**
         * Hide the graphic when the corresponding face was not detected.  This can happen for
         * intermediate frames temporarily (e.g., if the face was momentarily blocked from
         * view).
         */
        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
            mOverlay.remove(mFaceGraphic);
            // The guide resets only when no face graphic is left, so a face still on screen keeps
            // its state. Views can only be changed on the UI thread, so the reset is posted there.
            if (mOverlay.getmGraphics().isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivCameraGuide.setImageResource(resIdOfGuide[currentGuideIndex]);
                    }
                });
            }
            Log.d(TAG, "aaa_remove");
        }

        /**
         * Called when the face is assumed to be gone for good. Remove the graphic annotation from
         * the overlay.
         */
        @Override
        public void onDone() {
            // Same cleanup as onMissing, for a face that is gone for good.
            mOverlay.remove(mFaceGraphic);
            if (mOverlay.getmGraphics().isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivCameraGuide.setImageResource(resIdOfGuide[currentGuideIndex]);
                    }
                });
            }
            Log.d(TAG, "aaa_onDone");
        }
    }
}
