/*
 * Shows the devices stored in the local database as cards in a RecyclerView and, each time the
 * fragment starts or the user swipes to refresh, checks every device over HTTP in its own RxJava
 * subscription. Each check runs on an IO thread through three steps: fetch device info, look up
 * the reported device id in the database, and register this phone's FCM token with the device. A
 * passing chain writes the device info back to the database and marks the card as synced on the
 * main thread, while failures are mapped by exception type to a per-card status. Deleting a card
 * first unregisters the FCM token from the device, then removes the database row and reloads the
 * list. All subscriptions share one CompositeDisposable that is disposed in onDestroy, after which
 * the check steps emit nothing and the callbacks skip UI work.
 */
package tw.com.quarotor.gvface.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.android.MyGeoUtilityLib;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.activity.DeviceFunctionActivity;
import tw.com.quarotor.gvface.activity.ModifyDeviceActivity;
import tw.com.quarotor.gvface.adapter.DevicesCardViewAdapter;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.myexception.MyException;
import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;
import tw.com.quarotor.gvface.utils.Triplet;
import tw.com.quarotor.gvface.view.ProgressBarView;
import tw.com.quarotor.gvfaceapi.Constants.RESPONSE_RESULT_CODE;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.response.GetDeviceInfoResult;
import tw.com.quarotor.gvfaceapi.response.RegisterFcmResult;

/**
 * geoDeviceRealmList is the one backing list shared with the adapter: it is cleared and refilled
 * in place, never replaced, so the adapter built in findViews always reads the current data.
 */
public class DevicesMainFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();

    /**
     * Holds every delete and sync subscription; once it is disposed in onDestroy, its isDisposed
     * flag is what the check observables and result callbacks test to stop emitting or touching
     * views.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    // UI
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private DevicesCardViewAdapter devicesCardViewAdapter;
    private FrameLayout frameLayout;
    private ProgressBarView progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vgNoGvDevices;

    // Data
    private final List<GeoDeviceBean> geoDeviceRealmList = new ArrayList<>();
    private MyGeoUtilityLib lib = null;

    // Fragment Callback
    private OnFragmentInteractionCallbackCommand fragmentCallback;

    public void setOnFragmentInteractionCallback(OnFragmentInteractionCallbackCommand callback) {
        this.fragmentCallback = callback;
    }

    public interface OnFragmentInteractionCallbackCommand {
        void onFragmentInteraction(String data);
    }

    /**
     * Turns on instance retention, so across a configuration change the same fragment object, its
     * device list and its CompositeDisposable survive while only the view hierarchy is rebuilt.
     */
    public static DevicesMainFragment newInstance() {

        DevicesMainFragment devicesMainFragment = new DevicesMainFragment();

        devicesMainFragment.setRetainInstance(true);

        return devicesMainFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wraps the inflated layout in a new FrameLayout built on the activity context; because the
     * layout is inflated with a null parent, the layout_ attributes on its root are not applied
     * against the frame.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        frameLayout = new FrameLayout(getActivity());
        LayoutInflater inflate = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.fragment_devices_main, null);
        frameLayout.addView(view);

        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before onStart, because updateDataAndInitData and syncConnectGeoDeviceStatus
        // use the swipe layout, the empty-state view and the adapter that findViews assigns.
        findViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from the database on every start, so changes made while another screen was in
        // front show up when the user returns, and restarts the status check for all devices.
        updateDataAndInitData();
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

        // Cancels every pending sync and delete; with instance retention this runs only when the
        // fragment is really destroyed. Any disposable added to the container afterwards is
        // disposed at once by RxJava.
        compositeDisposable.dispose();
    }

    /**
     * Reloads the list from the database, switches between the list and the empty-state view, then
     * starts a fresh sync. With zero stored devices, swipe refresh is disabled, the no-devices
     * group is shown and the sync loops only trigger a redraw.
     */
    private void updateDataAndInitData() {
        // Cleared and refilled rather than reassigned, because the adapter keeps a reference to
        // this exact list instance.
        geoDeviceRealmList.clear();
        geoDeviceRealmList.addAll(GvDatabaseManager.getInstance().getGeoDeviceDataLists());

        if (!geoDeviceRealmList.isEmpty()) {
            swipeRefreshLayout.setEnabled(true);
            vgNoGvDevices.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setEnabled(false);
            vgNoGvDevices.setVisibility(View.VISIBLE);
        }

        // The adapter is created in findViews; the check keeps this safe if the method were
        // reached before the view exists.
        if (devicesCardViewAdapter != null) {
            devicesCardViewAdapter.notifyDataSetChanged();
        }

        // Each call launches new network checks for all devices; checks from an earlier call that
        // are still in flight are not cancelled and keep running alongside.
        syncConnectGeoDeviceStatus();
    }

    private void findViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.layout_swipe_refresh);
        progressBar = view.findViewById(R.id.vg_progressbar);
        recyclerView = view.findViewById(R.id.recycler_view);
        vgNoGvDevices = view.findViewById(R.id.vg_no_data_device);

        // Hidden until updateDataAndInitData decides from the database contents whether it should
        // show.
        vgNoGvDevices.setVisibility(View.GONE);

        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Passes the application context and the shared list, so the adapter draws whatever
        // updateDataAndInitData last loaded.
        devicesCardViewAdapter = new DevicesCardViewAdapter(getActivity().getApplicationContext(), geoDeviceRealmList);
        recyclerView.setAdapter(devicesCardViewAdapter);

        devicesCardViewAdapter.setOnItemClickListener(new DevicesCardViewAdapter.OnGeoDeviceItemClickListener() {
            @Override
            public void onItemClick(GeoDeviceBean item) {
                Log.d(TAG, "Id: " + item.getId() + " " + "Ip: " + item.getIp());

                // neither master nor standalone: show the slave notice instead of opening the device
                if (!GeoDeviceBean.DeviceInfoBean.DB_TYPE.MASTER.equals(item.getDeviceInfoBean().getDbTypeEnum()) &&
                        !GeoDeviceBean.DeviceInfoBean.DB_TYPE.STANDALONE.equals(item.getDeviceInfoBean().getDbTypeEnum())) {

                    showSlaveHideDialog(getActivity());

                    return;
                }

                // Opens the device screen only when this card's latest sync succeeded; while a
                // card shows SYNC_ING or any failure status, taps on it are ignored.
                if (item.getSyncStatus().getValue() == Constants.SYNC_TYPE.SYNC_DONE_SUCCESS.getValue()) {
                    startActivity(DeviceFunctionActivity.newIntent(getActivity(), item.getId()));
                }
            }

            @Override
            public void onDelButtonClick(GeoDeviceBean item) {
                // Nothing is contacted or deleted until the user confirms in this dialog.
                if (item != null) {
                    new android.app.AlertDialog.Builder(getActivity())
                            .setMessage(R.string.dialog_msg_are_u_sure_del)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The map step and the database delete in doOnNext both run on
                                    // an IO thread because of subscribeOn, and only the final list
                                    // reload is observed on the main thread.
                                    Disposable disposable = Observable.just(item)
                                            .map(new Function<GeoDeviceBean, Pair<GeoDeviceBean, RegisterFcmResult>>() {
                                                @Override
                                                public Pair<GeoDeviceBean, RegisterFcmResult> apply(GeoDeviceBean geoDeviceBean) throws Exception {
                                                    String mIp = geoDeviceBean.getIp();
                                                    int mPort = geoDeviceBean.getPort();
                                                    String mAccount = geoDeviceBean.getAccount();
                                                    String mPassword = geoDeviceBean.getPassword();
                                                    // The same stored FCM token that the sync chain
                                                    // registers with the device.
                                                    String fcmToken = ConfigSharedPreferencesUtil.getFCMToken();

                                                    FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(mIp, mPort, mAccount, mPassword, false);
                                                    RegisterFcmResult registerFcmResult = faceHttpApiClient.unRegisterFcm(fcmToken);

                                                    // The outcome is only logged: whether or not the
                                                    // device accepted the unregister, the pair is passed
                                                    // on and the local delete still happens.
                                                    if (registerFcmResult != null &&
                                                            RESPONSE_RESULT_CODE.OK.equals(registerFcmResult.getResultCodeEnum())) {
                                                        Log.d(TAG, "unRegisterFcm Success");
                                                    } else {
                                                        Log.w(TAG, "unRegisterFcm unSuccess");
                                                    }

                                                    // registerFcmResult may be null here, but the Pair
                                                    // itself is never null, which RxJava 2 requires of a
                                                    // map result.
                                                    return new Pair<>(geoDeviceBean, registerFcmResult);
                                                }
                                            })
                                            .doOnNext(new Consumer<Pair<GeoDeviceBean, RegisterFcmResult>>() {
                                                @Override
                                                public void accept(Pair<GeoDeviceBean, RegisterFcmResult> registerFcmResultPair) throws Exception {
                                                    // Deletes the bean captured from the dialog; it is
                                                    // the same object as the pair's first element
                                                    // because the stream starts from
                                                    // Observable.just(item).
                                                    GvDatabaseManager.getInstance().delGeoDevice(item);
                                                }
                                            })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Pair<GeoDeviceBean, RegisterFcmResult>>() {
                                                @Override
                                                public void accept(Pair<GeoDeviceBean, RegisterFcmResult> registerFcmResultPair) throws Exception {
                                                    // Reloads from the database so the removed device
                                                    // disappears, which also starts a new sync of the
                                                    // devices that remain.
                                                    updateDataAndInitData();
                                                }
                                            });

                                    // Tracked so onDestroy can cancel a delete that has not
                                    // finished yet.
                                    compositeDisposable.add(disposable);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onModifyButtonClick(GeoDeviceBean item) {
                // Opens the edit screen by database id, without the sync-status or DB type checks
                // that onItemClick applies.
                startActivity(ModifyDeviceActivity.newIntent(getActivity(), item.getId()));
            }

            @Override
            public void onNotificationButtonClick(GeoDeviceBean item) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "swipe refresh layout setOnRefreshListener...");
                // Re-checks only the devices already in memory, without re-reading the database as
                // onStart does.
                syncConnectGeoDeviceStatus();
            }
        });
    }

    /**
     * Starts one independent Rx chain per device. All cards are first set to SYNC_ING and redrawn;
     * each chain then settles its own card on the main thread. With three devices where the second
     * is unreachable, three subscriptions are added, the first and third end as SYNC_DONE_SUCCESS
     * and the second as SYNC_DONE_CONNECT_FAIL, each finish redrawing the whole list.
     */
    private void syncConnectGeoDeviceStatus() {
        for (GeoDeviceBean geoDeviceBean : geoDeviceRealmList) {
            geoDeviceBean.setSyncStatus(Constants.SYNC_TYPE.SYNC_ING);
        }
        // The swipe spinner is stopped right after this redraw, so progress shows only through
        // each card's SYNC_ING status.
        devicesCardViewAdapter.notifyDataSetChanged();

        // close swipe refresh layout
        swipeRefreshLayout.setRefreshing(false);

        for (GeoDeviceBean geoDeviceBean : geoDeviceRealmList) {
            Log.d(TAG, "Sync IP: " + geoDeviceBean.getIp());

            // Each device gets its own Observable.just, so one device's failure ends only its own
            // chain while the others still complete.
            Disposable disposable = Observable.just(geoDeviceBean)
                    .flatMap(new Function<GeoDeviceBean, Observable<Pair<GeoDeviceBean, GetDeviceInfoResult>>>() {
                        // Runs on an IO thread because of subscribeOn, so the blocking HTTP call
                        // stays off the main thread; every step builds a new client from the
                        // stored address and credentials.
                        @Override
                        public Observable<Pair<GeoDeviceBean, GetDeviceInfoResult>> apply(GeoDeviceBean geoDeviceBean) throws Exception {
                            Log.d(TAG, "Connect geo device apply Thread id :" + Thread.currentThread().getId());

                            String mIp = geoDeviceBean.getIp();
                            int mPort = geoDeviceBean.getPort();
                            String mAccount = geoDeviceBean.getAccount();
                            String mPassword = geoDeviceBean.getPassword();

                            FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(mIp, mPort, mAccount, mPassword, false);
                            GetDeviceInfoResult getDeviceInfoResult = faceHttpApiClient.getDeviceInfoApi();

                            Pair<GeoDeviceBean, GetDeviceInfoResult> pair = new Pair<>(geoDeviceBean, getDeviceInfoResult);
                            // Turns a null or non-OK response into ApiResponseNotSuccessException
                            // carrying this device's database id, which the error handler uses to
                            // find the card.
                            return checkDisposableStatusFromGetDeviceInfoResultData(pair);
                        }
                    })
                    .flatMap(new Function<Pair<GeoDeviceBean, GetDeviceInfoResult>, Observable<Pair<GeoDeviceBean, GetDeviceInfoResult>>>() {
                        @Override
                        public Observable<Pair<GeoDeviceBean, GetDeviceInfoResult>> apply(Pair<GeoDeviceBean, GetDeviceInfoResult> pair) {
                            Log.d(TAG, "Check UUID is match? apply Thread id :" + Thread.currentThread().getId());

                            // Looks up the id the device itself reports, not the stored bean's id.
                            String uuidDevice = pair.second.getDeviceId();
                            GeoDeviceBean geoDeviceDataInDb = GvDatabaseManager.getInstance().getGeoDeviceDataByUuid(uuidDevice);
                            // Fails with DeviceNotMatchException when no stored row has the
                            // reported id; the check is only that some stored device has it, not
                            // that it is this bean.
                            return checkDisposableStatusFromDatabaseResultData(pair, geoDeviceDataInDb);
                        }
                    })
                    .flatMap(new Function<Pair<GeoDeviceBean, GetDeviceInfoResult>, Observable<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>>>() {
                        @Override
                        public Observable<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>> apply(Pair<GeoDeviceBean, GetDeviceInfoResult> pair)
                                throws Exception {
                            Log.d(TAG, "Send mobile token to geo device apply Thread id :" + Thread.currentThread().getId());

                            String mIp = pair.first.getIp();
                            int mPort = pair.first.getPort();
                            String mAccount = pair.first.getAccount();
                            String mPassword = pair.first.getPassword();

                            // Sends the phone's name, OS version, app version and stored FCM token
                            // to the device.
                            String fcmToken = ConfigSharedPreferencesUtil.getFCMToken();
                            String mobileName = MainApplication.getMobileName();
                            String androidOSVersion = MainApplication.getAndroidOSVersion();
                            String appVersion = MainApplication.getAppVersion();

                            FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(mIp, mPort, mAccount, mPassword, false);
                            RegisterFcmResult result = faceHttpApiClient.registerFcm(mobileName, androidOSVersion, appVersion, fcmToken);
                            GeoDeviceBean device = pair.first;
                            GetDeviceInfoResult deviceInfo = pair.second;
                            Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult> triplet = new Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>(device, deviceInfo, result);

                            // Fails with ApiResponseNotSuccessTokenException only when the result
                            // carries no result code; any code, including non-OK ones, lets the
                            // chain continue.
                            return checkDisposableStatusFromRegisterFcmResultData(triplet);
                        }
                    })
                    .doOnNext(new Consumer<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>>() {
                        @Override
                        public void accept(Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult> triplet)
                                throws Exception {
                            GeoDeviceBean device = triplet.getFirst();
                            GetDeviceInfoResult deviceInfo = triplet.getSecond();
                            // Still on the IO thread, writes the fetched device info into the
                            // stored row, so the main-thread callback below can read it back by
                            // id.
                            GvDatabaseManager.getInstance().updateGeoDevice(deviceInfo, device);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>>() {
                        @Override
                        public void accept(Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult> triplet)
                                throws Exception {

                            Log.d(TAG, " ThreadID:" + Thread.currentThread().getId());

                            // Skips all UI work once the fragment has been destroyed.
                            if (!compositeDisposable.isDisposed()) {
                                for (GeoDeviceBean bean : geoDeviceRealmList) {
                                    // Matches by database id rather than object identity, so it
                                    // still finds the card if a later updateDataAndInitData
                                    // refilled the list with new bean objects.
                                    if (bean.getId().equals(triplet.first.getId())) {
                                        bean.setSyncStatus(Constants.SYNC_TYPE.SYNC_DONE_SUCCESS);
                                        // Copies the refreshed device info, including the DB type
                                        // that onItemClick checks before opening a card, from the
                                        // row written in doOnNext.
                                        bean.setDeviceInfoBean(GvDatabaseManager.getInstance().getGeoDeviceDataById(bean.getId()).getDeviceInfoBean());
                                    }
                                }
                                devicesCardViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // Runs on the main thread for any failure in this device's chain,
                        // including exceptions thrown by the HTTP client or database calls inside
                        // the steps.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.d(TAG, "onError:");

                            if (!compositeDisposable.isDisposed()) {
                                if (throwable instanceof MyException.ApiResponseNotSuccessException) {
                                    Log.d(TAG, "onError: " + R.string.connected_fail);
                                    for (GeoDeviceBean bean : geoDeviceRealmList) {
                                        // The exception's UUID field holds the database id the
                                        // check step took from data.first, so this finds the
                                        // failing card.
                                        if (bean.getId().equals(((MyException.ApiResponseNotSuccessException) throwable).UUID)) {
                                            bean.setSyncStatus(Constants.SYNC_TYPE.SYNC_DONE_CONNECT_FAIL);
                                        }
                                    }
                                } else if (throwable instanceof MyException.DeviceNotMatchException) {
                                    Log.d(TAG, "onError: " + R.string.not_match_device);
                                    for (GeoDeviceBean bean : geoDeviceRealmList) {
                                        if (bean.getId().equals(((MyException.DeviceNotMatchException) throwable).UUID)) {
                                            bean.setSyncStatus(Constants.SYNC_TYPE.SYNC_DONE_UUID_FAIL);
                                        }
                                    }
                                } else if (throwable instanceof MyException.ApiResponseNotSuccessTokenException) {
                                    // A token failure is only logged and leaves the card's status
                                    // unchanged.
                                    Log.d(TAG, "onError: " + R.string.send_token_to_device_fail);

                                } else {
                                    // Any other error is logged without changing any card.
                                    Log.d(TAG, "onError: " + R.string.error_unknown);
                                }
                                devicesCardViewAdapter.notifyDataSetChanged();

                            } else {
                                // After disposal the error is handed to RxJava's global error
                                // handler instead of the UI.
                                RxJavaPlugins.onError(throwable);
                            }
                        }
                    });

            // Tracked so onDestroy can cancel this device's chain.
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Builds a deferred Observable whose subscribe runs when the enclosing flatMap subscribes, on
     * the IO thread. If the shared CompositeDisposable is already disposed, it emits no item,
     * error or completion, so the chain simply stops there.
     */
    public Observable<Pair<GeoDeviceBean, GetDeviceInfoResult>> checkDisposableStatusFromGetDeviceInfoResultData(
            @NonNull final Pair<GeoDeviceBean, GetDeviceInfoResult> data
    ) {

        return Observable.create(new ObservableOnSubscribe<Pair<GeoDeviceBean, GetDeviceInfoResult>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<GeoDeviceBean, GetDeviceInfoResult>> emitter)
                    throws Exception {
                if (!compositeDisposable.isDisposed()) {
                    // A missing response counts the same as a non-OK result code.
                    if (data.second == null || !RESPONSE_RESULT_CODE.OK.equals(data.second.getResultCodeEnum())) {
                        emitter.onError(new MyException.ApiResponseNotSuccessException(data.first.getId()));
                    } else {
                        emitter.onNext(data);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Same pattern as the device-info check: a null dataInDb from the UUID lookup becomes
     * DeviceNotMatchException tagged with this device's database id, otherwise the pair passes
     * through unchanged.
     */
    public Observable<Pair<GeoDeviceBean, GetDeviceInfoResult>> checkDisposableStatusFromDatabaseResultData(
            @NonNull final Pair<GeoDeviceBean, GetDeviceInfoResult> data, final GeoDeviceBean dataInDb
    ) {

        return Observable.create(new ObservableOnSubscribe<Pair<GeoDeviceBean, GetDeviceInfoResult>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<GeoDeviceBean, GetDeviceInfoResult>> emitter)
                    throws Exception {
                if (!compositeDisposable.isDisposed()) {
                    if (dataInDb == null) {
                        emitter.onError(new MyException.DeviceNotMatchException(data.first.getId()));
                    } else {
                        emitter.onNext(data);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Same pattern for the FCM registration step, deciding from the third element of the triplet
     * and tagging any error with the device's database id.
     */
    public Observable<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>> checkDisposableStatusFromRegisterFcmResultData(
            @NonNull final Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult> data
    ) {

        return Observable.create(new ObservableOnSubscribe<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>>() {
            @Override
            public void subscribe(ObservableEmitter<Triplet<GeoDeviceBean, GetDeviceInfoResult, RegisterFcmResult>> emitter)
                    throws Exception {
                if (!compositeDisposable.isDisposed()) {
                    if (data.third.getResultCodeEnum() == null) {
                        emitter.onError(new MyException.ApiResponseNotSuccessTokenException(data.first.getId()));
                    } else {
                        emitter.onNext(data);
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Shows the progress indicator of ProgressBarView.
     */
    private void enableProgressBar() {
        progressBar.onEnable();
    }

    /**
     * Hides the progress indicator of ProgressBarView.
     */
    private void disableProgressBar() {
        progressBar.onDisable();
    }

    /**
     * Replaces the shared list's contents in place and redraws; the adapter check guards calls
     * made before findViews has created it.
     */
    private void refreshRecycleView(List<GeoDeviceBean> list) {
        if (geoDeviceRealmList != null && devicesCardViewAdapter != null) {
            geoDeviceRealmList.clear();
            geoDeviceRealmList.addAll(list);
            devicesCardViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a warning whose title and body are parsed from HTML constants; it is not cancelable,
     * so only the OK button closes it.
     */
    public void showSlaveHideDialog(Context context) {
        new androidx.appcompat.app.AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
                .setCancelable(false)
                .setTitle(Html.fromHtml(Constants.STR_DIALOG_WARNING_TITLE))
                .setMessage(Html.fromHtml(Constants.STR_DIALOG_SLAVE_HIDE_CONTENT))
                .setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
}
