/*
 * Shows the details of one queried event: the snapshot string decoded to a bitmap, plus name,
 * group and two notes. From there the user can save the snapshot to the device's picture library
 * or, for events flagged unknown, open an enrollment screen with the same bean. Callers build the
 * launch Intent with newIntent. onCreate reads the bean and flag from its extras before
 * findViewAndInitData fills the views and setListeners wires the buttons, so both fields are set
 * before any view reads them. Saving first requests storage permissions; a combined grant writes a
 * JPEG through the ContentResolver, and a refusal shows a dialog that leads to the app's system
 * settings page.
 */
package tw.com.quarotor.gvface.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.QueryEventDetailBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.utils.BitmapAndBase64StringToolUtil;
import tw.com.quarotor.gvface.utils.FileUtil;
import tw.com.quarotor.gvface.view.ProgressBarView;

public class QueryEventTypeDetailActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    private Toolbar toolbar;
    private ImageView iv_take_new_pictures1;
    private ImageView iv_take_new_pictures2;
    private ImageView iv_take_new_pictures3;
    private ImageView iv_btn_user_photo_delete1;
    private ImageView iv_btn_user_photo_delete2;
    private ImageView iv_btn_user_photo_delete3;
    private TextView tv_face_name_value, tv_group_value, tv_face_date_value, tv_note_one_value, tv_note_two_value;
    private TextView tv_weigand_type_value, tv_weigand_number_value;
    private ImageView iv_add_photo_to_library;
    private ImageView iv_add_photo_to_enroll;
    /**
     * Extra keys shared by newIntent, which writes the bundle, and onCreate, which reads it back;
     * both must use the same strings.
     */
    public static final String BUNDLE_DATA_KEY_QUERY_EVENT_DETAIL_BEAN = "QueryEventDetailBean";
    public static final String BUNDLE_DATA_KEY_IS_UNKNOWN = "Is_Unknown";
    private ProgressBarView progressBar;
    /**
     * Set once in onCreate from the launch extras and read by every later step: view filling,
     * saving and enrollment.
     */
    private QueryEventDetailBean queryEventDetailBean = null;
    /**
     * Defaults to false, so the enroll button stays hidden when the extra is absent.
     */
    private boolean isUnknown = false;

    /**
     * Returns null when the context is null, so callers should check the result before starting
     * it.
     */
    public static Intent newIntent(Context c, QueryEventDetailBean bean, boolean isUnknown) {
        if (c != null) {
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(BUNDLE_DATA_KEY_QUERY_EVENT_DETAIL_BEAN, bean);
            bundle.putBoolean(BUNDLE_DATA_KEY_IS_UNKNOWN, isUnknown);
            i.setClass(c, QueryEventTypeDetailActivity.class);
            // NEW_TASK lets a non-Activity context start this screen. CLEAR_TOP closes any
            // activities above an existing instance in the task instead of stacking a second one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtras(bundle);
            return i;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_event_type_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            queryEventDetailBean = (QueryEventDetailBean) bundle.getSerializable(BUNDLE_DATA_KEY_QUERY_EVENT_DETAIL_BEAN);
            // A bundle without the bean fails here at once rather than later inside
            // findViewAndInitData.
            if (queryEventDetailBean == null) {
                throw new RuntimeException();
            }
            isUnknown = bundle.getBoolean(BUNDLE_DATA_KEY_IS_UNKNOWN);
        }
        // Must run before setListeners, because the listeners use views that are looked up here.
        findViewAndInitData();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void findViewAndInitData() {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Makes the toolbar's home icon an up arrow; onSupportNavigateUp then handles its taps.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // init textview needs control
        tv_face_name_value = findViewById(R.id.tv_face_name_value);

        tv_group_value = findViewById(R.id.tv_group_value);

        tv_note_one_value = findViewById(R.id.tv_note_one_value);
        tv_note_two_value = findViewById(R.id.tv_note_two_value);

        tv_weigand_number_value = findViewById(R.id.tv_weigand_number_value);
        tv_weigand_type_value = findViewById(R.id.tv_weigand_type_value);

        // plugin new image disable.
        iv_take_new_pictures1 = findViewById(R.id.iv_take_new_pictures1);
        iv_take_new_pictures2 = findViewById(R.id.iv_take_new_pictures2);
        iv_take_new_pictures3 = findViewById(R.id.iv_take_new_pictures3);

        iv_btn_user_photo_delete1 = findViewById(R.id.iv_btn_user_photo_delete1);
        // This screen is read-only, so the three per-photo delete buttons are hidden.
        iv_btn_user_photo_delete1.setVisibility(View.INVISIBLE);
        iv_btn_user_photo_delete2 = findViewById(R.id.iv_btn_user_photo_delete2);
        iv_btn_user_photo_delete2.setVisibility(View.INVISIBLE);
        iv_btn_user_photo_delete3 = findViewById(R.id.iv_btn_user_photo_delete3);
        iv_btn_user_photo_delete3.setVisibility(View.INVISIBLE);

        iv_add_photo_to_library = findViewById(R.id.iv_add_photo_to_library);
        iv_add_photo_to_enroll = findViewById(R.id.iv_add_photo_to_enroll);

        progressBar = findViewById(R.id.vg_progressbar);

        // The enroll button is only shown for events marked unknown.
        if (!isUnknown) {
            iv_add_photo_to_enroll.setVisibility(View.INVISIBLE);
        }

        // show the event snapshot
        iv_take_new_pictures1.setImageBitmap(BitmapAndBase64StringToolUtil.convertStringToBitmap(queryEventDetailBean.getSnapshot()));
        // Only the first slot holds an image, because an event has a single snapshot.
        iv_take_new_pictures2.setVisibility(View.INVISIBLE);
        iv_take_new_pictures3.setVisibility(View.INVISIBLE);

        tv_face_name_value.setText(queryEventDetailBean.getName());
        tv_group_value.setText(queryEventDetailBean.getGroup_name());
        tv_note_one_value.setText(queryEventDetailBean.getNoteOne());
        tv_note_two_value.setText(queryEventDetailBean.getNoteTwo());
        tv_weigand_number_value.setText(queryEventDetailBean.getWeigandNumber());

        // map the wiegand type value to its display string
        int[] wiegandTypeArrayRemindValue = getResources().getIntArray(R.array.wiegand_type_value);
        List<Integer> wiegandTypeIntegerValueList = new ArrayList<>();
        for (int tmpRemindValue : wiegandTypeArrayRemindValue) {
            wiegandTypeIntegerValueList.add(tmpRemindValue);
        }

        // Looks up the type in two parallel resource arrays: its position in wiegand_type_value
        // picks the label at the same position in wiegand_type_string. For example, a match at the
        // third entry gives index 2 and the third string. Zero or negative types, and values not
        // in the list, leave the text unset.
        if (queryEventDetailBean.getWeigandType() > 0) {
            int tmpIndex = 0;
            for (Integer tmpInteger : wiegandTypeIntegerValueList) {
                if (tmpInteger == queryEventDetailBean.getWeigandType()) {
                    tv_weigand_type_value.setText(getResources().getStringArray(R.array.wiegand_type_string)[tmpIndex]);
                    break;
                }
                tmpIndex++;
            }
        }

        // Both Wiegand fields end up hidden, even though they have just been filled.
        tv_weigand_type_value.setVisibility(View.GONE);
        tv_weigand_number_value.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button.
        super.onBackPressed();
        return true;
    }

    private void setListeners() {
        iv_add_photo_to_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving always goes through the permission request first; addPhotoToLibrary is
                // only reached from a granted result.
                requestRxPermission();
            }
        });

        iv_add_photo_to_enroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same event bean on to the enrollment screen.
                startActivity(QueryEventFacePersonToServerActivity.newIntent(QueryEventTypeDetailActivity.this, queryEventDetailBean));
            }
        });
    }

    private void enableProgressBar() {
        progressBar.onEnable();
    }

    private void disableProgressBar() {
        progressBar.onDisable();
    }

    public void showSavePhotoDialog(final Context context, String toHtmlMessage) {
        // The dialog cannot be cancelled by tapping outside it; only OK dismisses it. Title and
        // message are parsed as HTML.
        new AlertDialog.Builder(context, R.style.MyAlertDialogTheme).setCancelable(false).setTitle(Html.fromHtml(Constants.STR_DIALOG_SUCCESS_TITLE))
                .setMessage(Html.fromHtml(toHtmlMessage))
                .setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void addPhotoToLibrary() {
        ContentResolver resolver = this.getContentResolver();
        Uri imageUri = null;
        OutputStream imageOutStream = null;
        try {
            // The file is named from the event's name and date, for example name "Amy" and date
            // "d" give "Amy_d.jpeg", in a "GVFacePhoto" folder.
            Uri fixedImageUri = FileUtil.createPictureUri(this, "image/jpeg", queryEventDetailBean.getName() + "_" + queryEventDetailBean.getDate() + ".jpeg", "GVFacePhoto");
            imageUri = Uri.parse(fixedImageUri.toString());
            imageOutStream = resolver.openOutputStream(imageUri);
            // openOutputStream can return null, so that case is turned into an IOException and
            // handled by the same cleanup path.
            if (imageOutStream == null) {
                throw new IOException("Failed to get output stream.");
            }
            Bitmap snapshot = BitmapAndBase64StringToolUtil.convertStringToBitmap(queryEventDetailBean.getSnapshot());
            // Quality 100 is the highest JPEG setting. A false result also goes to the catch
            // block, which deletes the half-written entry.
            boolean result = snapshot.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream);
            if (!result) {
                throw new IOException("Failed to save bitmap.");
            }
            // Asks the media scanner to index the new picture so that gallery apps can list it.
            MediaScannerConnection.scanFile(this, new String[]{fixedImageUri.toString()}, null, null);
            showSavePhotoDialog(this, Constants.STR_DIALOG_EVENT_TYPE_DETAIL_SAVE_PHOTO_TO_GALLERY_CONTENT);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.g_fail, Toast.LENGTH_SHORT).show();
            if (imageUri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(imageUri, null, null);
            }
        } finally {
            // The stream is closed on both the success and failure paths, after the success dialog
            // has been shown.
            if (imageOutStream != null) {
                try {
                    imageOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void requestRxPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEachCombined emits a single Permission for both storage permissions, and it
        // counts as granted only when both are granted.
        rxPermissions
                .requestEachCombined(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            addPhotoToLibrary();
                        } else {
                            // The combined name joins the individual permission names with commas,
                            // so splitting on commas gives them back.
                            List<String> permissionNameList = Arrays.asList(permission.name.split(","));
                            showSettingDialog(QueryEventTypeDetailActivity.this, permissionNameList);
                        }
                    }
                });
    }

    public void showSettingDialog(Context context, List<String> permissionNameList) {
        List<String> permissionFinalNameList = new ArrayList<>();

        // Whatever was refused, the dialog names only the storage permission.
        permissionFinalNameList.add(context.getString(R.string.permission_name_storage));

        // The message is wrapped in a font tag so that Html.fromHtml shows it in that color,
        // followed by a line break.
        String message = "<font color=#8a000000>" + context.getString(R.string.dialog_message_permission_always_failed, TextUtils.join("\n", permissionFinalNameList)) + "</font><br/>";
        new AlertDialog.Builder(context, R.style.MyAlertDialogTheme).setCancelable(false).setTitle(Html.fromHtml(Constants.STR_DIALOG_PERMISSION_TITLE))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.config_system_setting_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        //Goto Settings
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        // The activity closes after sending the user to the settings page, so a
                        // save is retried by reopening this screen.
                        finish();
                    }
                })
                .show();
    }
}
