/*
 * Runs a local-network device search and lets the user pick one found device, which is returned to
 * the calling activity as the result. onCreate checks Wi-Fi, reads the phone's address and starts
 * the search on an RxJava io thread through the library object from MainApplication, retrying
 * until that call returns a positive id. Results arrive as Messages on MyHandler, which is
 * registered with that library object. Each message is matched against lastSearchId so that other
 * searches are ignored, and only smart retail servers are listed. onStop asks the library to stop
 * the current search, and a later message with what 2 clears lastSearchId.
 */
package tw.com.quarotor.gvface.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tw.com.quarotor.android.bean.UpnpSearchResultBean;
import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.UpnpSearchResultListAdapter;
import tw.com.quarotor.gvface.application.MainApplication;
import tw.com.quarotor.gvface.view.ProgressBarView;

public class UpnpSearchActivity extends AppCompatActivity{
    private final String TAG = this.getClass().getSimpleName();

    // FR server
    private static final String DEVICE_TYPE_FR_SERVER = "613";
    private static final String DEVICE_TYPE_FR_SERVER_4CH= "10501";

    // Smart Retail server
    private static final String DEVICE_TYPE_SMART_RETAIL_SERVER = "615";

    private RecyclerView recyclerView;
    private ProgressBarView pb_view;
    private ProgressBar pb_loading;
    private UpnpSearchResultListAdapter upnpSearchResultListAdapter;

    /**
     * Holds the rows for the RecyclerView. It is filled on the main thread by myHandleMessage and
     * cleared before each scan, and item-click positions index into it.
     */
    private final List<UpnpSearchResultBean> upnpSearchResultList = new ArrayList<>();

    private MyHandler myHandler;
    /**
     * Id of the search in progress, or -1 when there is none. It is written on the RxJava io
     * thread and read on the main thread, hence volatile. Messages carrying any other id are
     * ignored, and onStop reads it to decide whether to stop.
     */
    private volatile long lastSearchId = -1;

    /**
     * Holds the search subscription so that onDestroy can dispose it, which also ends any pending
     * retry.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /****************************************************************************************************
     *                            Activity Life Cycle Start
     ****************************************************************************************************/

    public static Intent newIntent(Context context) {
        // The extras bundle is empty because the screen takes no input.
        Intent intent = new Intent(context, UpnpSearchActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upnp_search);

        setToolbar();
        findViews();

        // The handler must exist and be registered before scanDevice starts the search, because
        // results are delivered to it. It is unregistered in onDestroy.
        myHandler = new MyHandler(this);
        MainApplication.getMyGeoUtilityLib().addToHandlerList(myHandler);

        // The spinner stays visible until a stop-complete message for the current search arrives.
        pb_loading.setVisibility(View.VISIBLE);

        scanDevice();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only a search that has an id is stopped. The stop call runs on a worker thread so that
        // onStop does not wait on the library.
        if(lastSearchId >= 0){
            stopSearchWithThread(lastSearchId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MainApplication.getMyGeoUtilityLib().removeFromHandlerList(myHandler);

        compositeDisposable.dispose();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /****************************************************************************************************
     *                            Activity Life Cycle End
     ****************************************************************************************************/

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        pb_view = findViewById(R.id.vg_progressbar);
        pb_loading = findViewById(R.id.pb_loading);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        upnpSearchResultListAdapter = new UpnpSearchResultListAdapter(getApplicationContext(), upnpSearchResultList);
        recyclerView.setAdapter(upnpSearchResultListAdapter);

        upnpSearchResultListAdapter.setOnItemClickListener(new UpnpSearchResultListAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos is looked up in upnpSearchResultList, the list given to the adapter, so it
                // relies on the adapter's positions matching that list. The chosen bean goes back
                // to the caller under the key upnpDeviceBean with RESULT_OK, and the screen
                // closes.
                UpnpSearchResultBean upnpDeviceBean = upnpSearchResultList.get(pos);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("upnpDeviceBean", upnpDeviceBean);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * 掃瞄裝置
     */
    private void scanDevice() {
        // Wi-Fi must be switched on. Otherwise a warning is shown and the screen closes before any
        // search starts.
        if(!checkWifiEnabled()) {
            Toast.makeText(this, R.string.add_device_warning_no_wifi, Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        // Math.random() * 100 lies in [0, 100), so the cast gives 0 to 99 and the port falls in
        // 65001 to 65100. For example, 0.427 gives 42, plus 1, so the port is 65043.
        int randomPort = 65000 + ((int)(Math.random() * 100) + 1);

        String localIp;
        // Below API 11 the first non-loopback address of any interface is used. Otherwise the
        // address of the Wi-Fi connection is used.
        if(Build.VERSION.SDK_INT < 11) {
            localIp = getLocalIpAddress();
        }else {
            localIp = getLocalIpAddress_new(this);
        }

        if(localIp == null || localIp.equals("") || localIp.equals("0.0.0.0")) {
            Toast.makeText(this, R.string.add_device_warning_no_wifi, Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        // Clearing the list before the new search keeps results from an earlier scan out of it.
        upnpSearchResultList.clear();
        startSearchWithRx(localIp, randomPort);
    }

    private void startSearchWithRx(final String localIp,final int randomPort){
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(final ObservableEmitter<Long> emitter) throws Exception {
                // This runs on the io thread because of subscribeOn. A non-positive id signals
                // failure and is turned into an error, so retryWhen can run this whole subscribe
                // block again.
                long searchId = MainApplication.getMyGeoUtilityLib().startSearch(localIp, randomPort, "", "", 2);
                Log.d(TAG, "aaa_2_startSearch,lastSearchId:" + searchId + ",random tv_port:" + randomPort);

                if(searchId <= 0){
                    emitter.onError(new RuntimeException("Need retry!!"));
                    return;
                }

                // Recording the id here is what lets myHandleMessage accept results for this
                // search and lets onStop stop it.
                lastSearchId = searchId;
                emitter.onNext(searchId);
            }
        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {

            @Override
            public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                // Each error is re-emitted 2 seconds later, and each emission resubscribes. As a
                // result, startSearch is retried every 2 seconds for as long as it keeps failing.
                return throwableObservable.delay(2, TimeUnit.SECONDS);
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Long>() {
            // The id is already stored in lastSearchId, so nothing more is needed on the main
            // thread.
            @Override
            public void accept(Long searchId) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any error that reaches the subscriber is shown on the main thread and closes the
                // screen.
                Toast.makeText(UpnpSearchActivity.this, R.string.g_please_try_again, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        });

        compositeDisposable.add(disposable);
    }

    /**
     * Makes the same start call as startSearchWithRx but on a plain thread with no retry. A
     * failure only shows a toast.
     */
    private void startSearchWithThread(final String localIp, final int randomPort){
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                long searchId = MainApplication.getMyGeoUtilityLib().startSearch(localIp, randomPort, "", "", 2);
                Log.d(TAG, "aaa_2_startSearch,lastSearchId:" + lastSearchId + ",random tv_port:" + randomPort);

                if(searchId > 0){
                    lastSearchId = searchId;
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpnpSearchActivity.this, R.string.g_please_try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * The thread captures searchId, so a later change to lastSearchId does not change which search
     * is stopped. The log lines read the field and may show a newer value.
     */
    private void stopSearchWithThread(long searchId) {
        if(searchId >= 0){
            Thread thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    Log.d(TAG, "aaa_stop search >>>" + lastSearchId);
                    MainApplication.getMyGeoUtilityLib().stopSearch(searchId);
                    Log.d(TAG, "aaa_stop search <<<" + lastSearchId);
                }
            };
            thread.start();
        }
    }

    private String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address found, in interface order, which may be IPv6.
            // Returns null if there is none or if enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * getIpAddress packs the IPv4 address with its first octet in the lowest byte, so the bytes
     * are taken from low to high. For example, 0x0101A8C0 gives 192.168.1.1. Any exception yields
     * null.
     */
    public static String getLocalIpAddress_new(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return String.format(Locale.getDefault(), "%d.%d.%d.%d",
                                                        (ipAddress & 0xff),
                                                        (ipAddress >> 8 & 0xff),
                                                        (ipAddress >> 16 & 0xff),
                                                        (ipAddress >> 24 & 0xff));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean checkWifiEnabled() {
        // This checks only that the radio is on, not that a network is joined. A missing
        // WifiManager counts as off.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        if (wm == null)
            return false;

        return wm.isWifiEnabled();
    }

    /**
     * Holds the activity weakly so that queued messages do not keep a destroyed activity alive.
     * Once the activity is collected, messages are dropped.
     */
    static class MyHandler extends Handler {

        private WeakReference<UpnpSearchActivity> weakReference;

        MyHandler(UpnpSearchActivity activity){
            weakReference = new WeakReference<UpnpSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UpnpSearchActivity activity = weakReference.get();
            if(activity != null){
                activity.myHandleMessage(msg);
            }
        }
    }

    /**
     * Runs on the Looper of the thread that created MyHandler, which is the main thread because it
     * is created in onCreate.
     */
    public void myHandleMessage(Message msg){
        switch(msg.what) {
            // device found
            case 1: {
                Bundle bundle = msg.getData();
                UpnpSearchResultBean upnpDeviceBean = (UpnpSearchResultBean) bundle.getSerializable("upnpSearchResultBean");
                long searchId = bundle.getLong("searchId");

                // Results tagged with a different search id, such as a search stopped earlier, are
                // ignored.
                if(searchId != lastSearchId){
                    return;
                }

                // Together with the next check, only beans whose model ID equals
                // DEVICE_TYPE_SMART_RETAIL_SERVER are listed. FR servers, including the 4-channel
                // model, are dropped.
                if(upnpDeviceBean.getModelID().equals(DEVICE_TYPE_FR_SERVER_4CH)
                        || upnpDeviceBean.getModelID().equals(DEVICE_TYPE_FR_SERVER)){
                    return;
                }

                if(!upnpDeviceBean.getModelID().equals(DEVICE_TYPE_SMART_RETAIL_SERVER)){
                    return;
                }

                // Entries are appended without any duplicate check, so a device reported twice
                // appears twice.
                upnpSearchResultList.add(upnpDeviceBean);

                if(upnpSearchResultListAdapter != null) {
                    // reload current page dataset
                    upnpSearchResultListAdapter.notifyDataSetChanged();
                }

                break;
            }

            // stop search complete
            case 2:
                Bundle bundle = msg.getData();
                long searchId = bundle.getLong("searchId");

                Log.d(TAG, "aaa_stopSearch_ok,lastSearchId:"+searchId);
                if(searchId == lastSearchId){
                    pb_loading.setVisibility(View.GONE);
                }

                // The id is reset to -1 on every stop message. After that, results are ignored and
                // onStop sends no further stop.
                lastSearchId = -1;
                break;
        }
    }
}
