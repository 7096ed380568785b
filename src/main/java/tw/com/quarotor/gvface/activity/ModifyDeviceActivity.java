/*
 * Lets the user edit a stored device's IP, port, account and password, and saves the change only
 * after the device at the new address answers and proves to be the same device. The record is
 * loaded from GvDatabaseManager by the key passed in newIntent and copied into four text fields.
 * On the done action the edited values go into the loaded bean. An RxJava chain on the io
 * scheduler then queries device info, compares device IDs and writes the bean back. It returns to
 * the main thread to close the screen or show a toast for the failure, and pending requests are
 * disposed in onDestroy.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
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

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.myexception.MyException;
import tw.com.quarotor.gvface.view.ProgressBarView;
import tw.com.quarotor.gvfaceapi.Constants;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.response.GetDeviceInfoResult;

public class ModifyDeviceActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    /**
     * Database key of the device being edited; set once in onCreate and used by both setViewData
     * and the done handler.
     */
    private String geoDeviceRealmKey;

    /**
     * Holds the save request's subscription so onDestroy can dispose it and no callback reaches a
     * destroyed activity.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private ProgressBarView progressBar;
    private EditText et_frServerIp;
    private EditText et_frServePort;
    private EditText et_account;
    private EditText et_password;

    /**
     * The key travels as the GeoDeviceRealmKey extra, which onCreate reads back.
     */
    public static Intent newIntent(Context context, String geoDeviceRealmKey) {
        Intent intent = new Intent(context, ModifyDeviceActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("GeoDeviceRealmKey", geoDeviceRealmKey);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device);

        Bundle receivedBundle = getIntent().getExtras();
        // When a bundle is present, an empty or absent key throws at once, since every later step
        // looks the device up by this key. With no extras at all the check is skipped and the key
        // stays null.
        if (receivedBundle != null) {
            geoDeviceRealmKey = receivedBundle.getString("GeoDeviceRealmKey");
            if (TextUtils.isEmpty(geoDeviceRealmKey)) {
                throw new RuntimeException();
            }
        }

        // Order matters: findViews must assign the fields before setViewData writes into them, and
        // the done handler installed by setToolbar reads them.
        setToolbar();
        findViews();
        setViewData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modify_device, menu);
        return true;
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_done) {
                    // The progress view is shown before validation, so each exit below, including
                    // the empty-field case, hides it again.
                    if (progressBar != null) {
                        progressBar.onEnable();
                    }

                    final String etFrServerIp = et_frServerIp.getText().toString();
                    final String etFrServerPort = et_frServePort.getText().toString();
                    final String etAccount = et_account.getText().toString();
                    final String etPassword = et_password.getText().toString();

                    // All four fields must be non-empty. Otherwise the progress view is hidden and
                    // nothing is saved, with no message shown.
                    if (!TextUtils.isEmpty(etFrServerIp) && !TextUtils.isEmpty(etFrServerPort)
                            && !TextUtils.isEmpty(etAccount) && !TextUtils.isEmpty(etPassword)) {

                        // The loaded bean is changed in memory here and written to the database
                        // only in doOnNext, after both checks pass.
                        GeoDeviceBean geoDeviceData = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);
                        geoDeviceData.setAccount(etAccount);
                        geoDeviceData.setPassword(etPassword);
                        geoDeviceData.setIp(etFrServerIp);
                        try {
                            // Integer.valueOf accepts any int text, so only non-numeric or
                            // out-of-int-range input such as "80a" reaches the catch. The catch
                            // marks the port field and keeps the screen open.
                            geoDeviceData.setPort(Integer.valueOf(etFrServerPort));
                        } catch (NumberFormatException e) {
                            if (progressBar != null) {
                                progressBar.onDisable();
                            }
                            et_frServePort.setError(getString(R.string.error_invalid_port));
                            return true;
                        }

                        final Disposable disposable = Observable.just(geoDeviceData)
                                .flatMap(new Function<GeoDeviceBean, ObservableSource<Pair<GeoDeviceBean, GetDeviceInfoResult>>>() {
                                    @Override
                                    public ObservableSource<Pair<GeoDeviceBean, GetDeviceInfoResult>> apply(GeoDeviceBean geoDeviceBean) throws Exception {
                                        String ip = geoDeviceBean.getIp();
                                        int port = geoDeviceBean.getPort();
                                        String account = geoDeviceBean.getAccount();
                                        String password = geoDeviceBean.getPassword();

                                        FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(ip, port, account, password, false);
                                        GetDeviceInfoResult getDeviceInfoResult = faceHttpApiClient.getDeviceInfoApi();

                                        if (null != getDeviceInfoResult && getDeviceInfoResult.getResultCodeEnum().equals(Constants.RESPONSE_RESULT_CODE.OK)) {
                                            return Observable.just(new Pair<>(geoDeviceBean, getDeviceInfoResult));
                                        } else {
                                            return Observable.error(new MyException.ApiResponseNotSuccessException());
                                        }
                                    }
                                })
                                .flatMap(new Function<Pair<GeoDeviceBean, GetDeviceInfoResult>, ObservableSource<Pair<GeoDeviceBean, GetDeviceInfoResult>>>() {
                                    @Override
                                    public ObservableSource<Pair<GeoDeviceBean, GetDeviceInfoResult>> apply(Pair<GeoDeviceBean, GetDeviceInfoResult> pair) throws Exception {
                                        // 確定是否同一設備
                                        GetDeviceInfoResult getDeviceInfoResult = pair.second;
                                        // Compares the UUID stored in the record with the ID the
                                        // device reports, so a record is rewritten only when the
                                        // new address reaches that same device. A mismatch becomes
                                        // DeviceNotMatchException.
                                        if (pair.first.getDeviceInfoBean().getDeviceUUID().equals(getDeviceInfoResult.getDeviceId())) {
                                            return Observable.just(pair);
                                        } else {
                                            return Observable.error(new MyException.DeviceNotMatchException());
                                        }
                                    }
                                })
                                .doOnNext(new Consumer<Pair<GeoDeviceBean, GetDeviceInfoResult>>() {
                                    @Override
                                    public void accept(Pair<GeoDeviceBean, GetDeviceInfoResult> pair) throws Exception {
                                        GeoDeviceBean geoDeviceBean = pair.first;
                                        // Still on the io thread because observeOn comes later, so
                                        // the database write finishes before the success callback
                                        // runs.
                                        GvDatabaseManager.getInstance().modifyGeoDevice(geoDeviceBean);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Pair<GeoDeviceBean, GetDeviceInfoResult>>() {
                                    @Override
                                    public void accept(Pair<GeoDeviceBean, GetDeviceInfoResult> pair) throws Exception {
                                        if (progressBar != null) {
                                            progressBar.onDisable();
                                        }
                                        finish();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        if (progressBar != null) {
                                            progressBar.onDisable();
                                        }
                                        // Each known failure gets its own message. Anything else,
                                        // such as an exception thrown inside the API client or the
                                        // database call, gets the generic g_fail toast.
                                        if (throwable instanceof MyException.ApiResponseNotSuccessException) {
                                            Toast.makeText(ModifyDeviceActivity.this, R.string.g_fail_can_not_connect, Toast.LENGTH_SHORT).show();
                                        } else if (throwable instanceof MyException.DeviceNotMatchException) {
                                            Toast.makeText(ModifyDeviceActivity.this, R.string.g_fail_not_match, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ModifyDeviceActivity.this, R.string.g_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                        compositeDisposable.add(disposable);
                    } else if (progressBar != null) {
                        progressBar.onDisable();
                    }
                }

                return true;
            }
        });
    }

    private void findViews() {
        et_frServerIp = findViewById(R.id.et_fr_server_ip);
        et_frServePort = findViewById(R.id.et_fr_server_port);
        et_account = findViewById(R.id.et_account_column);
        et_password = findViewById(R.id.et_password_column);
        progressBar = findViewById(R.id.vg_progressbar);
    }

    private void setViewData() {
        // Fills the form from the stored record; the int port is shown as text, e.g. 8080 becomes
        // "8080".
        GeoDeviceBean geoDeviceData = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);

        et_frServerIp.setText(geoDeviceData.getIp());
        et_frServePort.setText(String.valueOf(geoDeviceData.getPort()));
        et_account.setText(geoDeviceData.getAccount());
        et_password.setText(geoDeviceData.getPassword());
    }
}
