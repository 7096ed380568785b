/*
 * Drives the screen for creating or editing one person record: a name, an organization, a group,
 * two optional ids and up to Constant.MAX_PICTURE_NUMBER face pictures. The record is stored in
 * one of two Realm databases, the device set or the phone set, and can be enrolled through a bound
 * EnrollManagerService. The launch intent fills the form, and pictures are staged as files named
 * "pictures<i>.jpg" in the app's files directory, which loadPictures reads back into the list
 * shown by the adapter. Saving turns those files into base64 strings inside a single Realm
 * transaction. Uploading runs on a worker thread and posts its results to AvcHandler, which
 * handles them on the main thread. The calls in onCreate must stay in order, because init builds
 * the list and adapter that loadPictures fills.
 */
package com.ralleria.facegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.DeviceType;
import com.ralleria.facegate.database.model.UserInfo;
import com.ralleria.facegate.service.EnrollManagerService;
import com.ralleria.facegate.service.manager.DeviceManager;
import com.ralleria.facegate.service.manager.PictureLoaderManager;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;
import com.ralleria.facegate.utils.adapter.CameraUserPhotoAdapter;
import com.ralleria.facegate.utils.adapter.ReceivedResultsAdapter;
import com.ralleria.facegate.utils.callback.AvcCallBack;
import com.ralleria.facegate.utils.callback.AvcCallBackInterface;
import com.ralleria.facegate.utils.callback.HolderClickCallback;
import com.google.android.gms.samples.vision.face.facetracker.FaceTrackerActivity;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tw.com.quarotor.gvface.R;

/**
 * Implements View.OnClickListener, so one onClick handles the back, save, upload, take-picture and
 * preview views, as well as the exit button of the result dialog.
 */
public class UserSettingActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "UserSettingActivity";

    /**
     * Starts false, so the first onResume, which runs right after onCreate has already loaded the
     * pictures, only arms it. Every later onResume, such as on return from the camera screen,
     * reloads the staged files.
     */
    private boolean loadWhenResume;

    private ImageView ivBackButton;
    private ImageView ivTakePicture;
    private Button btnUploadToDevice;
    private Button btnSaveToPhone;
    private EditText etInputName;
    private EditText et_id1;
    private EditText et_id2;
    private EditText etInputOrganization;
    private LinearLayout vg_id1;
    private LinearLayout vg_id2;
    private LinearLayout vg_group;
    private TextView tv_group;

    /**
     * Message codes that AvcHandler maps to afterPictureRequestFinished and
     * afterUploadUserRequestFinished.
     */
    private static final int MSG_FINISH_GET_PICTURES = 1;
    private static final int MSG_GET_ENROLL_RESULTS = 2;
    private RecyclerView rvPictureList;
    private RelativeLayout rlShowBackgroundColor;
    private ImageView ivShowPicture;
    private TextView tvTitleOfShowingName;
    private LinearLayout ivBackButtonContainer;

    private CameraUserPhotoAdapter photoAdapter;

    /**
     * This same list instance is handed to photoAdapter, so loadPictures refills it in place and
     * then notifies the adapter. choosedPictureIndex and the adapter positions index into it.
     */
    private ArrayList<Bitmap> userPictures;
    private HolderClickCallback holderClickCallback;
    private boolean isUserInDevice;
    /**
     * Slot i is true when picture i was copied from the stored record. On update, saveUser skips
     * these slots so only newly staged files are added. The array is also passed to the camera
     * screen.
     */
    private boolean[] isOldPictures = new boolean[Constant.MAX_PICTURE_NUMBER];
    private String userUuid;
    /**
     * True only for device users opened with a "snapshot" value of "snapshot". The file
     * snapshot.jpg is then appended after the stored pictures, and for an existing record the
     * name, organization and camera are locked.
     */
    private boolean isReEnroll;
    private ProgressDialog waitDialog;

    private boolean newPictures;
    private Handler avcHandler;
    private Toast toast;
    /**
     * True while PictureLoaderManager is still fetching this user's pictures. While it is set,
     * loadPictures does not append the re-enroll snapshot, so the snapshot cannot take a slot that
     * the fetched pictures will need.
     */
    private boolean waitForQuery;
    /**
     * Set by saveUser, and true only when an existing device record was modified.
     */
    private boolean isUpdate;
    /**
     * Decided once in init from whether a UUID arrived. saveUser later generates a UUID but leaves
     * this flag alone, so it keeps telling whether the screen opened an existing record.
     */
    private boolean isNewOne;
    /**
     * The note2 strings are read from the bundle only for device types other than FR_SERVER. They
     * are written back on update, while new records always get empty notes.
     */
    private String note2KeyStr = "";
    private String note2ValueStr = "";
    /**
     * A value of -1 means no picture is previewed. onResume uses the index to put back the preview
     * bitmap that onStop removed.
     */
    private int choosedPictureIndex = -1;
    private AlertDialog resultDialog = null;
    /**
     * Holds the group names offered in the picker. When the device list is empty it falls back to
     * Constant.DEFAULT_GROUP_LISTS, and saveUser reads the name at selectGroupIndex from it.
     */
    private List<String> deviceGroupLists = new ArrayList<String>();
    private int selectGroupIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        findIds();
        init();
        // Binding completes asynchronously, so the upload button is shown later, in
        // onServiceConnected.
        doBind();
        loadPictures(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doUnBind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadWhenResume) {
            loadPictures(false);
        }
        else {
            loadWhenResume = true;
        }

        // On the first resume the service is usually not bound yet, so the button stays hidden
        // until onServiceConnected shows it.
        if (mBound && enrollManagerService.isConnected()) {
            btnUploadToDevice.setVisibility(View.VISIBLE);
        }
        else {
            btnUploadToDevice.setVisibility(View.GONE);
        }

        // The bitmap is taken from the list that was just reloaded, which replaced the recycled
        // bitmaps.
        if (choosedPictureIndex >= 0) {
            ivShowPicture.setImageBitmap(userPictures.get(choosedPictureIndex));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ivShowPicture.setImageBitmap(null);
    }

    private EnrollManagerService enrollManagerService;
    private boolean mBound;
    /**
     * When the service reports a connection, it shows the upload button and asks the service to
     * sync the server group lists. Disconnecting clears mBound, so the next onResume hides the
     * button.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            enrollManagerService =((EnrollManagerService.EnrollServiceBinder)service).getService();
            mBound =  true;
            if(enrollManagerService.isConnected()){
                btnUploadToDevice.setVisibility(View.VISIBLE);
                enrollManagerService.syncServerGroupLists();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            enrollManagerService =null;
            mBound =false;
        }
    };

    /**
     * BIND_AUTO_CREATE starts EnrollManagerService if it is not already running. The binding lasts
     * until onDestroy.
     */
    private void doBind() {
        Intent i = new Intent(this, EnrollManagerService.class);
        bindService(i, mServiceConnection,BIND_AUTO_CREATE);
    }

    private void doUnBind() {
        // onCreate always binds, so the connection is released even if it never connected.
        unbindService(mServiceConnection);
    }

    /**
     * Looks up every view used by the screen. The full-size preview starts hidden with no picture
     * chosen.
     */
    private void findIds() {
        rlShowBackgroundColor = findViewById(R.id.rl_show_background_color);
        ivBackButton = findViewById(R.id.iv_user_setting_go_back);
        ivBackButtonContainer = findViewById(R.id.iv_user_setting_go_back_container);
        tvTitleOfShowingName = findViewById(R.id.tv_user_edit_title);
        etInputName = findViewById(R.id.et_input_name_column);
        etInputOrganization = findViewById(R.id.et_input_organization_column);

        vg_group = findViewById(R.id.gv_group);
        tv_group = findViewById(R.id.tv_group);

        vg_id1 = findViewById(R.id.vg_input_id1);
        vg_id2 = findViewById(R.id.vg_input_id2);
        et_id1 = findViewById(R.id.et_input_id1);
        et_id2 = findViewById(R.id.et_input_id2);

        ivTakePicture = findViewById(R.id.iv_take_new_pictures);
        btnUploadToDevice = findViewById(R.id.btn_upload_to_device);
        btnSaveToPhone = findViewById(R.id.btn_save_to_phone);
        rvPictureList = findViewById(R.id.rv_preview_list_of_shot_pictures);
        ivShowPicture = findViewById(R.id.iv_show_picture);
        ivShowPicture.setVisibility(View.GONE);
        choosedPictureIndex = -1;
    }

    /**
     * Has two modes. With a "UUID" extra, which is a Bundle, it fills the form from an existing
     * record. Without it, it sets up an empty new user with the default groups and hidden id
     * fields. Afterwards it wires up the listeners, the picture list and the byte-length limits on
     * the text fields.
     */
    private void init() {

        avcHandler = new AvcHandler(this);
        toast = new Toast(this);
        Intent intent = this.getIntent();
        if (intent.hasExtra("UUID")) {
            Bundle bundle = intent.getBundleExtra("UUID");
            String name;
            // Device users get a single combined save-and-upload button and the device colors.
            // isUserInDevice also sends every later Realm access to the device database.
            if (Boolean.valueOf(bundle.getBoolean("device", Boolean.FALSE))) {
                btnSaveToPhone.setVisibility(View.GONE);
                btnUploadToDevice.setText(getString(R.string.usa_user_save_to_phone_and_upload));
                btnUploadToDevice.setBackgroundResource(R.drawable.avc_round_corner_color_gradient);
                isUserInDevice = true;
                isReEnroll = false;
                ivTakePicture.setImageResource(R.drawable.btn_add_photo_device_normal);
                rlShowBackgroundColor.setBackgroundColor(ContextCompat.getColor(this, R.color.avc_color_for_device));
                String snapshot = bundle.getString("snapshot", "");
                if (snapshot.equals("snapshot")) {
                    isReEnroll = true;
                }

            }
            else {
                isUserInDevice = false;
                isReEnroll = false;
            }
            name = bundle.getString("name", "");
            userUuid = bundle.getString("UUID", "");
            newPictures = false;
            waitForQuery = false;
            etInputName.setText(name);
            tvTitleOfShowingName.setText(name);
            etInputOrganization.setText(bundle.getString("organization", ""));
            deviceGroupLists.clear();

            // Only FR_SERVER devices show the id fields. For other types the fields are hidden but
            // still filled, so saving writes the original ids back unchanged.
            if(DeviceManager.getInstance().getType().toString().equals(DeviceType.FR_SERVER.toString())){
                String et_id1Text = bundle.getString("id", "");
                String et_id2Text = bundle.getString("id2", "");
                et_id1.setText(et_id1Text);
                et_id2.setText(et_id2Text);
            }
            else{
                vg_id1.setVisibility(View.GONE);
                et_id1.setVisibility(View.GONE);
                vg_id2.setVisibility(View.GONE);
                et_id2.setVisibility(View.GONE);
                et_id1.setText(bundle.getString("id", ""));
                et_id2.setText(bundle.getString("id2", ""));
                note2KeyStr = bundle.getString("note2KeyMapStr", "");
                note2ValueStr = bundle.getString("note2ValueMapStr", "");
            }
            deviceGroupLists.addAll(Constant.getDeviceGroupLists());

            if(deviceGroupLists.isEmpty()){
                deviceGroupLists.addAll(Constant.DEFAULT_GROUP_LISTS);
            }
            // The stored group name is shown even if the current list lacks it. In that case
            // indexOf returns -1, the next line clamps it to 0, and the first listed group is
            // saved unless the user picks another.
            tv_group.setText(bundle.getString("group", ""));
            // The opened user keeps its group unless another one is picked.
            selectGroupIndex = Math.max(0, deviceGroupLists.indexOf(bundle.getString("group", "")));

            // The stored pictures are fetched asynchronously. The callback's finish clears
            // waitForQuery and posts MSG_FINISH_GET_PICTURES, so the onCreate load skips the
            // snapshot and the reload in afterPictureRequestFinished adds it.
            if (intent.hasExtra("pictures")) {
                waitForQuery = true;
                AvcCallBack callback = new AvcCallBack(new AvcCallBackInterface() {
                    @Override
                    public void success(String ResultMessage) {

                    }

                    @Override
                    public void fail(String ResultMessage) {

                    }

                    @Override
                    public void finish() {
                        waitForQuery = false;
                        Message msg = new Message();
                        msg.what = MSG_FINISH_GET_PICTURES;
                        avcHandler.sendMessage(msg);
                    }
                });
                PictureLoaderManager.getInstance().setToLoadPictureOfOneUser(callback, userUuid);

                // The dialog cannot be cancelled and stays up until afterPictureRequestFinished
                // dismisses it.
                waitDialog = new ProgressDialog(this, R.style.avc_theme_dialog);
                waitDialog.setCancelable(false);
                waitDialog.setTitle(getString(R.string.usa_user_photo_request));
                waitDialog.setMessage(getString(R.string.info_wait));
                waitDialog.show();
                waitDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.avc_round_corner_color_pure_white));

            }

        } else {
            userUuid = null;
            newPictures = false;
            etInputName.setText("");
            tvTitleOfShowingName.setText("");
            etInputOrganization.setText("");
            deviceGroupLists.clear();
            deviceGroupLists.addAll(Constant.DEFAULT_GROUP_LISTS);
            tv_group.setText(Constant.DEFAULT_GROUP_LISTS.get(0));

            vg_id1.setVisibility(View.GONE);
            et_id1.setVisibility(View.GONE);
            vg_id2.setVisibility(View.GONE);
            et_id2.setVisibility(View.GONE);
        }
        // An empty UUID from the bundle also counts as a new user.
        if (userUuid == null || userUuid.isEmpty()) {
            isNewOne = true;
        } else {
            isNewOne = false;
        }
        // Runs before the first loadPictures, so staged files left over from an earlier session do
        // not show up as pictures of this user.
        cleanPreviousPicturesIfNeeded();
        if (isReEnroll && (!isNewOne)) {
            lockEdit();
        }
        ivTakePicture.setOnClickListener(this);
        ivBackButtonContainer.setOnClickListener(this);
        ivBackButton.setOnClickListener(this);

        btnUploadToDevice.setOnClickListener(this);
        btnSaveToPhone.setOnClickListener(this);
        ivShowPicture.setOnClickListener(this);

        // The group list is read again on every click, so the index picked in the dialog matches
        // deviceGroupLists as it stands when selectGroupIndex is stored.
        vg_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceGroupLists.clear();
                deviceGroupLists.addAll(Constant.getDeviceGroupLists());
                if(deviceGroupLists.isEmpty()){
                    deviceGroupLists.addAll(Constant.DEFAULT_GROUP_LISTS);
                }
                Log.d(TAG, "vg_group onClick Listener");
                CharSequence[] items = new CharSequence[deviceGroupLists.size()];
                items = deviceGroupLists.toArray(items);
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(UserSettingActivity.this, R.style.MyAppCompatAlertDialogCustom);
                builder.setTitle(getString(R.string.info_group_options));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        tv_group.setText(deviceGroupLists.get(item));
                        selectGroupIndex = item;
                    }
                });
                builder.show();
            }
        });

        userPictures = new ArrayList<>();

        // Maps the tapped thumbnail to its adapter position, shows that bitmap full size and
        // remembers the index for onResume.
        holderClickCallback = new HolderClickCallback() {
            @Override
            public void onClick(View view) {
                int position = rvPictureList.getChildAdapterPosition(view);
                ivShowPicture.setImageBitmap(userPictures.get(position));
                ivShowPicture.setVisibility(View.VISIBLE);
                choosedPictureIndex = position;
            }
        };

        photoAdapter = new CameraUserPhotoAdapter(this, userPictures, holderClickCallback, false);
        LinearLayoutManager linearHorizontalLayout = new LinearLayoutManager(this);
        linearHorizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPictureList.setLayoutManager(linearHorizontalLayout);
        rvPictureList.setAdapter(photoAdapter);
        // Trims from the end, one char at a time, until the bytes from String.getBytes (UTF-8 by
        // default on Android) fit Constant.MAX_BYTE_OF_NAME_STRING. The clear and append fire this
        // watcher again, but the text now fits, so it stops there. The title is only updated when
        // trimming happened.
        etInputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int Maxlen = Constant.MAX_BYTE_OF_NAME_STRING;
                if (str.getBytes().length > Maxlen) {
                    for (int i = str.length(); i >= 1; i--) {
                        str = str.substring(0, i);
                        if (str.getBytes().length <= Maxlen) {
                            break;
                        }
                    }
                    s.clear();
                    s.append(str);
                    tvTitleOfShowingName.setText(s.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Same trimming with a limit of 128 bytes. For example, 43 three-byte chars make 129 bytes
        // and are cut to 42 chars, which is 126 bytes.
        etInputOrganization.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int Maxlen = 128;
                if (str.getBytes().length > Maxlen) {
                    for (int i = str.length(); i >= 1; i--) {
                        str = str.substring(0, i);
                        if (str.getBytes().length <= Maxlen) {
                            break;
                        }
                    }
                    s.clear();
                    s.append(str);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Deletes pictures0 through pictures<MAX_PICTURE_NUMBER-1>. It does not touch snapshot.jpg.
     */
    private void cleanPreviousPicturesIfNeeded() {
        Log.d(TAG, "cleanPreviousPicturesIfNeeded");
        File path = getFilesDir();
        if (!path.exists()) {}
        for (int i = 0; i<Constant.MAX_PICTURE_NUMBER; i++) {
            File file = new File(path, "pictures" + i + ".jpg");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Locks the name, organization and camera, while the group and id fields stay editable.
     */
    private void lockEdit() {
        etInputName.setEnabled(false);
        etInputOrganization.setEnabled(false);
        ivTakePicture.setEnabled(false);
        ivTakePicture.setVisibility(View.GONE);
    }

    /**
     * Rebuilds userPictures and recycles the old bitmaps first, so no view may still draw them.
     * With fromDatabase true, the stored pictures fill slots 0..k-1, the snapshot can take slot k,
     * and staged files are read from there on. For example, 2 stored pictures plus a snapshot fill
     * slots 0 to 2, and the file loop starts at 3.
     */
    private void loadPictures(final boolean fromDatabase) {
        File path = getFilesDir();
        if (!path.exists()) {
            return;
        }
        int filledIndex = 0;
        for (int i = 0; i < userPictures.size(); i++) {
            if (userPictures.get(i) != null) userPictures.get(i).recycle();
        }
        userPictures.clear();
        if (fromDatabase) {
            // Every slot is marked as new before loadPictureFromDatabaseIfNeed marks the stored
            // ones again.
            for (int i = 0; i<Constant.MAX_PICTURE_NUMBER; i++) {
                isOldPictures[i] = false;
            }
            filledIndex = loadPictureFromDatabaseIfNeed(path);
            if (!this.waitForQuery && isReEnroll) {
                if (loadReEnrollPicture(filledIndex)) {
                    Log.d(TAG, "load re-enroll snapshot");
                    filledIndex++;
                }
            }
        }
        for (int i = filledIndex; i < Constant.MAX_PICTURE_NUMBER; i++) {
            File file;
            file = new File(path, "pictures" + i + ".jpg");

            if (file.exists()) {
                Log.d(TAG, "load number : " + i + " from existing file");
                Bitmap photo = BitmapAndBase64StringToolUtil.convertFileToBitmap(file);
                userPictures.add(photo);
            }
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the number of stored pictures copied, which is 0 for a new user or when no record
     * matches. In the device database only records with isValid TRUE count, while in the phone
     * database any record with the UUID matches. Each picture is added to the list, marked old and
     * written over pictures<i>.jpg. After a RealmException the count reached so far is returned,
     * and the Realm is closed either way.
     */
    private int loadPictureFromDatabaseIfNeed(File path) {
        int filledIndex = 0;
        if (userUuid == null || userUuid.isEmpty()) {
            return filledIndex;
        }
        Realm dBRealm = null;
        if (isUserInDevice) {
            dBRealm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();
        } else {
            dBRealm = GlobalRealmManager.getUserInfoInPhoneRealmInstance();
        }

        try {
            UserInfo savedUserInfo = null;
            if (isUserInDevice) {
                savedUserInfo = dBRealm.where(UserInfo.class).
                        equalTo("isValid", Boolean.TRUE).
                        equalTo("UUID", userUuid).
                        findFirst();
            } else {
                savedUserInfo = dBRealm.where(UserInfo.class).
                        equalTo("UUID", userUuid).
                        findFirst();
            }

            if (savedUserInfo != null) {
                for (; filledIndex < savedUserInfo.getSizeOfBitmap(); filledIndex++) {
                    Log.d(TAG, "load number : " + filledIndex);
                    File file = new File(path, "pictures" + filledIndex + ".jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    Log.d(TAG, "load number : " + filledIndex + " from database and create");
                    Bitmap userPhoto = savedUserInfo.getBitmap(filledIndex);
                    if (userPhoto == null) {
                        Log.e(TAG, "error : null bitmap");
                    }
                    userPictures.add(userPhoto);
                    isOldPictures[filledIndex] = true;
                    savePictureForEdit(file, filledIndex, userPhoto);
                }   
            }
        } catch (RealmException re) {
            re.printStackTrace();
        } finally {
            dBRealm.close();
        }
        return filledIndex;
    }
    
    /**
     * Places snapshot.jpg into slot filledIndex and writes it out as pictures<filledIndex>.jpg.
     * Because isOldPictures is not set for that slot, saveUser treats the snapshot as a new
     * picture. It returns true whenever the files directory exists.
     */
    private boolean loadReEnrollPicture(int filledIndex) {
        File path = getFilesDir();
        if (!path.exists()) {
            return false;
        }
        boolean ret = false;
        File file = new File(path, "snapshot" + ".jpg");
        Bitmap userPhoto = BitmapAndBase64StringToolUtil.convertFileToBitmap(file);
        file = new File(path, "pictures" + filledIndex + ".jpg");
        savePictureForEdit(file, filledIndex, userPhoto);
        userPictures.add(userPhoto);
        ret = true;
        return ret;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and writes it to the file,
     * overwriting any content. Any exception is only printed, so the slot may be left without a
     * file.
     */
    private void savePictureForEdit(File file, int index, Bitmap userPhoto) {
        try {
            Log.d(TAG, "SAVE picture : " + index + " path :" + file.getPath());
            file.createNewFile();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                userPhoto.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                outputStream.write(bytes);
                outputStream.flush();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "device" extra carries !isNewOne, which tells whether the screen opened an existing
     * record, not isUserInDevice.
     */
    private void goToTakePicture() {
        Intent intent = new Intent(this, FaceTrackerActivity.class);
        Bundle pictures = new Bundle();
        pictures.putBooleanArray("pictures", isOldPictures);
        pictures.putBoolean("device", !isNewOne);
        intent.putExtra("pictures", pictures);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_setting_go_back:
                closeIME();
                finish();
                break;
            case R.id.iv_user_setting_go_back_container:
                closeIME();
                finish();
                break;
            // This button lives in the results dialog, and showFailResults attaches this listener
            // to it in onShow.
            case R.id.btn_dialog_exit:
                if (resultDialog != null  &&  resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
                closeIME();
                finish();
                break;
            // Both save paths validate the form first, and the upload runs only after a successful
            // save.
            case R.id.btn_upload_to_device:
                if (checkStatus()) {
                    uploadUserToDevice();
                }
                break;
            case R.id.btn_save_to_phone:
                if (checkStatus()) {
                    saveLocalUser();
                }
                break;
            case R.id.iv_take_new_pictures:
                closeIME();
                goToTakePicture();
                break;

            case R.id.iv_show_picture:
                ivShowPicture.setVisibility(View.GONE);
                choosedPictureIndex = -1;
                break;
        }
    }

    /**
     * Checks the name before the pictures and reports only the first problem, either as a field
     * error or as a toast.
     */
    private boolean checkStatus() {
        boolean success = true;
        if (etInputName.getText().length() < 1) {
            etInputName.requestFocus();
            etInputName.setError(getString(R.string.usa_name_cannot_be_null));
            success = false;
        } else if (userPictures.size() < 1) {
            showToast(getString(R.string.usa_photo_not_enough));
            success = false;
        }
        return success;
    }

    private void saveLocalUser() {
        if (saveUser()) {
            showSuccessInfo(getString(R.string.usa_user_save_succeed));
        }
    }

    /**
     * saveUser commits the record first, so the service can load it by userUuid when enrolling.
     */
    private void uploadUserToDevice() {
        if (saveUser()) {
            uploadUser();
        }
    }

    /**
     * Returns false, with a failure toast, when the record could not be stored.
     */
    private boolean saveUser() {
        boolean isCreateNewUuid = (userUuid == null || userUuid.isEmpty());
        // The generated UUID stays in userUuid, so a second save on this screen finds and updates
        // the same record instead of creating another.
        if (isCreateNewUuid) {
            userUuid = UUID.randomUUID().toString();
        }

        // The save runs synchronously on the main thread. The dialog is dismissed in the finally
        // block below.
        waitDialog = new ProgressDialog(this, R.style.avc_theme_dialog);
        waitDialog.setCancelable(false);
        waitDialog.setTitle(getString(R.string.usa_user_saving));
        waitDialog.setMessage(getString(R.string.info_wait));
        waitDialog.show();
        waitDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.avc_round_corner_color_pure_white));

        File path = getFilesDir();
        Realm dBRealm;
        if (isUserInDevice) {
            dBRealm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();
        } else {
            dBRealm = GlobalRealmManager.getUserInfoInPhoneRealmInstance();
        }
        try {
            UserInfo saveUserInfo;
            if (isUserInDevice) {
                saveUserInfo = dBRealm.where(UserInfo.class).
                        equalTo("isValid", Boolean.TRUE).
                        equalTo("UUID", userUuid).
                        findFirst();
            } else {
                saveUserInfo = dBRealm.where(UserInfo.class).
                        equalTo("UUID", userUuid).
                        findFirst();
            }
            // All of the edits, reuses and inserts below are committed together, or cancelled
            // together on a RealmException.
            dBRealm.beginTransaction();
            if (saveUserInfo != null) { //Modify user information
                Log.d(TAG, "update user");
                if (isUserInDevice) {
                    isUpdate = true;
                } else {
                    isUpdate = false;
                }
                String group = deviceGroupLists.get(selectGroupIndex);
                saveUserInfo.setName(etInputName.getText().toString());
                saveUserInfo.setOrganization(etInputOrganization.getText().toString());
                saveUserInfo.setGroup(group);
                saveUserInfo.updateId1andId2(et_id1.getText().toString(), et_id2.getText().toString(), note2KeyStr, note2ValueStr);


                // Adds only staged files for slots not copied from the record, and only when i is
                // at or past the stored count. For example, with 3 stored pictures and files at
                // slots 3 and 4, both are appended in order. On this path the files are not
                // deleted.
                for (int i = 0; i < Constant.MAX_PICTURE_NUMBER; i++) {
                    String pictureStr;
                    if (!isOldPictures[i]) {
                        File file = new File(path, "pictures" + i + ".jpg");
                        if (file.exists()) {
                            pictureStr = BitmapAndBase64StringToolUtil.convertFileToBase64String(file);
                            if (i >= saveUserInfo.getSizeOfBitmap()) {
                                saveUserInfo.addNewBase64Picture(pictureStr);
                            }
                        }
                    }
                }
            } else {  //Create new user
                Log.d(TAG, "create new user");
                isUpdate = false;
                // A new device user first reuses an invalid record as an empty slot and overwrites
                // its UUID, fields and validity. Only when no such record exists is a fresh one
                // inserted. Staged files are added in index order and deleted after reading.
                if (isUserInDevice) {
                    saveUserInfo = dBRealm.where(UserInfo.class).
                            equalTo("isValid", Boolean.FALSE).
                            findFirst();
                    if (saveUserInfo == null) { //Cannot retrieve invalid(currently empty) slot user. So, make a new empty one!
                        saveUserInfo = newOneUser();
                        saveUserInfo.setValid(Boolean.TRUE);
                        dBRealm.insertOrUpdate(saveUserInfo);
                    } else {//Retrieve old invalid(currently empty) slot user.
                        String newOrganizationText = etInputOrganization.getText().toString();
                        if (newOrganizationText == null) {
                            newOrganizationText = "";
                        }
                        String newGroupStr = deviceGroupLists.get(selectGroupIndex);
                        saveUserInfo.updateUUID(userUuid);
                        saveUserInfo.updateName(etInputName.getText().toString());
                        saveUserInfo.updateOrganization(newOrganizationText);
                        saveUserInfo.updateGroup(newGroupStr);
                        saveUserInfo.updateId1andId2(et_id1.getText().toString(), et_id2.getText().toString(), "", "");

                        saveUserInfo.setValid(Boolean.TRUE);
                        for (int i = 0; i < Constant.MAX_PICTURE_NUMBER; i++) {
                            File file = new File(path, "pictures" + i + ".jpg");
                            if (file.exists()) {
                                Log.d(TAG, "add one picture " + file.getName());
                                String pictureStr = BitmapAndBase64StringToolUtil.convertFileToBase64String(file);
                                Log.d(TAG, "picture:" + pictureStr);
                                saveUserInfo.addNewBase64Picture(pictureStr);
                                file.delete();
                            }
                        }
                    }
                } else {// user stored on the phone
                    // Phone users are always inserted as a fresh record.
                    saveUserInfo = newOneUser();
                    saveUserInfo.setValid(Boolean.TRUE);
                    dBRealm.insertOrUpdate(saveUserInfo);
                }
            }

            dBRealm.commitTransaction();
            return true;
        } catch (RealmException re) {
            if (dBRealm.isInTransaction()) {
                dBRealm.cancelTransaction();
            }
            re.printStackTrace();
            showToast(getString(R.string.info_fail));
            return false;
        } finally {
            // The Realm is closed and the wait dialog dismissed on every path, including the
            // successful return.
            dBRealm.close();
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * enrollUsersToDevice blocks and returns its result strings, so it runs on a separate thread.
     * The results travel in a Bundle under "register_user" to AvcHandler, and the wait dialog
     * stays up until afterUploadUserRequestFinished.
     */
    private void uploadUser() {
        waitDialog = new ProgressDialog(this, R.style.avc_theme_dialog);
        waitDialog.setCancelable(false);
        waitDialog.setTitle(getString(R.string.usa_user_upload_request));
        waitDialog.setMessage(getString(R.string.info_wait));
        waitDialog.show();
        waitDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.avc_round_corner_color_pure_white));

        final ArrayList<String> uuidToEnroll = new ArrayList<>();
        uuidToEnroll.add(userUuid);
        Thread mWorkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> enrollResults;
                enrollResults = enrollManagerService.enrollUsersToDevice(uuidToEnroll, isUserInDevice);
                Message msg = new Message();
                Bundle enrollResultsBundle = new Bundle();
                enrollResultsBundle.putStringArrayList("register_user", enrollResults);
                msg.setData(enrollResultsBundle);
                msg.what = MSG_GET_ENROLL_RESULTS;
                avcHandler.sendMessage(msg);
            }
        });
        mWorkerThread.start();
    }

    /**
     * Builds an unsaved record from the form with empty notes and the picked group and its index.
     * Staged files are read in slot order, skipping missing ones, so files at slots 0 and 2 become
     * two pictures. Each file is deleted after it is read.
     */
    private UserInfo newOneUser() {
        String uuid = userUuid;
        String name = etInputName.getText().toString();
        String organization = etInputOrganization.getText().toString();
        if (organization == null) {
            organization = "";
        }
        String group = deviceGroupLists.get(selectGroupIndex);
        String id1 = et_id1.getText().toString();
        String id2 = et_id2.getText().toString();
        String note2ValueMapStr = "";
        String note2KeyMapStr = "";
        UserInfo saveUserInfo = new UserInfo(name, uuid, organization, group, id1, id2,  note2KeyMapStr, note2ValueMapStr, selectGroupIndex);
        saveUserInfo.setAsNewUser();
        File path = getFilesDir();
        for (int i = 0; i < Constant.MAX_PICTURE_NUMBER; i++) {
            File file = new File(path, "pictures" + i + ".jpg");
            if (file.exists()) {
                Log.d(TAG, "add one picture " + file.getName());
                String pictureStr = BitmapAndBase64StringToolUtil.convertFileToBase64String(file);
                Log.d(TAG, "picture:" + pictureStr);
                saveUserInfo.addNewBase64Picture(pictureStr);
                file.delete();
            }
        }
        return saveUserInfo;
    }

    /**
     * Runs once the async fetch has finished and waitForQuery is false, so this reload can append
     * the re-enroll snapshot.
     */
    private void afterPictureRequestFinished() {
        loadPictures(true);
        dismissDialog();
    }

    private void afterUploadUserRequestFinished(Bundle bundle) {
        dismissDialog();
        showEnrollResultsIfAnyFails(bundle);
    }

    /**
     * Counts the upload as successful only if every result string contains the localized success
     * text. An empty list therefore counts as success and ends with the success dialog, while
     * anything else lists all the results.
     */
    private void showEnrollResultsIfAnyFails(Bundle bundle) {
        ArrayList<String> enrollResults = bundle.getStringArrayList("register_user");
        boolean noFails = true;
        final ArrayList<String> finalResults = enrollResults;
        for (String s : enrollResults) {
            if (!s.contains(getString(R.string.info_success))) {
                noFails = false;
                break;
            }
        }
        if (noFails) {
            showSuccessInfo(getString(R.string.usa_user_upload_succeed));
            return;
        }
        if (isReEnroll) {
            if (isNewOne) {
                boolean caseFail = false;
            } else {
                boolean caseSuccess = false;
            }
        }
        showFailResults(finalResults);

    }

    /**
     * The list and exit button exist only once the dialog's view is shown, so they are wired in
     * onShow. Pressing exit closes the dialog and the activity.
     */
    private void showFailResults(final ArrayList<String> finalResults) {
        resultDialog = new AlertDialog.Builder(this, R.style.avc_theme_dialog).setCancelable(false).setView(R.layout.dialog_of_results_received).create();
        resultDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ListView lvResultList = UserSettingActivity.this.resultDialog.findViewById(R.id.lv_result_list);
                Button btnDialogExit = UserSettingActivity.this.resultDialog.findViewById(R.id.btn_dialog_exit);
                lvResultList.setAdapter(new ReceivedResultsAdapter(UserSettingActivity.this, R.layout.row_of_received_result, finalResults));
                btnDialogExit.setOnClickListener(UserSettingActivity.this);
            }

        });
        resultDialog.show();
        resultDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        resultDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.avc_round_corner_color_pure_white));
    }

    /**
     * The dialog cannot be cancelled. Pressing OK finishes the activity, so a successful save or
     * upload always leaves the screen.
     */
    private void showSuccessInfo(String info) {
        resultDialog =new AlertDialog.Builder(UserSettingActivity.this, R.style.avc_theme_dialog).setCancelable(false).setMessage(info).setPositiveButton(getString(R.string.info_ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }).create();
        resultDialog.show();
        resultDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.avc_color_gray, null));
        resultDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.avc_round_corner_color_pure_white));
    }

    /**
     * Dismisses whichever dialog was last stored in waitDialog, since each request replaces it
     * with a new one.
     */
    private void dismissDialog() {
        if (waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Reuses the single Toast instance but inflates a fresh layout for each message. Phone users
     * get the phone background, while device users keep the layout's default.
     */
    private void showToast(String text) {
        View toastLayout = getLayoutInflater().inflate(R.layout.avc_toast, null);
        toast.setView(toastLayout);
        TextView message = toastLayout.findViewById(R.id.tv_avc_toast_text);
        message.setText(text);
        toast.setDuration(Toast.LENGTH_LONG);
        if (!isUserInDevice) {
            LinearLayout background = toastLayout.findViewById(R.id.ll_toast_background);
            background.setBackgroundResource(R.drawable.avc_round_corner_for_phone_toast);
        }
        toast.show();
    }

    /**
     * Any view attached to this window would work as the token source; the title view is used.
     */
    private void closeIME() {
        InputMethodManager imm =(InputMethodManager)getSystemService(UserSettingActivity.this.INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(tvTitleOfShowingName.getWindowToken(),0);
        }
    }

    /**
     * Static, and it holds the activity only weakly, so a pending result does not keep a destroyed
     * screen alive. Such messages are dropped. It is created in init on the main thread, so
     * handleMessage runs there.
     */
    private static class AvcHandler extends Handler {
        private final WeakReference mActivity;
        private AvcHandler(Activity activity) {
            mActivity = new WeakReference(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            UserSettingActivity activity = (UserSettingActivity)mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_FINISH_GET_PICTURES:
                    activity.afterPictureRequestFinished();
                    break;
                case MSG_GET_ENROLL_RESULTS:
                    activity.afterUploadUserRequestFinished(msg.getData());
                    break;
            }
        }
    }

}
