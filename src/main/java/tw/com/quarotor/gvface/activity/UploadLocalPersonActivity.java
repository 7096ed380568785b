/*
 * Drives a two-step upload of locally stored people to a chosen face device. A device-selection
 * fragment hands back a GeoDeviceBean, then a person-selection fragment keeps the activity's
 * selection list current through its callback. The toolbar save item, shown only on the second
 * step, builds one batch registration request from the selected people and their photo base64
 * strings and sends it on an io thread. It then writes per-photo result codes, upload status and
 * device links back into the same LocalPersonBean objects. A summary dialog follows, whose OK
 * button opens the result screen with those updated beans and finishes this activity.
 */
package tw.com.quarotor.gvface.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.fragment.UploadSelectGeoDeviceFragment;
import tw.com.quarotor.gvface.fragment.UploadSelectLocalPersonFragment;
import tw.com.quarotor.gvface.view.ProgressBarView;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.RegisterUserFaceParameter;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;
import tw.com.quarotor.gvfaceapi.response.RegisterUserFaceBatchResult;
import tw.com.quarotor.gvfaceapi.response.RegisterUserFaceResult;

public class UploadLocalPersonActivity extends AppCompatActivity{
    private Menu globalMenu;
    private ProgressBarView progressBar;
    /**
     * Set only when the device fragment reports NextSelectLocalPersonFragment and null before
     * that. The save item does nothing while it is null, and both the upload pipeline and the
     * dialog's OK button read it.
     */
    private GeoDeviceBean selectGeoDeviceResult;
    private Toolbar toolbar;
    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the people picked on the second step. It is final so the upload pipeline and the
     * result dialog read the same instance, and the beans in it are mutated in place by the
     * upload.
     */
    private final List<LocalPersonBean> selectLocalPersonBeanList = new ArrayList<>();
    private final List<String> successUploadFaceUUIDList = new ArrayList<>();
    private final List<RegisterUserFaceResult> uploadFaceRegisterUserFaceResultList = new ArrayList<>();

    /**
     * Collects the upload subscription so onDestroy can dispose it along with any other work added
     * here.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {

            // Only the save item starts an upload, and only once a device is chosen and at least
            // one person is selected. Any other item, or missing input, falls through and still
            // returns true, consuming the click.
            if (item.getItemId() == R.id.save_item && selectGeoDeviceResult != null && !selectLocalPersonBeanList.isEmpty()) {
                successUploadFaceUUIDList.clear();
                uploadFaceRegisterUserFaceResultList.clear();

                enableProgressBar();
                // One-element arrays let the anonymous consumers increment the counts, since
                // captured locals must be effectively final. They are written in doOnNext on the
                // io thread and read in the main-thread onNext after observeOn.
                final int[] errorUploadCount = {0};
                final int[] warningUploadCount = {0};

                Log.e(TAG, "Start Upload Time: " + System.currentTimeMillis());

                // The single dummy item only triggers flatMap, so the request building and network
                // call run on the subscribeOn io scheduler instead of the click thread.
                Disposable disposable = Observable.just(new Object())
                        .flatMap(new Function<Object, ObservableSource<RegisterUserFaceBatchResult>>() {
                            @Override
                            public ObservableSource<RegisterUserFaceBatchResult> apply(Object o) throws Exception {
                                List<RegisterUserFaceParameter> registerUserFaceParameters = new ArrayList<>();
                                String ip = selectGeoDeviceResult.getIp();
                                int port = selectGeoDeviceResult.getPort();
                                String account = selectGeoDeviceResult.getAccount();
                                String password = selectGeoDeviceResult.getPassword();
                                // A new client is built for each upload from the chosen device's
                                // connection fields.
                                FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(ip, port, account, password, false);

                                for (LocalPersonBean localPersonBean : selectLocalPersonBeanList) {
                                    // The two empty strings fill positional fields that are not
                                    // taken from the bean, and the group id is sent as text.
                                    UserInfoBaseParameter.InfoBean infoBean = new UserInfoBaseParameter.InfoBean(
                                            localPersonBean.getName(),
                                            "",
                                            "",
                                            String.valueOf(localPersonBean.getGroupId()),
                                            localPersonBean.getNote1(),
                                            localPersonBean.getNote2(),
                                            localPersonBean.getWiegandType(),
                                            localPersonBean.getWiegandNo()
                                    );

                                    // Photos are added in getPhotos() order, which matters because
                                    // qualified entry i is later written back to photo i.
                                    List<String> faceData = new ArrayList<>();
                                    for (PhotoBean photoBean : localPersonBean.getPhotos()) {
                                        faceData.add(photoBean.getBase64Str());
                                    }

                                    // The person's id is sent as the entry's UUID, and doOnNext
                                    // matches returned entries to people by comparing getId() with
                                    // getUUID().
                                    registerUserFaceParameters.add(RegisterUserFaceParameter.createRegisterUserFaceDataParameter(localPersonBean.getId(), infoBean, faceData));
                                }

                                RegisterUserFaceBatchResult registerUserFaceBatchResult = faceHttpApiClient.registerUserFaceBatchApi(registerUserFaceParameters);
                                // Only the whole-batch result code is checked here. A null result
                                // or any code other than OK becomes Observable.error, which skips
                                // doOnNext and onNext and reaches the error consumer. Per-person
                                // failures pass through as part of an OK batch.
                                if (registerUserFaceBatchResult != null && registerUserFaceBatchResult.getResultCodeEnum().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_CODE.OK)) {
                                    return Observable.just(registerUserFaceBatchResult);
                                } else {
                                    return Observable.error(new Exception());
                                }
                            }
                        })

                        .doOnNext(new Consumer<RegisterUserFaceBatchResult>() {
                            @Override
                            public void accept(RegisterUserFaceBatchResult registerUserFaceBatchResult) throws Exception {
                                //save upload result
                                for (int j = 0; j < registerUserFaceBatchResult.getUserFaceResult().size(); j++) {
                                    for (LocalPersonBean localPersonBean : selectLocalPersonBeanList) {
                                        if (localPersonBean.getId().equals(registerUserFaceBatchResult.getUserFaceResult().get(j).getUUID())) {

                                            // A duplicate card number status counts straight as an
                                            // error, with no photo codes stored and no device
                                            // link. Any other status goes on to the per-photo
                                            // checks.
                                            if (!registerUserFaceBatchResult.getUserFaceResult().get(j).getStatus().equals(tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_STATUS_CODE.FAIL_CARDNO_DUPLICATE)) {

                                                boolean okResultCodeQualified = false;
                                                boolean warnResultCodeQualified = false;
                                                boolean noResultCodeOk = false;

                                                // Qualified entry i is written back to photo i, so
                                                // the server must return no more entries than the
                                                // person has photos, or get(i) throws
                                                // IndexOutOfBoundsException. noResultCodeOk ends up
                                                // true only when no entry came back with code 0.
                                                for (int i = 0; i < registerUserFaceBatchResult.getUserFaceResult().get(j).getQualified().size(); i++) {
                                                    if (registerUserFaceBatchResult.getUserFaceResult().get(j).getQualified().get(i).getValue() == tw.com.quarotor.gvfaceapi.Constants.RESPONSE_FACE_QUALIFIED_CODE.OK.getValue()) {
                                                        okResultCodeQualified = true;
                                                        noResultCodeOk = false;
                                                    } else {
                                                        warnResultCodeQualified = true;
                                                        noResultCodeOk = !okResultCodeQualified;
                                                    }
                                                    localPersonBean.getPhotos().get(i).setResultCode(registerUserFaceBatchResult.getUserFaceResult().get(j).getQualified().get(i));
                                                }

                                                //at least one photo came back with code 0
                                                if (okResultCodeQualified) {
                                                    //link this person to this device in the local database
                                                    // The update takes an array of ids, so the person
                                                    // is sent as a one-element array.
                                                    String[] id = new String[]{localPersonBean.getId()};
                                                    // Each qualifying person triggers its own database
                                                    // update, run on the io thread inside doOnNext.
                                                    GvDatabaseManager.getInstance().updateGeoDeviceInLocalPersonRealm(id, selectGeoDeviceResult.getId());
                                                }

                                                // A person with no photo at code 0 counts as an
                                                // error. Values [0, 3] and [3, 0] both give noResultCodeOk
                                                // false and warn true, counted as a warning. An
                                                // empty list changes neither counter, so the person
                                                // counts as a success.
                                                if (noResultCodeOk) {
                                                    errorUploadCount[0]++;
                                                } else if (warnResultCodeQualified) {
                                                    warningUploadCount[0]++;
                                                }
                                            } else {
                                                errorUploadCount[0]++;
                                            }

                                            //save upload person result
                                            localPersonBean.setUploadResultStatus(registerUserFaceBatchResult.getUserFaceResult().get(j).getStatus());
                                        }
                                    }
                                }
                            }
                        })

                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<RegisterUserFaceBatchResult>() {
                            // Runs on the main thread once doOnNext has finished all counting.
                            // Success is total minus errors, so warned people are included in it.
                            // Example: 5 selected, 1 error and 2 warnings show total 5, success 4
                            // (warning 2) and error 1.
                            @Override
                            public void accept(RegisterUserFaceBatchResult registerUserFaceBatchResult) throws Exception {
                                disableProgressBar();
                                String alertDialogMessage = Constants.STR_DIALOG_TOTAL_FACE_CONTENT + "<font color=#544E4E>&nbsp;" + selectLocalPersonBeanList.size() + "</font><br/>";
                                alertDialogMessage += Constants.STR_DIALOG_SUCCESS_FACE_CONTENT + "<font color=#544E4E>&nbsp;" + (selectLocalPersonBeanList.size() - errorUploadCount[0]) + "</font>" + "<font color=#d0021b> (" + getResources().getString(R.string.dialog_message_waring_face) + "&nbsp;" + warningUploadCount[0] + ")</font><br/>";
                                alertDialogMessage += "<font color=#d0021b>" + getResources().getString(R.string.dialog_message_error_face) + "&nbsp;" + errorUploadCount[0] + "</font><br/><br/>";
                                alertDialogMessage += Constants.STR_DIALOG_WARING_CONTENT;
                                uploadResultAlertDialog(UploadLocalPersonActivity.this, Constants.STR_DIALOG_UPLOAD_RESULT_TITLE, alertDialogMessage);

                            }

                        }, new Consumer<Throwable>() {
                            // Any exception from flatMap or doOnNext ends here, and the counters
                            // are not shown. The dialog has an empty title, but its OK button
                            // still opens the result screen with the beans as far as they were
                            // updated.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                disableProgressBar();
                                uploadResultAlertDialog(UploadLocalPersonActivity.this, "", Constants.STR_DIALOG_ERROR_CONTENT);
                            }
                        });
                // Adding the subscription lets onDestroy cut off delivery, so neither consumer
                // runs against a destroyed activity.
                compositeDisposable.add(disposable);
            }
            return true;
        }
    };

    /**
     * Returns null for a null context. Otherwise the intent carries NEW_TASK and CLEAR_TOP, so a
     * non-activity context can start it and an existing instance's task is brought forward.
     */
    public static Intent newIntent(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, UploadLocalPersonActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local_person);
        setToolbarAndFindView();
        setUploadSelectGeoDeviceFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops an upload still in flight from calling back into this activity after it
        // is destroyed.
        compositeDisposable.dispose();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so checkMenuItemStatus can rebuild it. Each invalidateOptionsMenu call
        // in this class leads back here through AppCompat.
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

    //======================================================================
    // Toolbar setting
    //======================================================================
    private void setToolbarAndFindView() {

        //set up toolbar's menu feature
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //set up toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//UpButton default is false
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        progressBar = findViewById(R.id.vg_progressbar);
    }

    //check current fragment and show or hide item in menu
    private void checkMenuItemStatus() {
        // The menu is cleared first so repeated rebuilds do not add the inflated items twice.
        globalMenu.clear();
        getMenuInflater().inflate(R.menu.features_item, globalMenu);

        // Save item visibility follows whichever fragment sits in the container. This relies on
        // executePendingTransactions having already applied the latest replace.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.vg_main_fragment_container);
        if (currentFragment instanceof UploadSelectGeoDeviceFragment) {
            globalMenu.findItem(R.id.save_item).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            globalMenu.findItem(R.id.save_item).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;//返回true，上一層會吃掉事件，false不會吃掉事件
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "fragment count = " + getFragmentManager().getBackStackEntryCount());
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.vg_main_fragment_container);

        Log.d("Current fragment: ", String.valueOf(currentFragment));

        // Fragments are swapped with replace and no back stack, so back navigation is handled
        // here. On the first step the activity leaves normally. On the second it swaps back to
        // device selection, leaving selectGeoDeviceResult and the selection list as they were.
        if (currentFragment instanceof UploadSelectGeoDeviceFragment) {
            super.onBackPressed();
        } else {
            setUploadSelectGeoDeviceFragment();
            invalidateOptionsMenu();//必加, 沒加點了back後，menu項目沒更新
        }
    }

    //use dialog show upload result
    private void uploadResultAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        // The dialog cannot be cancelled, so OK is the only way out. OK always opens the result
        // screen and finishes, after a success or an error alike.
        builder.setCancelable(false);
        builder.setTitle(Html.fromHtml(title));
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the device id and the selected beans, now carrying the photo result codes
                // and upload statuses written during the upload.
                startActivity(UploadLocalPersonResultActivity.newIntent(UploadLocalPersonActivity.this, selectGeoDeviceResult.getId(), selectLocalPersonBeanList));
                finish();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //======================================================================
    // GeoDevice Fragment setting
    //======================================================================
    //set UploadSelectGeoDeviceFragment after init
    public void setUploadSelectGeoDeviceFragment() {
        Log.d(TAG, "setGvDevicesFragment");
        // Each call builds a fresh fragment and callback. Returning from the second step therefore
        // gives a new device list rather than a restored one.
        UploadSelectGeoDeviceFragment fragment = UploadSelectGeoDeviceFragment.newInstance();
        fragment.setOnFragmentInteractionCallback(new UploadSelectGeoDeviceFragment.OnFragmentInteractionCallbackCommand() {
            @Override
            public void onFragmentInteraction(String command, GeoDeviceBean selectGeoDeviceBean) {
                Log.d(TAG, "UploadSelectGeoDeviceFragment onFragmentInteraction command: " + command);
                // Only this command string acts; any other command is just logged.
                if (command.equals("NextSelectLocalPersonFragment")) {
                    selectGeoDeviceResult = selectGeoDeviceBean;
                    // The order matters: the device is recorded before the person fragment opens,
                    // and the menu is rebuilt last so that it sees the new fragment and shows the
                    // save item.
                    setUploadSelectLocalPersonFragment(selectGeoDeviceBean);
                    invalidateOptionsMenu();
                }
            }
        });
        // run at once, so the menu rebuilt next (checkMenuItemStatus) sees this fragment
        getFragmentManager().beginTransaction().replace(R.id.vg_main_fragment_container, fragment).commit();
        getFragmentManager().executePendingTransactions();
    }

    //======================================================================
    // LocalPerson Fragment setting
    //======================================================================
    public void setUploadSelectLocalPersonFragment(@NonNull GeoDeviceBean selectGeoDeviceBean) {
        Log.d(TAG, "setUploadSelectLocalPersonFragment");
        // The person fragment is created with the chosen device's id.
        UploadSelectLocalPersonFragment fragment = UploadSelectLocalPersonFragment.newInstance(selectGeoDeviceBean.getId());
        fragment.setOnFragmentInteractionCallback(new UploadSelectLocalPersonFragment.OnFragmentInteractionCallbackCommand() {
            @Override
            public void onFragmentInteraction(String command, List<LocalPersonBean> localPersonList) {
                if (command.equals("UpdateSelectLocalPersonCallback")) {
                    selectLocalPersonBeanList.clear();
                    // Each callback replaces the whole selection rather than merging it, keeping
                    // the same list instance that the upload and the dialog read.
                    selectLocalPersonBeanList.addAll(localPersonList);
                    Log.d(TAG, "Select Local Person size: " + selectLocalPersonBeanList.size());
                }
            }
        });
        // Executing the transaction at once means a menu rebuild that follows finds this fragment
        // already in the container.
        getFragmentManager().beginTransaction().replace(R.id.vg_main_fragment_container, fragment).commit();
        getFragmentManager().executePendingTransactions();
    }

    //======================================================================
    // Progress Bar setting
    //======================================================================
    private void enableProgressBar() {
        progressBar.onEnable();
    }

    /**
     * Called on both the success and the error paths before the dialog is shown, so the progress
     * bar never stays up behind it.
     */
    private void disableProgressBar() {
        progressBar.onDisable();
    }

}
