/*
 * Lets the user edit a person whose upload result came back from a face device and send the edited
 * person to that device again. newIntent stores the whole person in shared preferences and passes
 * only its id and the device key; onCreate reads the person back as JSON, loads the device from
 * the database, then sets up the toolbar, the form and the listeners, in that order. Photos live
 * in photoBeanLists, with filled slots in front and empty slots (null bitmap) behind:
 * refreshPictures appends, removePhotoBeanListsByIndex removes, and
 * checkTakeAPhotoAndPhotofromLibraryAndUpdatePhotoUI redraws the three image views. Saving
 * validates the form, builds a LocalPersonBean and registers it on the device on an io thread with
 * RxJava. The per-photo codes are then recorded, accepted photos are kept on the phone, and the
 * error panel is redrawn on the main thread. Going up hands the changed person and a flag back to
 * the caller.
 */
package tw.com.quarotor.gvface.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.exifinterface.media.ExifInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.reactivestreams.Subscription;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.camera.CameraFaceTrackerActivity;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.utils.AppUtil;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;
import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;
import tw.com.quarotor.gvface.utils.WiegandEditTextUtils;
import tw.com.quarotor.gvface.view.ProgressBarView;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;
import tw.com.quarotor.gvfaceapi.response.RegisterUserFaceResult;

public class UploadLocalPersonResultDetailActivity extends AppCompatActivity {
    /**
     * Tag for log lines; it is the runtime class's simple name, so a subclass logs under its own
     * name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Extras key for the person's id; the person itself travels through shared preferences, not
     * the intent.
     */
    public static final String BUNDLE_LOCAL_PERSON_BEAN_ID = "LocalPersonBean_id";
    /**
     * Request code for the gallery pick; onActivityResult matches it to decode the chosen image.
     */
    private static final int RESULT_LOAD_IMAGE = 777;

    private Toolbar toolbar;
    private EditText et_faceName;
    private EditText et_noteOne;
    private EditText et_noteTwo;
    private Spinner sp_groupIndex;
    private Spinner sp_wiegandTypeIndex;
    private EditText et_wiegandNumber;
    private ImageView iv_take_new_pictures1;
    private ImageView iv_take_new_pictures2;
    private ImageView iv_take_new_pictures3;
    private ImageView iv_btn_user_photo_delete1;
    private ImageView iv_btn_user_photo_delete2;
    private ImageView iv_btn_user_photo_delete3;
    /**
     * Photo slots behind the three image views. Index 0, 1 and 2 map to iv_take_new_pictures1, 2
     * and 3 and their delete buttons. Slots holding a bitmap come first and empty slots (null
     * bitmap) follow, and the list always has at least three entries.
     */
    private ArrayList<PhotoBean> photoBeanLists = new ArrayList<>();
    /**
     * Scratch list, used only inside refreshPictures to compact photoBeanLists.
     */
    private ArrayList<PhotoBean> photoBeanListsTemp = new ArrayList<>();
    private ImageView iv_add_face_camera;
    private ImageView iv_add_face_photo;
    /**
     * Never assigned, so it stays null; giving a slot this bitmap is how the code marks the slot
     * empty.
     */
    private Bitmap nullBitmap = null;
    /**
     * Placeholder image drawn in empty slots; decoded once in onCreate before any slot is drawn.
     */
    private Bitmap resourcesBitmap = null;


    /**
     * Error panel; it is made visible only when the device refused at least one photo.
     */
    private ConstraintLayout vg_enroll_error;
    private TextView tv_enroll_error_description;

    private ProgressBarView progressBar;
    /**
     * Database key of the device; onCreate throws when the extras carry an empty key.
     */
    private String geoDeviceRealmKey;
    protected GeoDeviceBean geoDeviceBean = null;
    /**
     * The person on screen. It is read from preferences in onCreate and replaced by the uploaded
     * bean, with its result codes, in onNext.
     */
    protected LocalPersonBean localPersonBeanResult;
    /**
     * Holds the single person being saved. The upload stream is built from it, and its size sets
     * both the parallelism and the number of results requested.
     */
    private List<LocalPersonBean> newFacePersonBeanList = new ArrayList<>();
    /**
     * Becomes true once a save starts, even if the upload later fails. onSupportNavigateUp returns
     * it to the caller and, when it is true, writes the person back to preferences.
     */
    private boolean isNeedUpdateLocalPersonData = false;
    private TextView tv_info;
    private ImageView iv_info;

    /**
     * Holds the upload subscription so that onDestroy can cancel it.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Returns null for a null context. uploadLocalPersonResult must be non-null, because its id is
     * read and the whole bean is saved to preferences, where onCreate picks it up again.
     */
    public static Intent newIntent(Context context, @NonNull String geoDeviceRealmKey, LocalPersonBean uploadLocalPersonResult) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, UploadLocalPersonResultDetailActivity.class);
            Bundle b = new Bundle();
            b.putString("GeoDeviceRealmKey", geoDeviceRealmKey);
            b.putString(BUNDLE_LOCAL_PERSON_BEAN_ID, uploadLocalPersonResult.getId());
            intent.putExtras(b);
            ConfigSharedPreferencesUtil.setUploadFaceResult(uploadLocalPersonResult);
            return intent;
        } else {
            return null;
        }
    }


    /**
     * The three empty slots are created before any view work, because checkAndUpdateUIError and
     * the redraw read photoBeanLists. With extras, a blank device key or a stored person that Gson
     * cannot turn into a bean ends in a RuntimeException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local_person_result_detail);
        resourcesBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_photo_box);
        // Three slots, one for each photo view on the screen.
        for(int i= 0 ;i< 3;i++) {
            PhotoBean photoBean = new PhotoBean();
            photoBean.setBmp(nullBitmap);
            photoBeanLists.add(photoBean);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            geoDeviceRealmKey = b.getString("GeoDeviceRealmKey");
            if (TextUtils.isEmpty(geoDeviceRealmKey)) {
                throw new RuntimeException();
            }
            // This device supplies the group names for the spinner and the address and credentials
            // used for the upload.
            geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);

            Gson gson = new Gson();
            Type type = new TypeToken<LocalPersonBean>() {
            }.getType();
            // This is the JSON written by newIntent, or by onSupportNavigateUp after an earlier
            // save.
            String json = ConfigSharedPreferencesUtil.getUploadFaceResult();
            localPersonBeanResult = gson.fromJson(json, type);


            // Gson returns null for missing JSON, so a missing stored person stops the screen
            // here.
            if (localPersonBeanResult == null) {
                throw new RuntimeException();
            }
        }

        // The order matters: findViewAndInitData needs localPersonBeanResult and geoDeviceBean,
        // and setListeners needs the views it binds.
        setToolbar();
        findViewAndInitData();
        setListeners();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Request code 0 is ignored. Only a successful gallery pick is handled below; a cancelled
        // pick changes nothing.
        if (requestCode == 0) {
        } else {
            Log.d(TAG, "onActivityResult,requestCode: " + requestCode);
            if (resultCode == RESULT_OK) {
                if (requestCode == RESULT_LOAD_IMAGE) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    // The matrix stays the identity unless the EXIF orientation asks for a turn.
                    Matrix matrix = new Matrix();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_8888 is asked for so that the decoded photo keeps full colour depth.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    InputStream input = null;
                    Bitmap pickImage = null;
                    try {
                        input = getContentResolver().openInputStream(selectedImage);
                        pickImage = BitmapFactory.decodeStream(input, null, options);
                        // decoding used up the stream, so the orientation is read from a new one
                        input.close();
                        input = getContentResolver().openInputStream(selectedImage);
                        ExifInterface exif = new ExifInterface(input);
                        // Only the three pure rotations change the matrix; any other value,
                        // including undefined, leaves the image unturned.
                        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        switch (rotation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                matrix.postRotate(90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                matrix.postRotate(180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                matrix.postRotate(270);
                                break;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (input != null) {
                                input.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Nothing could be decoded from the picked image
                    if (pickImage == null) {
                        return;
                    }
                    // A 4000x3000 pick goes through resize and comes out at 500x375, and at
                    // 375x500 if EXIF asks for 90 degrees. A 400x300 pick is used as decoded. The
                    // empty base64 marks the photo as not yet encoded, so the save encodes it.
                    if (pickImage.getWidth() > 500 || pickImage.getHeight() > 500)
                        refreshPictures(null, resize(pickImage, 500, 500, matrix), "");
                    else
                        refreshPictures(null, pickImage, "");
                }
            }
        }
    }

    /**
     * Runs each time the screen becomes visible, including on return from the camera screen, and
     * picks up a picture file left in app storage.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scanPictures();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Cancelling the upload here keeps onNext and onComplete from touching views after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disableProgressBar();
        compositeDisposable.dispose();
    }

    /**
     * The menu is cleared and re-inflated, and the save item is forced visible and always shown on
     * the bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.features_item, menu);
        menu.findItem(R.id.save_item).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only logs and defers to the default handling; the save is handled by onMenuItemClick.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    /**
     * The field onMenuItemClick is set when the object is constructed, so it is already non-null
     * when this method wires it to the toolbar.
     */
    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.toolbar_upload_info_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

    }

    /**
     * Binds the form views and fills them from localPersonBeanResult, then draws the photo slots
     * and errors.
     */
    private void findViewAndInitData() {
        et_faceName = findViewById(R.id.et_face_name);
        et_noteOne = findViewById(R.id.et_note_one);
        et_noteTwo = findViewById(R.id.et_note_two);
        et_wiegandNumber = findViewById(R.id.et_wiegand_number);
        sp_groupIndex = findViewById(R.id.sp_group_index);
        sp_wiegandTypeIndex = findViewById(R.id.sp_wiegand_type_index);

        vg_enroll_error = findViewById(R.id.vg_enroll_error);
        tv_enroll_error_description = findViewById(R.id.tv_enroll_error_description);
        tv_info = findViewById(R.id.tv_info);
        progressBar = findViewById(R.id.vg_progressbar);

        iv_add_face_camera = findViewById(R.id.iv_add_face_camera);
        iv_add_face_photo = findViewById(R.id. iv_add_face_photo);
        iv_info = findViewById(R.id.iv_info);
        iv_take_new_pictures1 = findViewById(R.id.iv_take_new_pictures1);
        iv_take_new_pictures2 = findViewById(R.id.iv_take_new_pictures2);
        iv_take_new_pictures3 = findViewById(R.id.iv_take_new_pictures3);
        iv_btn_user_photo_delete1 = findViewById(R.id.iv_btn_user_photo_delete1);
        iv_btn_user_photo_delete2 = findViewById(R.id.iv_btn_user_photo_delete2);
        iv_btn_user_photo_delete3 = findViewById(R.id.iv_btn_user_photo_delete3);



        et_faceName.setText(localPersonBeanResult.getName());
        et_noteOne.setText(localPersonBeanResult.getNote1());
        et_noteTwo.setText(localPersonBeanResult.getNote2());

        // Maps the stored Wiegand type to its spinner position through the WIEGAND_TYPE enum.
        int wiegandTypeIndex = Constants.WIEGAND_TYPE.getEnum(localPersonBeanResult.getWiegandType()).getIndex();

        sp_wiegandTypeIndex.setSelection(wiegandTypeIndex);
        et_wiegandNumber.setText(localPersonBeanResult.getWiegandNo());


        // Group names come from the device, in the device's order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getFaceGroupNames());
        sp_groupIndex.setAdapter(adapter);
        sp_groupIndex.setId(localPersonBeanResult.getGroupId());
        // The group is chosen by position, so group id N is taken to be the Nth name from
        // getFaceGroupNames. The save reads the id back in the same way.
        sp_groupIndex.setSelection(localPersonBeanResult.getGroupId());

        // Fills photoBeanLists from the person's photos and shows any refusal reasons. The three
        // empty slots made in onCreate are dropped by refreshPictures' compaction.
        checkAndUpdateUIError();
        // The Wiegand fields are hidden, yet the save still reads their values; an empty number
        // takes the branch that skips validation.
        sp_wiegandTypeIndex.setVisibility(View.GONE);
        et_wiegandNumber.setVisibility(View.GONE);
    }

    /**
     * The names of the device's face groups, in the device's order, for the group spinner.
     */
    protected List<String> getFaceGroupNames() {
        List<String> names = new ArrayList<>();
        for (GeoDeviceBean.FaceGroupBean faceGroupBean : geoDeviceBean.getDeviceInfoBean().getFaceGroups()) {
            names.add(faceGroupBean.getName());
        }
        return names;
    }

    /**
     * Called by the save with the checked form; a screen that saves the person some other way than
     * this upload does it here and returns true. The progress bar is on.
     */
    protected boolean savePersonInstead(LocalPersonBean newFacePersonBean) {
        return false;
    }

    /**
     * After an upload, keeps the person with the photos the device took on the phone (on an io
     * thread).
     */
    protected void keepLocalPerson(LocalPersonBean updateLocalPersonBean) {
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(updateLocalPersonBean);
    }

    private void setListeners() {
        // Each delete button removes its slot and appends an empty one, then redraws. The redraw
        // shows the button only for a filled slot whose code is not OK.
        iv_btn_user_photo_delete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePhotoBeanListsByIndex(0);
                checkTakeAPhotoAndPhotofromLibraryAndUpdatePhotoUI();
            }
        });

        iv_btn_user_photo_delete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePhotoBeanListsByIndex(1);
                checkTakeAPhotoAndPhotofromLibraryAndUpdatePhotoUI();
            }
        });

        iv_btn_user_photo_delete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePhotoBeanListsByIndex(2);
                checkTakeAPhotoAndPhotofromLibraryAndUpdatePhotoUI();
            }
        });


        // Opens FacePhotoIndicatorManagerActivity; nothing is awaited back.
        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FacePhotoIndicatorManagerActivity.newIntent(UploadLocalPersonResultDetailActivity.this));
            }
        });
        // Starts the camera screen with no result expected. Any picture file found later is added
        // by scanPictures in onStart.
        iv_add_face_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CameraFaceTrackerActivity.newIntent(UploadLocalPersonResultDetailActivity.this, "0"));
            }
        });

        // The gallery opens only after the storage permissions are granted, in
        // requestRxPermission.
        iv_add_face_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRxPermission();
            }
        });

        // Left empty on purpose of the flow: the group is read from the spinner only when saving.
        sp_groupIndex.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        // Turns the spinner position into a type value through the wiegand_type_value array and
        // reapplies the input mask for that type. It also fires after the initial setSelection.
        sp_wiegandTypeIndex.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int wiegandType = getResources().getIntArray(R.array.wiegand_type_value)[sp_wiegandTypeIndex.getSelectedItemPosition()];
                        WiegandEditTextUtils.setMaskEditTextChangedListener(et_wiegandNumber, wiegandType);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
    }





    /**
     * Writes the person, as updated by the last onNext, back to preferences so the caller can read
     * it. The result extra tells the caller whether anything was saved. super.onBackPressed
     * finishes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Log.d(TAG, "onSupportNavigateUp!!!!");
        if (isNeedUpdateLocalPersonData) {
            ConfigSharedPreferencesUtil.setUploadFaceResult(localPersonBeanResult);
        }
        Intent intent = new Intent();
        intent.putExtra("isUpdateLocalPersonData", isNeedUpdateLocalPersonData);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        return true;
    }

    /**
     * Validation runs in order: name, then the Wiegand number if one was typed, then photos. Only
     * when all pass is the person uploaded. The two upload branches differ only in whether the
     * Wiegand number was checked.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            Log.d(TAG, "onMenuItemClick");
            // ArrayAdapter reports an item's position as its id, so this is the selected position.
            // It matches the position-based selection in findViewAndInitData.
            final int groupId = (int)sp_groupIndex.getSelectedItemId();
            // Read even for non-save items; the hidden Wiegand spinner still supplies the type.
            int wiegandType = getResources().getIntArray(R.array.wiegand_type_value)[sp_wiegandTypeIndex.getSelectedItemPosition()];

            if (item.getItemId() == R.id.save_item) {
                AppUtil.hideSoftKeyboard(UploadLocalPersonResultDetailActivity.this);
                // matches("") is true only for empty text, so a name made only of spaces passes.
                if (et_faceName.getText().toString().matches("")) {
                    showSaveErrorDialog(UploadLocalPersonResultDetailActivity.this, Constants.STR_DIALOG_NOT_ENTER_USER_NAME_FAILED_CONTENT);
                    et_faceName.requestFocus();
                }
                else if (!(TextUtils.isEmpty(et_wiegandNumber.getText()))) {
                    // validateValue returns whether the number fits the type, together with a
                    // message. The message is wrapped in a font tag because showSaveErrorDialog
                    // parses HTML.
                    Pair<Boolean, String> validatePair = Constants.WIEGAND_TYPE.getEnum(wiegandType).validateValue(et_wiegandNumber.getText().toString());
                    boolean bGood = validatePair.first;
                    String strError = "<font color=#544E4E>" + validatePair.second + "</font><br/>";
                    Log.d(TAG, "wiegandType validateValue: " + bGood + ", msg= " + strError);
                    if (!bGood) {
                        showSaveErrorDialog(UploadLocalPersonResultDetailActivity.this, strError);
                        et_wiegandNumber.requestFocus();
                    } else {// check photo
                        // Collects the filled slots. A slot that already carries base64 (a photo
                        // from the device result) is sent as it is. A slot with an empty base64 (a
                        // new camera or gallery photo) is encoded into a fresh bean that has no
                        // bitmap. For example, a device photo, a gallery pick and an empty slot
                        // give two photos to send, the second freshly encoded.
                        List<PhotoBean> photos = new ArrayList<>();
                        for (PhotoBean photoBean : photoBeanLists) {
                            if (photoBean.getBmp()!= null) {
                                if (!(photoBean.getBase64Str().equals(""))) {
                                    photos.add(photoBean);
                                }
                                else {
                                    PhotoBean tempPhotoBean = new PhotoBean();
                                    tempPhotoBean.setBase64Str(BitmapAndBase64StringToolUtil.convertBitmapToBase64String(photoBean.getBmp()));
                                    photos.add(tempPhotoBean);
                                }
                            }
                        }
                        // With no photo at all, nothing is sent and the progress bar stays off.
                        if(photos.size() == 0){
                            showSaveErrorDialog(UploadLocalPersonResultDetailActivity.this, Constants.STR_DIALOG_NOT_TAKE_A_PHOTO_FAILED_CONTENT);
                        }
                        else {
                            enableProgressBar();
                            // Set before the upload starts, so the caller is told to refresh even
                            // when the upload fails.
                            isNeedUpdateLocalPersonData = true;
                            LocalPersonBean newFacePersonBean = new LocalPersonBean();
                            newFacePersonBean.setPhotos(photos);
                            // Keeping the person's id makes the device register the photos to the
                            // same user.
                            newFacePersonBean.setId(localPersonBeanResult.getId());
                            newFacePersonBean.setName(et_faceName.getText().toString());
                            newFacePersonBean.setGroupId(groupId);
                            newFacePersonBean.setNote1(et_noteOne.getText().toString());
                            newFacePersonBean.setNote2(et_noteTwo.getText().toString());
                            newFacePersonBean.setWiegandNo(et_wiegandNumber.getText().toString());
                            newFacePersonBean.setWiegandType(wiegandType);
                            newFacePersonBeanList.clear();
                            newFacePersonBeanList.add(newFacePersonBean);
                            // A subclass that saves on its own returns true here and must turn the
                            // progress bar off itself; the upload below is skipped.
                            if (savePersonInstead(newFacePersonBean)) return true;


                            // The list holds one person, so this is a single parallel rail on the
                            // io scheduler. The blocking HTTP call runs off the main thread.
                            Flowable.fromIterable(newFacePersonBeanList)
                                    .parallel(newFacePersonBeanList.size())
                                    .runOn(Schedulers.io())
                                    .map(new Function<LocalPersonBean, Pair<LocalPersonBean, RegisterUserFaceResult>>() {
                                        @Override
                                        public Pair<LocalPersonBean, RegisterUserFaceResult> apply(LocalPersonBean localPersonBean) {
                                            Log.d(TAG, "apply Thread id :" + Thread.currentThread().getId());
                                            // A new client is built for each call, from the
                                            // device's address, port and credentials.
                                            FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(geoDeviceBean.getIp(),geoDeviceBean.getPort(),geoDeviceBean.getAccount(),geoDeviceBean.getPassword(),false);
                                            // Two fixed values fill the second and third fields,
                                            // and the group id is sent as its decimal string.
                                            UserInfoBaseParameter.InfoBean userInfoBean = new UserInfoBaseParameter.InfoBean(
                                                    localPersonBean.getName(),
                                                    "SampleOwner",
                                                    "Authorized",
                                                    String.valueOf(localPersonBean.getGroupId()),
                                                    localPersonBean.getNote1(),
                                                    localPersonBean.getNote2(),
                                                    localPersonBean.getWiegandType(),
                                                    localPersonBean.getWiegandNo()
                                            );
                                            // Photos are sent in slot order; the device's
                                            // qualified list is matched back to them by index.
                                            List<String> photo = new ArrayList<>();
                                            for (PhotoBean photoBean : localPersonBean.getPhotos()){
                                                photo.add(photoBean.getBase64Str());
                                            }
                                            // A null result makes map return null, which RxJava 2
                                            // rejects. The stream then ends in onError and the
                                            // generic error dialog is shown.
                                            RegisterUserFaceResult result = faceHttpApiClient.registerUserFaceApi(localPersonBean.getId(), userInfoBean,photo);
                                            if (result != null) {
                                                return new Pair<>(localPersonBean, result);
                                            }
                                            else {
                                                return null;
                                            }
                                        }
                                    })
                                    .sequential()
                                    .doOnNext(new Consumer<Pair<LocalPersonBean, RegisterUserFaceResult>>() {
                                        @Override
                                        public void accept(Pair<LocalPersonBean, RegisterUserFaceResult> s) {
                                            Log.d(TAG, "accept Thread id :" + Thread.currentThread().getId());
                                            RegisterUserFaceResult resultBean = s.second;
                                            // A duplicate card number skips the per-photo codes
                                            // and the local save; the status is still stored on
                                            // the bean below.
                                            if (!resultBean.getResultStatus().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_STATUS_CODE.FAIL_CARDNO_DUPLICATE)){
                                                List<PhotoBean> faceBeans = new ArrayList<>();
                                                // qualified.get(i) belongs to photo i. For example,
                                                // qualified [OK, FACE_NOT_FOUND] keeps the first
                                                // photo locally and gives both photos their codes.
                                                for (int i = 0; i < resultBean.getQualified().size(); i++) {
                                                    if (resultBean.getQualified().get(i).equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK))
                                                        faceBeans.add(s.first.getPhotos().get(i));
                                                    s.first.getPhotos().get(i).setResultCode(resultBean.getQualified().get(i));
                                                }
                                                // Only photos the device accepted are kept on the
                                                // phone; a save in which every photo is refused
                                                // stores nothing.
                                                if (!faceBeans.isEmpty()){
                                                    LocalPersonBean updateLocalPersonBean = new LocalPersonBean();
                                                    updateLocalPersonBean.setPhotos(faceBeans);
                                                    updateLocalPersonBean.setId(s.first.getId());
                                                    updateLocalPersonBean.setName(s.first.getName());
                                                    updateLocalPersonBean.setGroupId(s.first.getGroupId());
                                                    updateLocalPersonBean.setNote1(s.first.getNote1());
                                                    updateLocalPersonBean.setNote2(s.first.getNote2());
                                                    updateLocalPersonBean.setWiegandNo(s.first.getWiegandNo());
                                                    updateLocalPersonBean.setWiegandType(s.first.getWiegandType());
                                                    keepLocalPerson(updateLocalPersonBean);
                                                }
                                            }
                                            // The status is recorded in every case;
                                            // checkAndUpdateUIError reads it to choose between the
                                            // card error and the photo errors.
                                            s.first.setUploadResultStatus(resultBean.getResultStatus());
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new FlowableSubscriber<Pair<LocalPersonBean, RegisterUserFaceResult>>() {
                                        @Override
                                        public void onSubscribe(Subscription s) {
                                            // Requests exactly as many results as persons were
                                            // queued, which is one.
                                            s.request(newFacePersonBeanList.size());
                                            // cancelled with the other work in onDestroy
                                            compositeDisposable.add(Disposables.fromSubscription(s));
                                            Log.d(TAG, "onSubscribe:" + Thread.currentThread().getId());
                                        }

                                        @Override
                                        public void onNext(Pair<LocalPersonBean, RegisterUserFaceResult> resultPair) {
                                            Log.d(TAG, " ThreadID:" + Thread.currentThread().getId());
                                            // On success or failure the matching dialog is shown.
                                            // The uploaded bean, now carrying codes and status,
                                            // becomes the person on screen, and the slots are
                                            // rebuilt from its photos.
                                            if (resultPair != null) {
                                                Log.d(TAG, "Face name: " + resultPair.first.getName() + " upload status: " + resultPair.second.getResultStatus());
                                                if (resultPair.second.getResultStatus().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_STATUS_CODE.SUCCESS))
                                                    uploadResultAlertDialog(UploadLocalPersonResultDetailActivity.this, Constants.STR_DIALOG_UPLOAD_MODIFY_WELL_TITLE, Constants.STR_DIALOG_UPLOAD_MODIFY_WELL_CONTENT);
                                                else
                                                    uploadResultAlertDialog(UploadLocalPersonResultDetailActivity.this, "", Constants.STR_DIALOG_FAIL_CONTENT);
                                                localPersonBeanResult = resultPair.first;
                                                // Clearing first makes checkAndUpdateUIError rebuild
                                                // the slots from the result alone, instead of
                                                // appending to the old ones.
                                                photoBeanLists.clear();
                                                checkAndUpdateUIError();

                                            }
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            Log.d(TAG, "onError:");
                                            disableProgressBar();
                                            uploadResultAlertDialog(UploadLocalPersonResultDetailActivity.this, "", Constants.STR_DIALOG_ERROR_CONTENT);
                                        }

                                        @Override
                                        public void onComplete() {
                                            Log.d(TAG, "onComplete:");
                                            disableProgressBar();
                                        }
                                    });

                        }
                    }
                } else {// wiegand empty
                    List<PhotoBean> photos = new ArrayList<>();
                    for (PhotoBean photoBean : photoBeanLists) {
                        if (photoBean.getBmp()!= null) {
                            if (!(photoBean.getBase64Str().equals(""))) {
                                photos.add(photoBean);
                            }
                            else {
                                PhotoBean tempPhotoBean = new PhotoBean();
                                tempPhotoBean.setBase64Str(BitmapAndBase64StringToolUtil.convertBitmapToBase64String(photoBean.getBmp()));
                                photos.add(tempPhotoBean);
                            }
                        }
                    }
                    if (photos.size() == 0){
                        showSaveErrorDialog(UploadLocalPersonResultDetailActivity.this, Constants.STR_DIALOG_NOT_TAKE_A_PHOTO_FAILED_CONTENT);
                    }
                    else {
                        enableProgressBar();

                        isNeedUpdateLocalPersonData = true;
                        LocalPersonBean newFacePersonBean = new LocalPersonBean();
                        newFacePersonBean.setPhotos(photos);
                        newFacePersonBean.setId(localPersonBeanResult.getId());
                        newFacePersonBean.setName(et_faceName.getText().toString());
                        newFacePersonBean.setGroupId(groupId);
                        newFacePersonBean.setNote1(et_noteOne.getText().toString());
                        newFacePersonBean.setNote2(et_noteTwo.getText().toString());
                        newFacePersonBean.setWiegandNo(et_wiegandNumber.getText().toString());
                        newFacePersonBean.setWiegandType(wiegandType);
                        newFacePersonBeanList.clear();
                        newFacePersonBeanList.add(newFacePersonBean);
                        // As in the branch above, a subclass that saves the person itself stops
                        // the upload here.
                        if (savePersonInstead(newFacePersonBean)) return true;

                        // The same single-rail io upload as above, with the same null-result and
                        // error paths.
                        Flowable.fromIterable(newFacePersonBeanList)
                                .parallel(newFacePersonBeanList.size())
                                .runOn(Schedulers.io())
                                .map(new Function<LocalPersonBean, Pair<LocalPersonBean, RegisterUserFaceResult>>() {
                                    @Override
                                    public Pair<LocalPersonBean, RegisterUserFaceResult> apply(LocalPersonBean localPersonBean) {
                                        Log.d(TAG, "apply Thread id :" + Thread.currentThread().getId());
                                        RegisterUserFaceResult result;
                                        FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(geoDeviceBean.getIp(), geoDeviceBean.getPort(), geoDeviceBean.getAccount(), geoDeviceBean.getPassword(), false);
                                        UserInfoBaseParameter.InfoBean userInfoBean = new UserInfoBaseParameter.InfoBean(
                                                localPersonBean.getName(),
                                                "SampleOwner",
                                                "Authorized",
                                                String.valueOf(localPersonBean.getGroupId()),
                                                localPersonBean.getNote1(),
                                                localPersonBean.getNote2(),
                                                localPersonBean.getWiegandType(),
                                                localPersonBean.getWiegandNo()
                                        );
                                        List<String> photo = new ArrayList<>();
                                        for (PhotoBean photoBean : localPersonBean.getPhotos()) {
                                            photo.add(photoBean.getBase64Str());
                                        }

                                        // This blocks on the HTTP call; null leads to onError.
                                        result = faceHttpApiClient.registerUserFaceApi(localPersonBean.getId(), userInfoBean, photo);

                                        if (result != null) {
                                            return new Pair<>(localPersonBean, result);
                                        } else {
                                            return null;
                                        }

                                    }
                                })
                                .sequential()
                                .doOnNext(new Consumer<Pair<LocalPersonBean, RegisterUserFaceResult>>() {
                                    @Override
                                    public void accept(Pair<LocalPersonBean, RegisterUserFaceResult> s) {
                                        Log.d(TAG, "accept Thread id :" + Thread.currentThread().getId());
                                        RegisterUserFaceResult resultBean = s.second;
                                        // Same rule as above: a duplicate card skips the codes and
                                        // the local save, but the status is still stored.
                                        if (!resultBean.getResultStatus().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_STATUS_CODE.FAIL_CARDNO_DUPLICATE)) {
                                            List<PhotoBean> faceBeans = new ArrayList<>();
                                            // Codes are matched to photos by index, and only
                                            // photos marked OK are kept locally.
                                            for (int i = 0; i < resultBean.getQualified().size(); i++) {
                                                if (resultBean.getQualified().get(i).equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK))
                                                    faceBeans.add(s.first.getPhotos().get(i));
                                                s.first.getPhotos().get(i).setResultCode(resultBean.getQualified().get(i));
                                            }

                                            if (!faceBeans.isEmpty()) {
                                                LocalPersonBean updateLocalPersonBean = new LocalPersonBean();
                                                updateLocalPersonBean.setPhotos(faceBeans);
                                                updateLocalPersonBean.setId(s.first.getId());
                                                updateLocalPersonBean.setName(s.first.getName());
                                                updateLocalPersonBean.setGroupId(s.first.getGroupId());
                                                updateLocalPersonBean.setNote1(s.first.getNote1());
                                                updateLocalPersonBean.setNote2(s.first.getNote2());
                                                updateLocalPersonBean.setWiegandNo(s.first.getWiegandNo());
                                                updateLocalPersonBean.setWiegandType(s.first.getWiegandType());
                                                keepLocalPerson(updateLocalPersonBean);
                                            }
                                        }
                                        s.first.setUploadResultStatus(resultBean.getResultStatus());
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new FlowableSubscriber<Pair<LocalPersonBean, RegisterUserFaceResult>>() {
                                    @Override
                                    public void onSubscribe(Subscription s) {
                                        // One request covers the single queued person.
                                        s.request(newFacePersonBeanList.size());
                                        // cancelled with the other work in onDestroy
                                        compositeDisposable.add(Disposables.fromSubscription(s));
                                        Log.d(TAG, "onSubscribe:" + Thread.currentThread().getId());
                                    }

                                    @Override
                                    public void onNext(Pair<LocalPersonBean, RegisterUserFaceResult> resultPair) {
                                        Log.d(TAG, " ThreadID:" + Thread.currentThread().getId());
                                        if (resultPair != null) {
                                            Log.d(TAG, "Face name: " + resultPair.first.getName() + " upload status: " + resultPair.second.getResultStatus());
                                            if (resultPair.second.getResultStatus().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_STATUS_CODE.SUCCESS))
                                                uploadResultAlertDialog(UploadLocalPersonResultDetailActivity.this, Constants.STR_DIALOG_UPLOAD_MODIFY_WELL_TITLE, Constants.STR_DIALOG_UPLOAD_MODIFY_WELL_CONTENT);
                                            else
                                                uploadResultAlertDialog(UploadLocalPersonResultDetailActivity.this, "", Constants.STR_DIALOG_FAIL_CONTENT);
                                            // The result replaces the person on screen, and the
                                            // slots are rebuilt from its photos.
                                            localPersonBeanResult = resultPair.first;
                                            photoBeanLists.clear();
                                            checkAndUpdateUIError();

                                        }
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        Log.d(TAG, "onError:");
                                        // The progress bar is turned off before the error dialog
                                        // opens.
                                        disableProgressBar();
                                        uploadResultAlertDialog(UploadLocalPersonResultDetailActivity.this, "", Constants.STR_DIALOG_ERROR_CONTENT);

                                    }

                                    @Override
                                    public void onComplete() {
                                        Log.d(TAG, "onComplete:");
                                        disableProgressBar();
                                    }
                                });
                    }
                }
            }
            // Every menu item is reported as handled, including items other than save.
            return true;
        }
    };

    /**
     * Builds a one-line label with the tag background: white centred text, ellipsized at the end,
     * auto-sized to the view and padded 5dp at the start and end.
     */
    protected TextView generateEnrollTagDeviceTextView(String deviceName) {
        TextView textView = new TextView(this);
        textView.setBackground(getResources().getDrawable(R.drawable.enroll_tag_background));
        textView.setText(deviceName);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        int padding = AppUtil.dpToPixel(this, 5);
        ViewCompat.setPaddingRelative(textView, padding, 0, padding, 0);
        return textView;
    }

    /**
     * Shows the overlay that stays up while a save is running.
     */
    protected void enableProgressBar() {
        progressBar.onEnable();
    }

    /**
     * Also called from onDestroy, so the overlay never outlives the screen.
     */
    protected void disableProgressBar() {
        progressBar.onDisable();
    }

    // Rotates the bitmap, then scales it to fit the bounds while keeping its aspect ratio
    private static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight, Matrix rotation) {
        // The rotation is applied first, so the aspect ratio below uses the turned dimensions.
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        // Non-positive bounds return the original bitmap without the rotation.
        if (maxHeight > 0 && maxWidth > 0) {
            float width = rotateBitmap.getWidth();
            float height = rotateBitmap.getHeight();
            float ratioBitmap = width / height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // The side with more room is shrunk. For 3000x4000 in 500x500, ratioBitmap is 0.75 and
            // is smaller than 1, so the width becomes 375 and the height stays 500. For 4000x3000
            // the height becomes 500 / 1.333 = 375.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            rotateBitmap = Bitmap.createScaledBitmap(rotateBitmap, finalWidth, finalHeight, true);

            // Round-trips through JPEG at quality 100, so the result is a fresh decode of the
            // compressed bytes and carries no alpha channel.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            return BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()));

        } else {
            return bitmap;
        }
    }
    /**
     * Rebuilds the photo slots and the error text from localPersonBeanResult. A duplicate-card
     * status shows all photos with the single card error, and it changes neither the error panel's
     * visibility nor tv_info. Any other status lists each photo the device refused (a code other
     * than OK; a photo not sent yet has INIT_PHOTO), as "*Photo N" followed by its reason. The
     * panel is shown only when such a photo exists.
     */
    protected void checkAndUpdateUIError(){

        // The constant is compared first, so a person with no stored status falls through to the
        // photo branch.
        if(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_STATUS_CODE.FAIL_CARDNO_DUPLICATE.equals(localPersonBeanResult.getUploadResultStatus())){
            String enrollErrorResult = "";
            // Each stored photo is decoded from its base64 and appended through refreshPictures.
            // photoBeanLists must therefore hold no earlier filled slots, which is why onNext
            // clears it first.
            for (int i=0; i< localPersonBeanResult.getPhotos().size(); i++) {
                PhotoBean photoBean = localPersonBeanResult.getPhotos().get(i);
                refreshPictures(photoBean, BitmapAndBase64StringToolUtil.convertStringToBitmap(photoBean.getBase64Str()), photoBean.getBase64Str());
            }
            enrollErrorResult = "<font color=#d0021b>" + getResources().getString(R.string.upload_face_weigand_card_error_msg) + "</font>";
            tv_enroll_error_description.setText(Html.fromHtml(enrollErrorResult));
        }else {
            String enrollErrorResult = "";
            boolean haveError = false;
            for (int i=0; i< localPersonBeanResult.getPhotos().size(); i++) {
                PhotoBean photoBean = localPersonBeanResult.getPhotos().get(i);
                refreshPictures(photoBean, BitmapAndBase64StringToolUtil.convertStringToBitmap(photoBean.getBase64Str()), photoBean.getBase64Str());
                // Codes OK and INIT_PHOTO are not errors. Every other code adds one line, so each
                // photo must carry a non-null code.
                if (!photoBean.getResultCode().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK) && !photoBean.getResultCode().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.INIT_PHOTO)) {
                    // Photos beyond the third get no number label, but their reason is still
                    // added.
                    switch (i + 1) {
                        case 3:
                            enrollErrorResult += "*<font color=#d0021b>" + getResources().getString(R.string.upload_face_photo_error_photo_3) + "</font>";
                            break;
                        case 2:
                            enrollErrorResult += "*<font color=#d0021b>" + getResources().getString(R.string.upload_face_photo_error_photo_2) + "</font>";
                            break;
                        case 1:
                            enrollErrorResult += "*<font color=#d0021b>" + getResources().getString(R.string.upload_face_photo_error_photo_1) + "</font>";
                            break;
                        default:
                            break;
                    }
                    enrollErrorResult += " ";
                    // For example, photo 2 with FACE_IS_TOO_BLUR adds the red photo-2 label, a
                    // space, the msg_2 string and a line break. Codes not listed here add nothing
                    // after the space.
                    switch (photoBean.getResultCode()) {
                        case REACH_MAX_ENROLLMENT_LIMITATION:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_100);
                            break;
                        case NOT_QUALIFY:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_0);
                            break;
                        case QUALIFY_IS_TOO_LOW:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_1);
                            break;
                        case QUALIFY_IS_TOO_BLUR:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_2);
                            break;
                        case FACE_IS_TOO_SMALL:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_3);
                            break;
                        case FACE_IS_NOT_IN_CENTER:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_4);
                            break;
                        case FACE_IS_TOO_BRIGHT:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_5);
                            break;
                        case FACE_IS_TOO_DARK:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_6);
                            break;
                        case FACE_IS_NOT_FRONT:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_7);
                            break;
                        case FACE_NOT_FOUND:
                            enrollErrorResult += getResources().getString(R.string.upload_face_photo_error_msg_8);
                            break;
                    }
                    enrollErrorResult += "<br/>";
                    haveError = true;
                }
            }
            // Being INVISIBLE rather than GONE, the panel keeps its layout space when hidden.
            if(haveError) {
                tv_info.setText(getResources().getString(R.string.upload_face_photo_error_msg));
                vg_enroll_error.setVisibility(View.VISIBLE);
            } else {
                tv_info.setText(getResources().getString(R.string.activity_add_server_info));
                vg_enroll_error.setVisibility(View.INVISIBLE);
            }
            // The built text is parsed as HTML so the font tags and line breaks take effect.
            tv_enroll_error_description.setText(Html.fromHtml(enrollErrorResult));
        }
    }

    /**
     * Compacts the slots by dropping empty ones, then appends one photo with the given bitmap and
     * base64. When sourcePhotoBean is given, its result code is copied; otherwise the code is left
     * at PhotoBean's default. Empty slots are then added until the list has at least three entries
     * for the redraw, which reads indexes 0 to 2. For example, one filled slot plus a new photo
     * gives two filled slots followed by empty ones.
     */
    private void refreshPictures(PhotoBean sourcePhotoBean, Bitmap bItmap, String base64){
        photoBeanListsTemp.clear();
        for(PhotoBean photoBean: photoBeanLists){
            if(photoBean.getBmp() != null) {
                photoBeanListsTemp.add(photoBean);
            }
        }
        photoBeanLists.clear();

        for(PhotoBean photoBean: photoBeanListsTemp) {
            if (photoBean.getBmp() != null) {
                photoBeanLists.add(photoBean);
            }
        }

        PhotoBean newPhotoBean = new PhotoBean();
        newPhotoBean.setBmp(bItmap);
        newPhotoBean.setBase64Str(base64);
        if(sourcePhotoBean!=null)
            newPhotoBean.setResultCode(sourcePhotoBean.getResultCode());
        photoBeanLists.add(newPhotoBean);

        // Padding runs only when fewer than three entries remain; a full list simply grows.
        if (photoBeanLists.size() < 3){
            for(int i = photoBeanLists.size(); i <= 3; i++){
                PhotoBean photoBean = new PhotoBean();
                photoBean.setBmp(nullBitmap);
                photoBeanLists.add(photoBean);
            }
        }

        checkTakeAPhotoAndPhotofromLibraryAndUpdatePhotoUI();
    }

    /**
     * Counts the filled slots. At Constants.MAX_PICTURE_NUMBER the camera and gallery buttons are
     * disabled; below it they are enabled again.
     */
    private void checkTakeAPhotoAndPhotofromLibraryAndUpdatePhotoUI() {
        int photoCount[] = {0};
        for (PhotoBean photoBean : photoBeanLists) {
            if (photoBean.getBmp()!= null) {
                photoCount[0] ++;
            }
        }
        if(photoCount[0] == Constants.MAX_PICTURE_NUMBER){
            iv_add_face_camera.setEnabled(false);
            iv_add_face_photo.setEnabled(false);
        }else {
            iv_add_face_camera.setEnabled(true);
            iv_add_face_photo.setEnabled(true);
        }


        // A photo the device accepted (OK) cannot be deleted, so its button is GONE; any other
        // filled slot shows the button. An empty slot shows the placeholder, and its button is
        // INVISIBLE so that it keeps its space.
        if (photoBeanLists.get(0).getBmp() != null) {
            iv_take_new_pictures1.setImageBitmap(photoBeanLists.get(0).getBmp());
            if (photoBeanLists.get(0).getResultCode().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK)){
                iv_btn_user_photo_delete1.setVisibility(View.GONE);
            } else {
                iv_btn_user_photo_delete1.setVisibility(View.VISIBLE);
            }
        } else {
            iv_take_new_pictures1.setImageBitmap(resourcesBitmap);
            iv_btn_user_photo_delete1.setVisibility(View.INVISIBLE);
        }

        if (photoBeanLists.get(1).getBmp() != null) {
            iv_take_new_pictures2.setImageBitmap(photoBeanLists.get(1).getBmp());
            if (photoBeanLists.get(1).getResultCode().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK)){
                iv_btn_user_photo_delete2.setVisibility(View.GONE);
            } else {
                iv_btn_user_photo_delete2.setVisibility(View.VISIBLE);
            }
        } else {
            iv_take_new_pictures2.setImageBitmap(resourcesBitmap);
            iv_btn_user_photo_delete2.setVisibility(View.INVISIBLE);
        }

        if (photoBeanLists.get(2).getBmp() != null) {
            iv_take_new_pictures3.setImageBitmap(photoBeanLists.get(2).getBmp());
            if (photoBeanLists.get(2).getResultCode().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK)){
                iv_btn_user_photo_delete3.setVisibility(View.GONE);
            } else {
                iv_btn_user_photo_delete3.setVisibility(View.VISIBLE);
            }
        } else {
            iv_take_new_pictures3.setImageBitmap(resourcesBitmap);
            iv_btn_user_photo_delete3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removing a slot and appending an empty one keeps the list length and shifts later photos
     * forward. For example, deleting slot 0 of photo A, photo B and an empty slot leaves photo B
     * and two empty slots.
     */
    private void removePhotoBeanListsByIndex(int index){
        photoBeanLists.remove(index);
        PhotoBean newPhotoBean = new PhotoBean();
        newPhotoBean.setBmp(nullBitmap);
        photoBeanLists.add(newPhotoBean);
    }


    /**
     * Only pictures0.jpg in the app's files directory is looked for.
     */
    private void scanPictures() {
        File directory = this.getFilesDir();
        if (!directory.exists()) {
            return;
        }
        File pictureFile;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        pictureFile = new File(directory, "pictures0.jpg");
        if (pictureFile.exists()) {
            refreshPictures(null, BitmapFactory.decodeFile(pictureFile.getPath(), options), "");
            // The file is deleted after it is read, so the next onStart does not add the same
            // picture twice. A file that fails to decode adds an empty slot.
            pictureFile.delete();
        }
        Log.d(TAG, "Take picture size: " + photoBeanLists.size());
    }


    /**
     * requestEachCombined emits one combined Permission, which is granted only when both storage
     * permissions are. A denial opens the settings dialog instead of the gallery.
     */
    private void requestRxPermission(){
        RxPermissions rxPermissions = new RxPermissions(UploadLocalPersonResultDetailActivity.this);
        rxPermissions.requestEachCombined( Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if(permission.granted){
                            // The pick comes back in onActivityResult under RESULT_LOAD_IMAGE.
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(photoPickerIntent, RESULT_LOAD_IMAGE);
                        }else {
                            List list = Arrays.asList(permission.name.split(","));
                            showSettingDialog(UploadLocalPersonResultDetailActivity.this, list);
                        }
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, and its only button opens this app's system settings page
     * and finishes the screen, so unsaved edits are left behind.
     */
    public void showSettingDialog(Context context, List<String> permissionList) {
        List<String> permissionNames = new ArrayList();
        permissionNames.add(
                context.getString(R.string.permission_name_storage)
        );
        String message = context.getString(R.string.dialog_message_permission_always_failed, TextUtils.join("\n", permissionNames));
        new AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permission)
                .setMessage(message)
                .setPositiveButton(R.string.config_system_setting_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                finish();
                            }
                        }
                ).show();
    }

    /**
     * The message is parsed as HTML, so callers may pass text with font tags. The title is empty,
     * and the dialog closes only through its OK button.
     */
    public void showSaveErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
                .setCancelable(false)
                .setTitle(Html.fromHtml(""))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.g_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();
    }

    /**
     * Shows a short toast with the text of a string resource.
     */
    protected void toast(@StringRes int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both title and message are parsed as HTML; failures pass an empty title. The dialog cannot
     * be cancelled and OK only dismisses it, so the user stays on the screen.
     */
    protected void uploadResultAlertDialog(Context context, String title, String message){
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
                .setCancelable(false)
                .setTitle(Html.fromHtml(title))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.g_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();
    }
}
