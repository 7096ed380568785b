/*
 * Collects a server's address, port, account and password from a form, which can be prefilled from
 * a UPnP search screen, and adds that server as a device when the toolbar's done item is tapped.
 * After the input checks pass, an RxJava chain runs on the IO scheduler. It reads the server's
 * device info, rejects a device whose reported id is already stored, registers this phone's FCM
 * token with the server and saves the device. It then returns to the main thread to hide the
 * progress bar and either finish or show a toast for the failure. Each chain is held in a
 * CompositeDisposable that is disposed in onDestroy.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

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

import java.util.Calendar;
import java.util.UUID;

import tw.com.quarotor.android.bean.UpnpSearchResultBean;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.myexception.MyException;
import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;
import tw.com.quarotor.gvface.utils.Triplet;
import tw.com.quarotor.gvface.utils.WifiUtil;
import tw.com.quarotor.gvface.view.ProgressBarView;
import tw.com.quarotor.gvfaceapi.Constants;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.response.GetDeviceInfoResult;
import tw.com.quarotor.gvfaceapi.response.RegisterFcmResult;

public class AddFRServerActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();


    private Toolbar toolbar;
    /**
     * Request code passed to startActivityForResult for the UPnP search and matched again in
     * onActivityResult.
     */
    private final int FOR_RESULT_REREQUEST_CODE = 1001;
    /**
     * Bundle key under which the search screen's result carries the chosen UpnpSearchResultBean;
     * it is public, so code outside this class can use it.
     */
    public static final String FOR_RESULT_RESPONSE_BUNDLE_KEY_UPNP_DEVICE_BEAN = "upnpDeviceBean";
    private EditText et_frServerIp;
    private EditText et_frServePort;
    private EditText et_account;
    private EditText et_password;
    /**
     * Only copied onto the saved bean; both API clients in the chain are built with their own
     * local false.
     */
    private boolean isHttps = false;//目前先寫死這邊暫時沒先做https

    private ProgressBarView progressBar;

    /**
     * Holds every save chain started from the done item, so that onDestroy can dispose them and
     * stop their callbacks from touching views or calling finish after the screen is gone.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fr_server);

        // setToolbar registers a click listener that reads the EditText fields, but only on a
        // click, so it is fine that findView assigns them afterwards.
        setToolbar();
        findView();
        setListeners();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_device, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search request is used; a cancelled search leaves the fields
        // as they are.
        if (RESULT_OK == resultCode && requestCode == FOR_RESULT_REREQUEST_CODE) {
            Bundle extras = data.getExtras();
            UpnpSearchResultBean upnpDeviceBean = (UpnpSearchResultBean) extras.getSerializable(FOR_RESULT_RESPONSE_BUNDLE_KEY_UPNP_DEVICE_BEAN);
            // Replaces whatever IP and port were typed with the chosen device's values.
            et_frServerIp.setText(upnpDeviceBean.getIp());
            et_frServePort.setText(upnpDeviceBean.getWebPort());
        }
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();


                // Handles two menu items, done and UPnP search; every click returns true, so the
                // item is consumed either way.
                if (itemId == R.id.action_done) {
                    // Stops at the first invalid field; the check also writes "80" into an empty
                    // port field, so the port normally has text by the time it is parsed below.
                    if (!checkConnectFRServerInputValue()) {
                        return true;
                    }
                    //開始建立連線並儲存設備
                    GeoDeviceBean geoDeviceBean = new GeoDeviceBean();
                    geoDeviceBean.setAccount(et_account.getText().toString());
                    geoDeviceBean.setPassword(et_password.getText().toString());
                    geoDeviceBean.setIp(et_frServerIp.getText().toString());
                    if (!TextUtils.isEmpty(et_frServePort.getText().toString())) {
                        try {
                            // For example, "8080" becomes 8080, while "80a" throws and puts the
                            // invalid port error on the field without starting any request.
                            geoDeviceBean.setPort(Integer.parseInt(et_frServePort.getText().toString()));
                        } catch (NumberFormatException e) {
                            et_frServePort.requestFocus();
                            et_frServePort.setError(getString(R.string.error_invalid_port));
                            return true;
                        }
                    }
                    geoDeviceBean.setHttpsEnable(isHttps);
                    // Random UUID as a local id; created and last update time share one timestamp.
                    geoDeviceBean.setId(UUID.randomUUID().toString());
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    geoDeviceBean.setCreatedTime(currentTime);
                    geoDeviceBean.setLastUpdateTime(currentTime);

                    // Shown before the request starts; both the success and the error consumer
                    // hide it again.
                    enableProgressBar();
                    // Each step runs only after the previous one emits, and an error from any step
                    // skips the remaining steps, including the database save.
                    Disposable disposable = Observable.just(geoDeviceBean)
                            .flatMap(new Function<GeoDeviceBean, ObservableSource<Pair<GeoDeviceBean, GetDeviceInfoResult>>>() {
                                @Override
                                public ObservableSource<Pair<GeoDeviceBean, GetDeviceInfoResult>> apply(GeoDeviceBean geoDeviceBean) throws Exception {
                                    String serverIp = geoDeviceBean.getIp();
                                    int serverPort = geoDeviceBean.getPort();
                                    String webApiAccount = geoDeviceBean.getAccount();
                                    String webApiPassword = geoDeviceBean.getPassword();
                                    boolean isHttps = false;

                                    FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(serverIp, serverPort, webApiAccount, webApiPassword, isHttps);
                                    GetDeviceInfoResult getDeviceInfoResult = faceHttpApiClient.getDeviceInfoApi();
                                    // Success needs a non-null result whose code is OK; anything
                                    // else becomes ApiResponseNotSuccessException, which shows the
                                    // cannot-connect toast.
                                    if (getDeviceInfoResult != null && getDeviceInfoResult.getResultCodeEnum().equals(Constants.RESPONSE_RESULT_CODE.OK)) {
                                        return Observable.just(new Pair(geoDeviceBean, getDeviceInfoResult));
                                    } else {
                                        return Observable.error(new MyException.ApiResponseNotSuccessException());
                                    }
                                }
                            })
                            .flatMap(new Function<Pair<GeoDeviceBean, GetDeviceInfoResult>, ObservableSource<Pair<GeoDeviceBean, GetDeviceInfoResult>>>() {
                                @Override
                                public ObservableSource<Pair<GeoDeviceBean, GetDeviceInfoResult>> apply(Pair<GeoDeviceBean, GetDeviceInfoResult> pair) throws Exception {
                                    // The duplicate check uses the device id the server reports,
                                    // not the random UUID set above, so the same server entered
                                    // under a different IP is still found in the database.
                                    String dbGeoDeviceUuid = pair.second.getDeviceId();
                                    GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataByUuid(dbGeoDeviceUuid);
                                    if (geoDeviceBean == null) {
                                        return Observable.just(pair);
                                    } else {
                                        // A match ends the chain with DeviceAlreadyInDbException
                                        // before any FCM registration.
                                        return Observable.error(new MyException.DeviceAlreadyInDbException());
                                    }
                                }
                            })
                            .flatMap(new Function<Pair<GeoDeviceBean, GetDeviceInfoResult>, ObservableSource<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>>>() {
                                @Override
                                public ObservableSource<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>> apply(Pair<GeoDeviceBean, GetDeviceInfoResult> pair) throws Exception {
                                    String serverIp = pair.first.getIp();
                                    int serverPort = pair.first.getPort();
                                    String webApiAccount = pair.first.getAccount();
                                    String webApiPassword = pair.first.getPassword();
                                    boolean isHttps = false;
                                    // The FCM token comes from shared preferences and is sent with
                                    // the phone name, Android version and app version.
                                    String deviceToken_fcmToken = ConfigSharedPreferencesUtil.getFCMToken();
                                    String phoneName = MainApplication.getMobileName();
                                    String androidSystemVersion = MainApplication.getAndroidOSVersion();
                                    String appVersion = MainApplication.getAppVersion();
                                    FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(serverIp, serverPort, webApiAccount, webApiPassword, isHttps);
                                    RegisterFcmResult registerFcmResult = faceHttpApiClient.registerFcm(phoneName, androidSystemVersion, appVersion, deviceToken_fcmToken);
                                    // Only a null result counts as a failure here; the content of
                                    // a non-null RegisterFcmResult is not checked.
                                    if (registerFcmResult != null) {
                                        return Observable.just(new Triplet(pair.first, pair.second, registerFcmResult));
                                    } else {
                                        return Observable.error(new MyException.ApiResponseNotSuccessTokenException());
                                    }
                                }

                            })
                            .doOnNext(new Consumer<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>>() {
                                @Override
                                public void accept(Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult> triplet) throws Exception {
                                    GeoDeviceBean geoDeviceBean = triplet.getFirst();
                                    GetDeviceInfoResult getDeviceInfoResult = triplet.getSecond();
                                    // Saves both the server's reported info and the locally built
                                    // bean.
                                    GvDatabaseManager.getInstance().saveGeoDevice(getDeviceInfoResult, geoDeviceBean);
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>>() {
                                @Override
                                public void accept(Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult> triplet) throws Exception {
                                    disableProgressBar();
                                    GetDeviceInfoResult getDeviceInfoResult = triplet.getSecond();
                                    RegisterFcmResult registerFcmResult = triplet.getThird();

                                    // Closes the screen without setting a result.
                                    finish();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    disableProgressBar();
                                    // Each of the three custom exceptions has its own message; any
                                    // other throwable, such as an exception thrown by the API
                                    // client or the database, gets the generic failure toast.
                                    if (throwable instanceof MyException.ApiResponseNotSuccessException) {
                                        Toast.makeText(AddFRServerActivity.this, R.string.g_fail_can_not_connect, Toast.LENGTH_SHORT).show();
                                    } else if (throwable instanceof MyException.DeviceAlreadyInDbException) {
                                        Toast.makeText(AddFRServerActivity.this, R.string.g_fail_already_in_db, Toast.LENGTH_SHORT).show();
                                    } else if (throwable instanceof MyException.ApiResponseNotSuccessTokenException) {
                                        Toast.makeText(AddFRServerActivity.this, R.string.g_fail_send_token_fail, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(AddFRServerActivity.this, R.string.g_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    // Added after subscribe; disposing it in onDestroy cancels the chain if it is
                    // still running.
                    compositeDisposable.add(disposable);
                } else if (itemId == R.id.action_upnpsearch) {
                    // The chosen device comes back through onActivityResult under the same request
                    // code.
                    startActivityForResult(UpnpSearchActivity.newIntent(AddFRServerActivity.this), FOR_RESULT_REREQUEST_CODE);
                }

                return true;
            }
        });
    }

    private void findView() {
        et_frServerIp = findViewById(R.id.et_fr_server_ip);
        et_frServePort = findViewById(R.id.et_fr_server_port);
        et_account = findViewById(R.id.et_account_column);
        et_password = findViewById(R.id.et_password_column);
        progressBar=findViewById(R.id.vg_progressbar);
    }

    /**
     * Empty, though onCreate calls it.
     */
    private void setListeners() {
    }


    private boolean checkConnectFRServerInputValue() {
        // The IP has to pass WifiUtil's IPValidate; on failure the field gets focus and an error,
        // and no request is made.
        if (!WifiUtil.getInstance().IPValidate(et_frServerIp.getText().toString())) {
            et_frServerIp.requestFocus();
            et_frServerIp.setError(getString(R.string.error_invalid_ip_address));
            return false;

        }
        // An empty port is given the default value 80 by writing it into the field, so the user
        // can see the value that is used.
        if (et_frServePort.getText().toString().isEmpty()) {
            et_frServePort.setText("80");
        }
        // Account and password are checked only for being non-empty; their values are checked by
        // the server's response in the chain.
        if (et_account.getText().toString().isEmpty()) {
            et_account.requestFocus();
            et_account.setError(getString(R.string.error_empty_filed));
            return false;
        }
        if (et_password.getText().toString().isEmpty()) {
            et_password.requestFocus();
            et_password.setError(getString(R.string.error_empty_filed));
            return false;
        }
        return true;
    }
    private void enableProgressBar() {
        progressBar.onEnable();
    }

    private void disableProgressBar() {
        progressBar.onDisable();
    }
}
