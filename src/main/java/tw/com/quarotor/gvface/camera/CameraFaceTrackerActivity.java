/*
 * Shows a camera preview with a face-tracking overlay, takes one photo, saves it to internal
 * storage as "pictures" plus the number from the launch intent plus ".jpg", and then closes.
 * onCreate reads the number, picks a detector setup from whether the Play Store package is
 * present, and either builds the camera source or asks for camera permission. onResume starts the
 * preview. The MultiProcessor gives each detected face its own tracker, which moves that face's
 * graphic on the shared overlay and switches the guide mask image. A shutter tap must pass the
 * face-status check and the shot counters, held under takingPictureLock, before takePicture runs.
 * The picture callback rotates, scales and stores the image, then finishes the activity.
 */
package tw.com.quarotor.gvface.camera;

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
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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
import tw.com.quarotor.gvface.adapter.CameraUserPhotoAdapter;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.utils.BitmapUtils;

/**
 * Activity for the face tracker app.
 */
public final class CameraFaceTrackerActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "FaceTrackerActivity";
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    //==============================================================================================
    // Variable
    //==============================================================================================

    private GraphicOverlay mGraphicOverlay;
    private Context context;
    /**
     * Number placed in the saved file name. It stays "0", giving "pictures0.jpg", when the
     * launching intent has no SAVE_PIC_PATH_NUMBER extra.
     */
    private String savePicNumber = "0";
    private RecyclerView rvPictureList;
    private boolean isUpdate;//判斷是否來自更新人臉資料
    private Toast toast;
    /**
     * Set by createCameraSource to the facing last requested. It is static, so every instance
     * shares it and other classes can read it.
     */
    public static int cameraFacing;

    /**
     * Built again on each createCameraSource call and set to null whenever its camera source is
     * released.
     */
    private FaceDetector detector = null;
    /**
     * True when the Play Store package is found. It selects the accurate detector with
     * classifications and turns on the face-status check in takeOneShot.
     */
    private boolean canDoDetect;
    //==============================================================================================
    // Intent Key
    //==============================================================================================

    public static final String SAVE_PIC_PATH_NUMBER = "pic_number";

    //==============================================================================================
    // Extra Variables - Used by the Mobile Vision face detector
    //==============================================================================================
    private static final int RC_HANDLE_GMS = 9001;
    // Permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Null until camera permission is granted, during a facing switch, and after a failed start.
     * takeOneShot and startCameraSource both check for null before using it.
     */
    private CameraSource mCameraSource = null;
    private CameraSourcePreview mPreview;

    //==============================================================================================
    // Camera
    //==============================================================================================

    private CameraSource.ShutterCallback mShutterCallback = null;
    // callback for image taken by camera
    private CameraSource.PictureCallback mPictureCallback = null;

    /**
     * Created in init and shared by takeOneShot and onPictureTaken, so starting a shot and
     * processing a picture never overlap. Because it is static, every instance of the activity
     * shares it, and each init replaces it.
     */
    private static Object takingPictureLock;
    //==============================================================================================
    // guide
    //==============================================================================================

    private ImageView ivCloseCamera;
    private ImageView ivShotCamera;
    private ImageView ivSwitchCamera;
    private ImageView ivCameraGuide;
    private Bitmap[] guideRedBmp = new Bitmap[3];
    private int currentGuideIndex = 0;
    // guide images for each face side
    private int[] resIdOfGuide;

    //==============================================================================================
    // User Pictures (For preview)
    //==============================================================================================

    /**
     * user pictures for this round
     */
    private ArrayList<Bitmap> userPictures;
    /**
     * if picture is from last time
     */
    private boolean[] isOldPicture;
    /**
     * user pictures indices to find in storage such as "pictures0.jpg, pictures1.jpg, pictures2.jpg"
     */
    private ArrayList<Integer> userPictureIndices;
    /**
     * number of userPictures
     */
    private int pictureCounter;
    /**
     * the number of pictures taken in this round
     */
    private int pictureTakenOfThisRound;
    /**
     * Number of shots started. takeOneShot compares it with numberOfPictureLock under
     * takingPictureLock to decide whether a new shot may begin.
     */
    private int numberOfPictureToFinish;
    private int numberOfPictureLock;
    /**
     * One entry per storage slot 0 to 2, set by scanPictures to whether "pictures<slot>.jpg"
     * exists.
     */
    private boolean[] hadTakenPicture;
    /**
     * Holds the same userPictures list and isOldPicture array as this activity, so calling
     * notifyDataSetChanged after changing the list is how new photos reach the strip.
     */
    private CameraUserPhotoAdapter cameraUserPhotoAdapter;

    //==============================================================================================
    // roi: region of interest, 目前沒有使用 cut roi 的機制
    //==============================================================================================

    private int cutROIWidth, cutROIHeight, cutROI_x, cutROI_y;

    //==============================================================================================
    // Dialog
    //==============================================================================================

    private boolean haveContinueDialogPopped;
    /**
     * Built once in init. It is not cancelable, so it can only be closed through its two buttons,
     * which go to onClick.
     */
    private AlertDialog dialogContinue;
    private boolean doCloseWhenPicFinish;

    //==============================================================================================
    // Static Variables(s)
    //==============================================================================================

    public static boolean takePicture;

    /**
     * Returns null when context is null. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start
     * this activity, and FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing
     * instance in the task.
     */
    public static Intent newIntent(Context context, String picNumber) {
        if (context != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(SAVE_PIC_PATH_NUMBER, picNumber);
            intent.setClass(context, CameraFaceTrackerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            return intent;
        }
        return null;
    }

    //==============================================================================================
    // Life Cycle
    //==============================================================================================

    @SuppressWarnings("InlinedApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_camera_face_tracer);
        // Must run after setContentView, because findViewById only finds views once the layout is
        // inflated.
        findIds();
        // The application context feeds the detector and camera source builders, so neither keeps
        // a reference to this activity.
        context = getApplicationContext();
        if (getIntent().hasExtra(SAVE_PIC_PATH_NUMBER)) {
            savePicNumber = getIntent().getStringExtra(SAVE_PIC_PATH_NUMBER);
        }
        // Has to be known before createCameraSource, because it chooses how the detector is
        // configured.
        canDoDetect = isGooglePlayInstalled();
        Log.e(TAG, "AAA_canDoDetect : " + canDoDetect);

        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // With permission already granted, the back camera source is built now. Otherwise it is
        // built in onRequestPermissionsResult once the user grants access.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(CameraSource.CAMERA_FACING_BACK);
        } else {
            requestCameraPermission();
        }
        // One Toast is reused by showToast, so each new message replaces the view of the previous
        // one.
        toast = new Toast(this);

        pictureTakenOfThisRound = 0;
        Log.d(TAG, "is update : " + isUpdate);
        // init creates takingPictureLock and the picture callback, so it must run before
        // setListeners. Otherwise a shutter tap could reach takeOneShot with a null lock.
        init();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If permission is still pending, mCameraSource is null and only the Play Services check
        // runs.
        startCameraSource();
        // Public static flag that is true between onResume and onPause.
        takePicture = true;
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        takePicture = false;
        // Only the preview stops here. mCameraSource is kept, so onResume can start it again
        // without rebuilding it.
        mPreview.stop();
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The camera source and its detector are released together, and the detector reference is
        // dropped with them.
        if (mCameraSource != null) {
            mCameraSource.release();
            detector = null;
        }

        if (userPictures != null) {
            // Recycles and removes the first bitmap until the list is empty. The adapter shares
            // this list, so it holds no bitmaps afterwards.
            while (!userPictures.isEmpty()) {
                userPictures.get(0).recycle();
                userPictures.remove(0);
            }
        }
    }

    /**
     * Requests permission to access the camera.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // If no rationale is needed, permission is requested directly. Otherwise a dialog explains
        // the request: OK asks again and Cancel finishes the activity.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        new AlertDialog.Builder(this, R.style.MyAlertDialogTheme)
                .setMessage(Html.fromHtml(Constants.STR_DIALOG_PERMISSION_ALWAYS_FAILED_CONTENT))
                .setPositiveButton(R.string.info_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(CameraFaceTrackerActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                RC_HANDLE_CAMERA_PERM);

                    }
                })
                .setNegativeButton(R.string.info_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

    }

    //==============================================================================================
    // Camera Source Setup
    //==============================================================================================

    /**
     * setup camera settings.
     *
     * @param facing camera direction(back = 0, front = 1)
     */
    @SuppressWarnings("ResourceType")
    private void createCameraSource(int facing) {
        // Stored before the builder runs, because setFacing below reads this field.
        cameraFacing = facing;

        DisplayMetrics dm = new DisplayMetrics(); // 取得螢幕解析度
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int w = dm.widthPixels;
        final int h = dm.heightPixels;

        // A face detector is a processor pipeline that detects faces in a frame.
        // A detector is created via a FaceDetector.Builder which can configure various aspects of detection.
        if (canDoDetect) {
            detector = new FaceDetector.Builder(context)
                    .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS) // turn on classifications(眼睛張開, 微笑)
                    .setMode(FaceDetector.ACCURATE_MODE)
                    .build();
        } else {
            detector = new FaceDetector.Builder(context).build();
        }

        // The factory makes a new GraphicFaceTracker for every new face, so several faces each get
        // their own graphic on the same overlay.
        MultiProcessor<Face> processor = new MultiProcessor.Builder<>(new GraphicFaceTrackerFactory())
                .build();

        // The processor is attached before the camera source is built around the detector, so
        // every frame the source delivers reaches the trackers.
        detector.setProcessor(processor);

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

        // The preview size and frame rate are requests. The camera source builds around the
        // detector, so each preview frame goes through face detection.
        mCameraSource = new CameraSource.Builder(context, detector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(640, 480)
                .setFacing(cameraFacing)
                .setRequestedFps(30.0f)
                .build();
    }

    //==============================================================================================
    // UI Events
    //==============================================================================================

    private boolean isGooglePlayInstalled() {
        // Looks up the "com.android.vending" package. The result is true only when the package
        // exists and its label is not "Market". A missing package gives false. This says nothing
        // about Play Services, which startCameraSource checks separately.
        PackageManager pm = getPackageManager();
        boolean isPlayInstalled = false;
        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            isPlayInstalled = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            isPlayInstalled = false;
        }
        return isPlayInstalled;
    }

    private void showToast(String text) {
        // Inflates a fresh toast layout on every call and sets it on the shared toast before
        // showing the text for the long duration.
        View layout = getLayoutInflater().inflate(R.layout.avc_toast, null);
        toast.setView(layout);
        TextView title = layout.findViewById(R.id.tv_avc_toast_text);
        title.setText(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Set up the Graphic Face Tracker to render live preview overlay images.
     */
    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            Log.d(TAG, "ddd_GraphicFaceTrackerFactory create");
            // Every tracker gets the same mGraphicOverlay, so all faces draw onto one overlay.
            return new GraphicFaceTracker(mGraphicOverlay);
        }
    }

    /**
     * Face tracker for each detected individual. This maintains a face graphic within
     * the app's associated face overlay.
     */
    private class GraphicFaceTracker extends Tracker<Face> {
        /**
         * Each tracker owns exactly one graphic, which it adds to and removes from the shared
         * overlay.
         */
        private CameraFaceGraphic mFaceGraphic;
        private GraphicOverlay mOverlay;

        GraphicFaceTracker(GraphicOverlay overlay) {
            Log.d(TAG, "ccc_GraphicFaceTracker");
            mOverlay = overlay;
            mFaceGraphic = new CameraFaceGraphic(overlay);

            // 在cameraFaceGraphic註冊callback
            mFaceGraphic.setOnFaceGraphicCallback(new CameraFaceGraphic.FaceGraphicCallback() {
                @Override
                public void matchFace(final boolean isMatch) {
                    Log.d(TAG, "FaceGraphicCallback match face status: " + isMatch);
                    if (isMatch) {
                        ivCameraGuide.setImageResource(R.mipmap.ok_mask);
                    } else {
                        ivCameraGuide.setImageResource(R.mipmap.default_mask);
                    }
                }
            }); // 在cameraFaceGraphic註冊callback
        }

        /**
         * Start tracking the detected face instance within the face overlay.
         */
        @Override
        public void onNewItem(int faceId, Face item) {
            Log.d(TAG, "aaa_onNewItem");
            mFaceGraphic.setId(faceId);
        }

        /**
         * Update the position/characteristics of the face within the overlay.
         */
        @Override
        public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
            Log.d(TAG, "aaa_onUpdate");
            // The graphic is added again on every update, so it comes back after onMissing has
            // removed it.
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
            // Mobile Vision calls tracker callbacks on its detection thread, so the guide view is
            // reset through runOnUiThread. It resets only once no face graphic is left on the
            // overlay.
            mOverlay.remove(mFaceGraphic);

            if (mOverlay.getmGraphics().isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivCameraGuide.setImageResource(R.mipmap.default_mask);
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
            // Does the same cleanup as onMissing for a face that is gone for good: the mask resets
            // only when this was the last graphic.
            mOverlay.remove(mFaceGraphic);

            if (mOverlay.getmGraphics().isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivCameraGuide.setImageResource(R.mipmap.default_mask);
                    }
                });
            }
            Log.d(TAG, "aaa_onDone");
        }
    }

    /**
     * Delete picture from internal storage
     *
     * @param picIndex picture number
     */
    private void deleteOnePicture(int picIndex) {
        // picIndex must be 0 to 2, the length of isOldPicture. For example, 2 targets
        // "pictures2.jpg" in the app files directory, and a slot marked as old is kept.
        if (isOldPicture[picIndex]) return; //如果是前一次拍的相片就不刪除

        final String filename = "pictures";
        File folder = getFilesDir();
        String filePath = filename + picIndex + ".jpg";
        File picFile = new File(folder, filePath);

        Log.d(TAG, "Delete picture " + picIndex + " is exist : " + picFile.exists());
        if (picFile.exists()) {
            picFile.delete();
        }
    }

    private void clearPictures() {
        // Goes through all three storage slots. deleteOnePicture skips any slot marked as old.
        for (int i = 0; i < 3; i++) {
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
        rvPictureList = findViewById(R.id.lv_list_of_shot_pictures);
    }

    private void setListeners() {
        ivShotCamera.setOnClickListener(this);
        ivCloseCamera.setOnClickListener(this);
        ivSwitchCamera.setOnClickListener(this);
    }

    /**
     * init UI and variables
     */
    private void init() {
        pictureCounter = 0;
        // Every size-3 array matches the three storage slots and the three guide drawables: front,
        // left and right.
        hadTakenPicture = new boolean[3];

        //====send color to guide====
        resIdOfGuide = new int[3];
        haveContinueDialogPopped = false;
        doCloseWhenPicFinish = false;

        // guide
        resIdOfGuide[0] = R.drawable.img_face_front_side;
        resIdOfGuide[1] = R.drawable.img_face_left_side;
        resIdOfGuide[2] = R.drawable.img_face_right_side;

        for (int i = 0; i < 3; i++) {
            // Each guide drawable becomes a bitmap, and BitmapUtils.changeColor with red stores a
            // red version at the same index in guideRedBmp.
            Bitmap tempBmp = BitmapUtils.toBitmap(ContextCompat.getDrawable(context, resIdOfGuide[i]));
            guideRedBmp[i] = BitmapUtils.changeColor(tempBmp, Color.parseColor("#FF0000"));
        }
        // Created here, before any listener is set, so takeOneShot and onPictureTaken always find
        // a lock to synchronize on.
        takingPictureLock = new Object();
        userPictures = new ArrayList<>();
        userPictureIndices = new ArrayList<>();
        isOldPicture = new boolean[3];
        numberOfPictureToFinish = 0;
        numberOfPictureLock = 0;

        // recycler view
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPictureList.setLayoutManager(mLayoutManager);
        // The adapter gets the same list and array objects, not copies. Later changes here show up
        // after notifyDataSetChanged.
        cameraUserPhotoAdapter = new CameraUserPhotoAdapter(this, userPictures, true, isOldPicture);
        rvPictureList.setAdapter(cameraUserPhotoAdapter);
        cameraUserPhotoAdapter.setOnItemClickListener(new CameraUserPhotoAdapter.OnCameraPhotoItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        ivCameraGuide.setImageResource(R.mipmap.default_mask);

        // Add Dialog of theme and click listener
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogTitle = inflater.inflate(R.layout.dialog_check_advance_photos_title, null);
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
        // The buttons live in the custom view, which exists only once the dialog is shown, so
        // their listeners are attached in onShow.
        dialogContinue = exitDialog.setCancelable(false)
                .setCustomTitle(dialogTitle)
                .setView(R.layout.dialog_check_advance_photos)
                .create();

        //Set click listener
        dialogContinue.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnExit = dialogContinue.findViewById(R.id.btn_dialog_exit_take_photo);
                Button btnContinue = dialogContinue.findViewById(R.id.btn_dialog_continue_with_one_more_photos);
                btnExit.setOnClickListener(CameraFaceTrackerActivity.this);
                btnContinue.setOnClickListener(CameraFaceTrackerActivity.this);
                // ColorDrawable(0) is fully transparent, so only the custom layout is visible and
                // not the default window frame.
                dialogContinue.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
        });

        // Both camera callbacks are created last. takeOneShot hands them to takePicture.
        cameraCallbackInit();
    } // end init

    private void cameraCallbackInit() {
        // mShutterCallback is called just after the camera has closed the shutter,
        // while mPictureCallback is called after the image data has been encoded into JPEG format.
        mShutterCallback = new CameraSource.ShutterCallback() {
            @Override
            public void onShutter() {

            }
        };

        mPictureCallback = new CameraSource.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data) {
                // Performs a simple thread synchronization, while a photo is being processed,
                // the input is ignored
                synchronized (takingPictureLock) {
                    try {
                        // get bitmap from data
                        final String filename = "pictures";
                        File folder = getFilesDir();
                        if (!folder.exists()) {
                            folder.mkdirs();
                            Log.e(TAG, "create file at path:" + folder);
                        }
                        Bitmap bmp; // bitmap from camera
                        Bitmap rotateBmp = null;
                        Bitmap originBmp = null; // decoded camera data before scaling
                        Bitmap cutBmp; // bitmap after cut with roi region

                        Log.d(TAG, "data length : " + data.length);

                        // 取得照片旋轉方向
                        int imageRotate = getOrientation(folder, data);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels. These sizes choose the scaling path below.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                        // Without rotation, a tall image is subsampled by the integer outHeight /
                        // 640. For example, 1920 gives 1920 / 640 = 3. Anything 640 or shorter is
                        // decoded in full and stretched to exactly 480 wide by 640 high.
                        if (imageRotate == 0) {
                            if (opts.outHeight > 640) {
                                // 為了調降圖片品質, 將大尺寸的照片要被壓縮, 但因為opts.inJustDecodeBounds = true 是無法執行的, 所以有要把opts.inJustDecodeBounds = false
                                Log.e(TAG, "takePicture height:" + opts.outHeight + " width:" + opts.outWidth);
                                opts.inSampleSize = opts.outHeight / 640;
                                opts.inPreferredConfig = null;
                                opts.inJustDecodeBounds = false;//為了調降圖片品質, 要重新解碼讀取照片
                                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts); // bitmap from camera
                            } else {
                                Log.e(TAG, "takePicture height:" + opts.outHeight + " width:" + opts.outWidth);
                                originBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                bmp = Bitmap.createScaledBitmap(originBmp, 480, 640, true);//將照片縮成 480*640
                            }
                        } else {
                            //加入按照角度旋轉圖片
                            Matrix m = new Matrix();
                            m.postRotate(imageRotate);

                            // With rotation, the threshold is 480: for example, an outHeight of
                            // 1080 gives a sample size of 1080 / 480 = 2. A smaller image is
                            // stretched to 640 by 480 before rotating.
                            if (opts.outHeight > 480) {
                                Log.e(TAG, "takePicture height:" + opts.outHeight + " width:" + opts.outWidth);
                                opts.inSampleSize = opts.outHeight / 480;
                                opts.inPreferredConfig = null;
                                opts.inJustDecodeBounds = false;//為了調降圖片品質, 要重新解碼讀取照片
                                rotateBmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts); // bitmap from camera
                            } else {
                                Log.e(TAG, "takePicture rotate out height:" + opts.outHeight + " width:" + opts.outWidth);
                                originBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                rotateBmp = Bitmap.createScaledBitmap(originBmp, 640, 480, true);//將照片縮成 640*480
                            }

                            // Rotates by the EXIF angle. A 90 or 270 degree turn makes a 640 by
                            // 480 bitmap into 480 by 640.
                            bmp = Bitmap.createBitmap(rotateBmp, 0, 0, rotateBmp.getWidth(), rotateBmp.getHeight(), m, true);
                        }

                        //cutSized
                        cutBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The JPEG is encoded at quality 100 in memory first, then written to the
                        // file in one call.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        // For example, savePicNumber "1" writes "pictures1.jpg". createNewFile has
                        // no effect if the file exists, and the stream overwrites its contents.
                        File saveFile = new File(folder, filename + savePicNumber + ".jpg"); // the File to save to
                        Log.d(TAG, "SAVE picture : " + savePicNumber + " path :"
                                + saveFile.getPath());
                        saveFile.createNewFile();
                        try (FileOutputStream foStream = new FileOutputStream(saveFile)) {
                            foStream.write(byteArray);
                            foStream.flush();
                        }

                        // Adding to the list shared with the adapter is what makes the new photo
                        // appear in the strip.
                        userPictures.add(cutBmp);
                        cameraUserPhotoAdapter.notifyDataSetChanged();
                        Log.d(TAG, "cutSized (width, height)" + cutBmp.getWidth() + " , " + cutBmp.getHeight());

                        //========================================================
                        //回收bmp
                        if (rotateBmp != null && (!rotateBmp.isRecycled())) {
                            rotateBmp.recycle();
                        }

                        if (originBmp != null && (!originBmp.isRecycled())) {
                            originBmp.recycle();
                        }

                        // The activity closes after the first picture is saved. An IOException
                        // skips this, and the activity stays open with the shutter free again.
                        leaveActivity();
                    } catch (IOException e) {
                        // log the exception
                        Log.e(TAG, "error :" + e);
                        e.printStackTrace();
                        numberOfPictureLock++;
                    }
                }
            }
        };
    }

    /**
     * scan internal storage to load old pictures
     */
    private void scanPictures() {
        // Looks at slots 0 to 2 and decodes each existing "pictures<k>.jpg" as ARGB_8888 into
        // userPictures, recording its slot in userPictureIndices and marking hadTakenPicture.
        final String filename = "pictures";
        File folder = getFilesDir();
        if (folder.exists()) {

        }

        for (int k = 0; k < 3; k++) {
            File picFile = new File(folder, filename + k + ".jpg");
            if (picFile.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap pictureBmp = BitmapFactory.decodeFile(picFile.getPath(), opts);

                userPictures.add(pictureBmp);
                userPictureIndices.add(k);
                hadTakenPicture[k] = true;
            } else {
                hadTakenPicture[k] = false;
            }
        }

        cameraUserPhotoAdapter.notifyDataSetChanged();

        // Counters and the guide index are recounted from hadTakenPicture after the scan.
        setGuideImage();
    }

    /**
     * @return always false
     */
    private boolean setGuideImage() {
        // Example: hadTakenPicture {true,false,true} with isOldPicture {true,false,false} gives
        // pictureCounter 2, currentGuideIndex 1 and pictureTakenOfThisRound 1, then scrolls to
        // item 1. If every slot is taken, currentGuideIndex keeps its earlier value.
        pictureCounter = 0;
        boolean see1stNoPicPos = false;
        pictureTakenOfThisRound = 0;
        for (int i = 0; i < 3; i++) {
            if (!hadTakenPicture[i]) {
                //===find 1st no picture position===
                if (!see1stNoPicPos) {
                    currentGuideIndex = i;
                    see1stNoPicPos = true;
                }
            } else {
                pictureCounter++;
                if (!isOldPicture[i]) {
                    pictureTakenOfThisRound++;
                }
            }
        } // end_for

        // auto scroll to last pic (if any)
        if (pictureCounter > 0) {
            rvPictureList.smoothScrollToPosition(pictureCounter - 1);
        }

        return false;
    }

    /**
     * finish this activity
     */
    private void leaveActivity() {
        finish();
    }

    private void goToNewUserSetting() {
        if (dialogContinue.isShowing())

        {
            dialogContinue.dismiss();
        }
        // Calls Activity's own back handling directly, after the dialog is gone, which by default
        // finishes the activity.
        super.onBackPressed();
    }

    private void getMorePictures() {
        // Raising the lock count makes it equal to numberOfPictureToFinish again, so takeOneShot
        // accepts the next tap.
        numberOfPictureLock++;
        dialogContinue.dismiss();
    }

    @Override
    public void onClick(View v) {

        // The dialog buttons reach this switch through the listeners set in onShow, alongside the
        // shutter, close and switch icons.
        switch (v.getId()) {
            case R.id.iv_btn_shot_camera:
                takeOneShot();
                break;
            case R.id.iv_btn_close_camera:
                leaveActivity();
                break;
            case R.id.tv_take_picture_complete:
                leaveActivity();
                break;
            case R.id.iv_btn_switch_camera:
                changeCameraFacing();
                break;
            case R.id.btn_dialog_exit_take_photo:
                goToNewUserSetting();
                break;
            case R.id.btn_dialog_continue_with_one_more_photos:
                getMorePictures();
                break;
            default:
                break;

        }
    }

    /**
     * change camera facing for turn camera
     */
    private void changeCameraFacing() {
        Log.d(TAG, "changeCameraFacing");
        // Defaults to the back camera when no source exists. Otherwise it flips the current
        // facing, so back becomes front and front becomes back.
        int facing = CameraSource.CAMERA_FACING_BACK;
        if (mCameraSource != null) {

            facing = mCameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK ? CameraSource.CAMERA_FACING_FRONT : CameraSource.CAMERA_FACING_BACK;

            // The old source is released and the preview stopped before a new source is built, so
            // only one camera source is held at a time.
            mCameraSource.release();
            mCameraSource = null;
            mPreview.stop();
            detector = null;
        }
        createCameraSource(facing);
        startCameraSource();
    }

    /**
     * theard safe take one shot
     */
    private void takeOneShot() {
        // check face is focus
        if (canDoDetect && !CameraFaceGraphic.isStatusOK) {
            showToast(getString(R.string.info_fail_face_not_found));
            return;
        }

        //check 3 pictures
        if (pictureCounter >= Constants.MAX_PICTURE_NUMBER) {
            showToast(getString(R.string.info_delete_photo_to_take_new));
            return;
        }

        //theard safe take one shot
        synchronized (takingPictureLock) {
            // A shot starts only when the two counters are equal and a camera source exists. Each
            // shot raises numberOfPictureToFinish, and only getMorePictures or a failed save raises
            // numberOfPictureLock, so after one shot further taps do nothing until then.
            if (numberOfPictureToFinish == numberOfPictureLock && mCameraSource != null) {
                numberOfPictureToFinish++;
                mCameraSource.takePicture(mShutterCallback, mPictureCallback);
            }
        }
    }

    private int getOrientation(File folder, byte[] data) {
        File file = null;
        try {
            // The back camera writes "ROT_front.jpg" and the front camera writes "ROT_back.jpg".
            // The file is written only when absent, so later shots with the same facing read the
            // EXIF orientation from the earliest saved image.
            if (mCameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK) {
                file = new File(folder, "ROT_front.jpg");
            } else {
                file = new File(folder, "ROT_back.jpg");
            }

            if (!file.exists()) {
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(data);
                    fos.flush();
                }
            }
            return getCameraPhotoOrientation(file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including a null mCameraSource, gives 0, which the picture callback
        // treats as no rotation.
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled here. Any other code goes to the superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            createCameraSource(CameraSource.CAMERA_FACING_BACK);
            return;
        }

        // On denial only the result is logged. The activity stays open with no camera source.
        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };
    }

    /**
     * Converts EXIF orientation to degrees for the three pure rotations. Any other value, a
     * missing tag or a read error gives 0.
     */
    private int getCameraPhotoOrientation(File file_camera_photo) {
        int rotate = 0;
        try {

            //取得圖檔與旋轉資訊
            ExifInterface exif = new ExifInterface(file_camera_photo.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
     * Missing Play Services is only logged and the preview still starts. If starting fails, the
     * source is released and set to null, so takeOneShot and later restarts skip it.
     */
    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Log.e(TAG, "NO GMS, no face detector!!!");
        }
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }
} // end CameraFaceTrackerActivity
