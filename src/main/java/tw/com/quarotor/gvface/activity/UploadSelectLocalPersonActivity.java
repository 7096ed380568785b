/*
 * Lets the user pick locally stored people and register their face photos on one chosen device in
 * a single batch request. The device is looked up from the key passed in newIntent, the person
 * list feeds a RecyclerView adapter, and the adapter's add/remove callbacks and the select-all
 * button keep selectLocalPersonBeanList in step with the screen. The toolbar save item builds the
 * batch on an IO thread, writes each person's per-photo results back onto the same bean objects,
 * and shows an HTML summary dialog on the main thread. The dialog's OK button opens the result
 * screen with the selection and closes this one.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.UploadSelectLocalPersonListAdapter;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.view.ProgressBarView;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.RegisterUserFaceParameter;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;
import tw.com.quarotor.gvfaceapi.response.RegisterUserFaceBatchResult;

public class UploadSelectLocalPersonActivity extends AppCompatActivity {
    /**
     * Log tag taken from the runtime class name, so it always matches the class.
     */
    private final String TAG = getClass().getSimpleName();

    private LinearLayoutManager linearLayoutManager;
    private ProgressBarView progressBar;
    private FrameLayout frameLayout;
    private Button btn_selectAllOrNotLocalPerson;
    private TextView tv_SelectLocalPersonNumber;
    private RecyclerView recyclerView;
    private UploadSelectLocalPersonListAdapter uploadSelectLocalPersonListAdapter;
    /**
     * Holds every local person loaded from the database; the adapter is given this same list
     * instance.
     */
    private List<LocalPersonBean> localPersonBeanList = new ArrayList<>();
    /**
     * Holds references to beans from localPersonBeanList, not copies, so upload results written
     * onto them are what the result screen receives.
     */
    private List<LocalPersonBean> selectLocalPersonBeanList = new ArrayList<>();
    private final List<String> successUploadFaceUUIDList = new ArrayList<>();

    private GeoDeviceBean geoDeviceBean = null;
    private String geoDeviceRealmKey;
    /**
     * Collects the upload subscription so onDestroy can drop it; once disposed, a pending upload
     * no longer reaches the dialog callbacks.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /*****
     * * * * * * * * * * * * * Toolbar * * * * * * * * * * * * *
     *****/
    private Toolbar toolbar;
    private Menu globalMenu;

    /**
     * Handles the save item: one batch call for all selected people, then a summary of total,
     * successful, warning and error counts.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.save_item) {
                // With no device or an empty selection the click does nothing, but it is still
                // reported as handled.
                if (geoDeviceBean != null && !selectLocalPersonBeanList.isEmpty()) {
                    successUploadFaceUUIDList.clear();
                    enableProgressBar();
                    // Single-element arrays because anonymous classes can only capture effectively
                    // final locals; doOnNext increments them on the IO thread and the subscriber
                    // reads them on the main thread afterwards.
                    final int[] errorUploadCount = {0};
                    final int[] warningUploadCount = {0};
                    // Starting from just(new Object()) and doing the work inside flatMap delays
                    // the network call until subscription, so it runs on the IO scheduler instead
                    // of on the main thread where the chain is built.
                    Disposable disposable = Observable.just(new Object()).flatMap(new Function<Object, ObservableSource<RegisterUserFaceBatchResult>>() {
                        @Override
                        public ObservableSource<RegisterUserFaceBatchResult> apply(Object o) throws Exception {
                            //**********  parameter *********************
                            List<RegisterUserFaceParameter> registerUserFaceParameterList = new ArrayList<>();
                            String deviceIp = geoDeviceBean.getIp();
                            int devicePort = geoDeviceBean.getPort();
                            String deviceAccount = geoDeviceBean.getAccount();
                            String devicePwd = geoDeviceBean.getPassword();
                            // The client is built from the device's stored IP, port, account and
                            // password.
                            FaceHttpApiClient faceApiClient = new FaceHttpApiClient(deviceIp, devicePort, deviceAccount, devicePwd, false);
                            //******************************************

                            for (LocalPersonBean localPersonBean : selectLocalPersonBeanList) {
                                // The group id is sent as a string.
                                UserInfoBaseParameter.InfoBean infoBean = new UserInfoBaseParameter.InfoBean(localPersonBean.getName(), "", "", String.valueOf(localPersonBean.getGroupId()), localPersonBean.getNote1(), localPersonBean.getNote2(), localPersonBean.getWiegandType(), localPersonBean.getWiegandNo());
                                List<String> base64Strings = new ArrayList<>();
                                // Photo order is kept, so the j-th qualified result later maps to
                                // the j-th photo.
                                for (PhotoBean photoBean : localPersonBean.getPhotos()) {
                                    base64Strings.add(photoBean.getBase64Str());
                                }
                                // The local person's id is the key sent with each entry; results
                                // are matched back by comparing it to the returned UUID.
                                RegisterUserFaceParameter registerUserFaceParameter = RegisterUserFaceParameter.createRegisterUserFaceDataParameter(localPersonBean.getId(), infoBean, base64Strings);
                                registerUserFaceParameterList.add(registerUserFaceParameter);

                            }
                            //**********  parameter *********************
                            RegisterUserFaceBatchResult registerUserFaceBatchResult = faceApiClient.registerUserFaceBatchApi(registerUserFaceParameterList);
                            // A null result or any code other than OK becomes an error, which
                            // skips doOnNext and goes to the error consumer's generic dialog.
                            if (registerUserFaceBatchResult != null && registerUserFaceBatchResult.getResultCodeEnum().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_CODE.OK)) {
                                return Observable.just(registerUserFaceBatchResult);
                            } else {
                                return Observable.error(new Exception());
                            }
                            //******************************************

                        }
                    }).doOnNext(new Consumer<RegisterUserFaceBatchResult>() {
                        @Override
                        public void accept(RegisterUserFaceBatchResult registerUserFaceBatchResult) throws Exception {
                            // set result status code and qualified code
                            for (int i = 0; i < registerUserFaceBatchResult.getUserFaceResult().size(); i++) {
                                for (LocalPersonBean localPersonBean : selectLocalPersonBeanList) {
                                    if (localPersonBean.getId().equals(registerUserFaceBatchResult.getUserFaceResult().get(i).getUUID())) {
                                        boolean isSuccessUploadFace = true;
                                        boolean hasQualifiedStatusOK = false;
                                        boolean hasQualifiedStatusWarning = false;
                                        boolean hasQualifiedStatusError = false;
                                        // A duplicate card number marks the whole person failed
                                        // and leaves their photos without result codes.
                                        if (!registerUserFaceBatchResult.getUserFaceResult().get(i).getStatus().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_STATUS_CODE.FAIL_CARDNO_DUPLICATE)) {
                                            for (int j = 0; j < registerUserFaceBatchResult.getUserFaceResult().get(i).getQualified().size(); j++) {
                                                // Walking the photos in order: an accepted photo
                                                // clears the error flag, and a rejected one sets it
                                                // only if none was accepted earlier. Example:
                                                // [rejected, accepted] ends with error false and
                                                // warning true; [rejected, rejected] ends with error
                                                // true.
                                                if (registerUserFaceBatchResult.getUserFaceResult().get(i).getQualified().get(j).getValue() == tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK.getValue()) {
                                                    hasQualifiedStatusOK = true;
                                                    hasQualifiedStatusError = false;
                                                } else {
                                                    hasQualifiedStatusWarning = true;
                                                    // an error only while no photo has been accepted
                                                    hasQualifiedStatusError = !hasQualifiedStatusOK;
                                                }
                                                // Assumes the qualified list is no longer than the
                                                // person's photo list.
                                                localPersonBean.getPhotos().get(j).setResultCode(registerUserFaceBatchResult.getUserFaceResult().get(i).getQualified().get(j));
                                            }
                                        } else {
                                            isSuccessUploadFace = false;
                                        }
                                        // At least one accepted photo is enough to record this
                                        // device on the person in the database.
                                        if (hasQualifiedStatusOK) {
                                            String realmKeys[] = {localPersonBean.getId()};
                                            GvDatabaseManager.getInstance().updateGeoDeviceInLocalPersonRealm(realmKeys, geoDeviceBean.getId());
                                        }
                                        // Each person adds to at most one counter. Error outranks
                                        // warning, and a duplicate card number counts as an error.
                                        // A person whose photos were all accepted adds to neither.
                                        if (hasQualifiedStatusError) {
                                            errorUploadCount[0]++;
                                        } else if (hasQualifiedStatusWarning) {
                                            warningUploadCount[0]++;
                                        } else if (!isSuccessUploadFace) {
                                            errorUploadCount[0]++;
                                        }
                                        // The raw status is stored on the bean for the result
                                        // screen.
                                        localPersonBean.setUploadResultStatus(registerUserFaceBatchResult.getUserFaceResult().get(i).getStatus());
                                    }
                                }
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RegisterUserFaceBatchResult>() {
                        @Override
                        public void accept(RegisterUserFaceBatchResult registerUserFaceBatchResult) throws Exception {

                            // Runs on the main thread because of observeOn, so the progress bar
                            // and dialog can be touched here.
                            disableProgressBar();
                            String message1 = Constants.STR_DIALOG_TOTAL_FACE_CONTENT;
                            String space = "&nbsp;";
                            String fontColor = "<font color=#544E4E>";
                            String messageSpace = "<br/>";
                            String fontColorE = "</font>";

                            // The message is HTML because uploadResultAlertDialog passes it
                            // through Html.fromHtml. &nbsp; and <br/> give the spacing and line
                            // breaks.
                            String message2 = message1 + fontColor + space + selectLocalPersonBeanList.size() + fontColorE + messageSpace;
                            // Success is the total minus errors, so warned people count as
                            // successful. Example: 5 selected with 1 error and 2 warnings shows
                            // total 5, success 4 (warning 2), error 1.
                            String message3 = message2 + Constants.STR_DIALOG_SUCCESS_FACE_CONTENT + fontColor + space + (selectLocalPersonBeanList.size() - errorUploadCount[0]) +
                                    fontColorE + "<font color=#d0021b> (" + getResources().getString(R.string.dialog_message_waring_face) + space + warningUploadCount[0] + ")</font>" + messageSpace;
                            // Errors are shown in red and followed by a blank line.
                            String message4 = message3 + "<font color=#d0021b>" + getResources().getString(R.string.dialog_message_error_face) + space + errorUploadCount[0] + "</font><br/>" + messageSpace;
                            String message5 = message4 + Constants.STR_DIALOG_WARING_CONTENT;
                            uploadResultAlertDialog(UploadSelectLocalPersonActivity.this, Constants.STR_DIALOG_UPLOAD_RESULT_TITLE,
                                    message5);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The error path also ends in the same dialog, whose OK still opens
                            // the result screen.
                            throwable.printStackTrace();
                            disableProgressBar();
                            uploadResultAlertDialog(UploadSelectLocalPersonActivity.this, "", Constants.STR_DIALOG_ERROR_CONTENT);
                        }
                    });
                    compositeDisposable.add(disposable);
                }
            }

            return true;
        }
    };


    /***** * * * * Toolbar About Activity Life Cycle * * * *******/
    public static Intent newIntent(Context context, @NonNull String geoDeviceRealmKey) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("GeoDeviceRealmKey", geoDeviceRealmKey);
        intent.setClass(context, UploadSelectLocalPersonActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_select_local_person);

        /******  Toolbar   **********/
        setToolbar();
        // An extras bundle whose key is empty or missing throws at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            geoDeviceRealmKey = bundle.getString("GeoDeviceRealmKey");
            if (TextUtils.isEmpty(geoDeviceRealmKey)) {
                throw new RuntimeException();
            } else {
                geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);
            }
        }
        // The device is looked up a second time here, independently of the geoDeviceBean field.
        findViewsAndInitData(GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey));
        // The progress bar is first used on a save click, after onCreate has found it.
        progressBar = findViewById(R.id.vg_progressbar);
    }

    @Override
    public void onStart() {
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops a running upload's callbacks from touching a destroyed activity.
        compositeDisposable.dispose();
    }

    /***** * * * * Toolbar Method * * * *******/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so checkMenuItemStatus can rebuild it.
        globalMenu = menu;
        checkMenuItemStatus();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the menu, inflates it again and always shows the save item.
     */
    private void checkMenuItemStatus() {
        // Clearing first keeps repeated calls from inflating duplicate items.
        globalMenu.clear();
        getMenuInflater().inflate(R.menu.features_item, globalMenu);
        globalMenu.findItem(R.id.save_item).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /*****
     * * * * * * * * * * * * * * * * setToolbar * * * * * * * * * * * * * * * *
     *****/
    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        super.onBackPressed();
        return true;
    }

    /**
     * Loads all local people, binds the adapter and wires the selection callbacks. It starts both
     * lists empty, so the visible count and the selection agree.
     */
    private void findViewsAndInitData(@NonNull GeoDeviceBean geoDeviceBean) {
        localPersonBeanList.clear();
        selectLocalPersonBeanList.clear();
        localPersonBeanList.addAll(GvDatabaseManager.getInstance().getLocalPersonList());
        btn_selectAllOrNotLocalPerson = findViewById(R.id.btn_select_all_or_not_local_person);
        tv_SelectLocalPersonNumber = findViewById(R.id.tv_select_local_person_number);
        recyclerView = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        uploadSelectLocalPersonListAdapter = new UploadSelectLocalPersonListAdapter(this, localPersonBeanList, geoDeviceBean);
        recyclerView.setAdapter(uploadSelectLocalPersonListAdapter);
        uploadSelectLocalPersonListAdapter.setOnItemClickListener(new UploadSelectLocalPersonListAdapter.OnLocalPersonItemClickListener() {
            @Override
            public void onAddItemClick(LocalPersonBean localPersonBean) {
                // Appends without a duplicate check; the adapter decides when this callback fires.
                selectLocalPersonBeanList.add(localPersonBean);
                Log.d(TAG, "selectLocalPersonBeanList: " + selectLocalPersonBeanList.size() + " Id: " + localPersonBean.getId() + " face name: " + localPersonBean.getName());
                // The count text is the start string, the selection size and the end string joined
                // together.
                tv_SelectLocalPersonNumber.setText(getResources().getText(R.string.upload_select_local_person_text_number_start) + String.valueOf(selectLocalPersonBeanList.size()) + getResources().getText(R.string.upload_select_local_person_text_number_end));
            }

            @Override
            public void onRemoveItemClick(LocalPersonBean localPersonBean) {
                // Removes the first entry equal to the given bean.
                selectLocalPersonBeanList.remove(localPersonBean);
                Log.d(TAG, "selectLocalPersonBeanList: " + selectLocalPersonBeanList.size() + " Id: " + localPersonBean.getId() + " face name: " + localPersonBean.getName());
                tv_SelectLocalPersonNumber.setText(getResources().getText(R.string.upload_select_local_person_text_number_start) + String.valueOf(selectLocalPersonBeanList.size()) + getResources().getText(R.string.upload_select_local_person_text_number_end));
            }
        });

        btn_selectAllOrNotLocalPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always selects everyone: the adapter is told to mark all rows, and the selection
                // is replaced with the full list, so earlier picks are not doubled.
                uploadSelectLocalPersonListAdapter.selectAllStatus(true);
                selectLocalPersonBeanList.clear();
                selectLocalPersonBeanList.addAll(localPersonBeanList);
                Log.d(TAG, "selectLocalPersonBeanList: " + selectLocalPersonBeanList.size());
                tv_SelectLocalPersonNumber.setText(getResources().getText(R.string.upload_select_local_person_text_number_start) + String.valueOf(selectLocalPersonBeanList.size()) + getResources().getText(R.string.upload_select_local_person_text_number_end));
            }
        });
    }

    private void uploadResultAlertDialog(Context context, String title, String message) {
        // Not cancelable, so OK is the only way out. Title and message go through Html.fromHtml,
        // which is why the summary is built as HTML.
        new AlertDialog.Builder(context, R.style.MyAlertDialogTheme).setCancelable(false)
                .setTitle(Html.fromHtml(title)).setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the device key and the selected beans, with their upload results,
                        // to the result screen, then finishes this activity.
                        UploadSelectLocalPersonActivity.this.startActivity(UploadLocalPersonResultActivity.newIntent(UploadSelectLocalPersonActivity.this, geoDeviceRealmKey, selectLocalPersonBeanList));
                        UploadSelectLocalPersonActivity.this.finish();
                        dialog.dismiss();
                    }
                }).show();
    }

    /*****
     * * * * * * * * * Utils * * * * * * * * *
     *****/

    private void enableProgressBar() {
        // Shown while the batch upload runs; disableProgressBar hides it in both the success and
        // error paths.
        progressBar.onEnable();
    }

    private void disableProgressBar() {
        progressBar.onDisable();
    }

}
