/*
 * Runs the device login screen: it finds matching devices on the local network or takes a typed
 * address, then checks the entered credentials against the chosen device through a bound
 * EnrollManagerService. A scan reads the phone's Wi-Fi address and asks the search library to
 * start a search. Results come back as messages to a main-thread handler, which keeps only devices
 * of the listed models or host names. A one-shot timer stops the search after three seconds, and
 * the resulting stop notice opens a picker that fills the address and port fields. Login runs on a
 * worker thread and posts its result to a second handler, which either opens the user list or
 * marks the failing field.
 */
package com.ralleria.facegate.fragments.login;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralleria.facegate.UserListActivity;
import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.fragments.BlankFragment;
import com.ralleria.facegate.service.EnrollManagerService;
import com.ralleria.facegate.utils.adapter.DeviceIpScannedListAdapter;
import com.ralleria.facegate.utils.avc_interfaces.DeviceLoginListeners;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.quarotor.android.MyGeoUtilityLib;
import tw.com.quarotor.android.bean.UpnpSearchResultBean;
import tw.com.quarotor.gvface.R;

public class DeviceLoginFragment extends BlankFragment implements DeviceLoginListeners {
    /**
     * fragment 綜合處理主程理
     * 1.執行搜尋設備連線, 若有成功使用顯示於列表中
     * 2.手動輸入IP後, 嘗試與設備連線
     * 3.連線成功後, 開啟使用者列表頁面
     * **/

    private final static String TAG = "DeviceLoginFragment";

    private static final Pattern PATTERN = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * A search result whose model ID equals either of these codes is kept, whatever its host name.
     */
    private final static String DEVICE_TYPE_SW_FR_SERVER = "613";
    private final static String DEVICE_TYPE_SMARTRETAIL_SERVER = "615";

    /**
     * A search result whose host name equals any of these four names is kept, whatever its model
     * ID.
     */
    private final static String DEVICE_NAME_VD_ONE = "VD-ONE";
    private final static String DEVICE_NAME_GV_VD8700 = "GV-VD8700";
    private final static String DEVICE_NAME_AI_IPCAM = "AI_IPCam";
    private final static String DEVICE_NAME_GV_FD8700_FR = "GV-FD8700-FR";
    private MyGeoUtilityLib lib = MyGeoUtilityLib.getInstance();
    /**
     * Id returned by lib.startSearch for the search in progress, or -1 when none is running; the
     * stop notice (what == 2) resets it to -1.
     */
    private long lastSearchId = -1;

    private EnrollManagerService enrollManagerService;
    private Collection urls;
    /**
     * Holds "ip:webPort" strings found by the current scan. The scan thread clears it while the
     * main-thread handler adds to it, so it uses a concurrent set, which also drops a device
     * reported twice.
     */
    private Collection<String > wifiSearchLists = new ConcurrentSkipListSet<>();
    /**
     * Backs deviceIpAdapter; refilled from wifiSearchLists and sorted by ipComparator each time
     * the picker opens.
     */
    private ArrayList<String> listOfIp;
    private ProgressDialog pdWaitScanFinish;
    private DeviceIpScannedListAdapter deviceIpAdapter;
    private FragmentManager fragmentManager;
    private Comparator<String> ipComparator;
    private AlertDialog.Builder alertDialog;
    private AlertDialog dialog;
    //view
    private EditText etIPAddress;
    private EditText etPort;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnScanDevice;
    private Button btnLogin;
    private WifiManager mWifiManager;
    //handler
    private Handler fragmentHandler;
    /**
     * Main-thread receiver for the search library's result and stop messages; it is added to the
     * library's handler list in onCreate and removed in onDestroy.
     */
    private Handler handler;
    //status code
    private static final int RET_CONNECT_SUCCESS = 1;
    private static final int RET_CONNECT_FAIL = 2;
    private static final int RET_SCAN_DEVICE_FINISH = 3;
    //toast
    private Toast toast;
    //service
    private ServiceConnection mServiceConnection;
    //timerTask
    private Timer mTimer;
    private TimerTask mTimerInitDataTask;
    //https
    private boolean isHttps = false;
    private TextView tvHttpsEnable;
    private TextView tvHttpsDisable;
    private boolean mBound = false;

    /**
     * Set by the progress dialog's cancel button so the stop notice that follows a user cancel
     * closes nothing and opens no picker.
     */
    private boolean isStopUpnpSearch = false;
    /**
     * True from startTimerTask until the stop notice arrives; it tells a timeout stop apart from a
     * user cancel in the handler.
     */
    private boolean isTimerTask = false;

    private void startTimerTask() {
        mTimer = new Timer();
        this.initializeTimerTask();
        // Schedules a single run 3000 ms later that stops the current search; each call makes a
        // new Timer, whose thread stopTimerTask ends.
        mTimer.schedule(this.mTimerInitDataTask, 3000);
        Log.d(TAG, "startTimerTask.");
        this.isTimerTask = true;
    }

    private void stopTimerTask() {
        if (this.mTimerInitDataTask != null) {
            this.mTimerInitDataTask.cancel();
            this.mTimerInitDataTask = null;
            Log.d(TAG, "stopTimerTask.");
        }
        // Read once, since the timer's own thread and the cancel button may both get here.
        Timer timer = mTimer;
        mTimer = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * TimerTask 用於搜尋逾時後停止搜尋
     */
    public void initializeTimerTask() {
        // Runs on the Timer's own thread: it stops the current search, then cancels that same
        // timer. isTimerTask stays true, so the stop notice that follows opens the device picker.
        this.mTimerInitDataTask = new TimerTask() {
            @Override
            public void run() {
                lib.stopSearch(lastSearchId);
                stopTimerTask();
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lib.writeDebugLogs();
        // Built with the no-argument constructor in onCreate, so it handles messages on the main
        // thread, where the dialog and toast code it calls must run.
        this.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Bundle bundle = msg.getData();
                        UpnpSearchResultBean upnpSearchResult = (UpnpSearchResultBean) bundle.getSerializable("upnpSearchResultBean");
                        bundle.getLong("searchId");
                        if (upnpSearchResult.getModelID().equals(DEVICE_TYPE_SW_FR_SERVER) || upnpSearchResult.getModelID().equals(DEVICE_TYPE_SMARTRETAIL_SERVER) ||
                                upnpSearchResult.getHostname().equals(DEVICE_NAME_VD_ONE) || upnpSearchResult.getHostname().equals(DEVICE_NAME_GV_VD8700) || upnpSearchResult.getHostname().equals(DEVICE_NAME_AI_IPCAM) || upnpSearchResult.getHostname().equals(DEVICE_NAME_GV_FD8700_FR)) {
                            wifiSearchLists.add(upnpSearchResult.getIp() + ":" + upnpSearchResult.getWebPort());
                            Log.d(TAG, "bbb_ip:" + upnpSearchResult.getIp() + ",model:" + upnpSearchResult.getModelID() + ",mac:" + upnpSearchResult.getMac() + ",name:" + upnpSearchResult.getHostname());
                        }
                        break;
                    // The search library reports that a search has stopped. A user cancel
                    // (isStopUpnpSearch set, isTimerTask cleared) only resets the flags. Any other
                    // stop, such as the three-second timeout, shows what was found or a "nothing
                    // found" toast.
                    case 2:
                        Log.d("DeviceLoginFragment", "aaa_stopSearch_ok,lastSearchId:" + msg.getData().getLong("searchId") + " is need Stop Upnp Search : " + isStopUpnpSearch);
                        if (isStopUpnpSearch && !isTimerTask) {
                            isStopUpnpSearch = false;
                            isTimerTask = false;
                        } else {
                            showScannedDeviceList();
                            isTimerTask = false;
                        }

                        lastSearchId = -1;
                        break;

                }
            }
        };
        lib.addToHandlerList(this.handler);
        // prepareToLogin does nothing until onServiceConnected has stored the service and set
        // mBound, so the login button has no effect before the bind completes.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d(TAG, "onServiceConnected");
                // We've bound to EnrollManagerService, cast the IBinder and get EnrollManagerService instance
                EnrollManagerService.EnrollServiceBinder binder = (EnrollManagerService.EnrollServiceBinder) service;
                enrollManagerService = binder.getService();
                mBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                enrollManagerService = null;
                mBound = false;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toast = new Toast(getActivity());

        // Order matters: the views must be looked up first, because the click setup, setValues and
        // setHttpsStatus all dereference them. setListAndDialog creates fragmentHandler, which
        // tryConnection's worker posts its result to.
        getViewID();
        //click listener
        setClickListener();
        //bind service
        doBind();
        //list and send
        setListAndDialog();

        // Arguments are present when this screen is opened with a saved device. They prefill the
        // fields and switch the header from the operator label to the back icon.
        Bundle bundle = getArguments();
        if (bundle != null) {
            setValues(bundle);
        }
        setHttpsStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the device picker so it is not left showing after the fragment stops.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing fragmentHandler makes a login thread that finishes after the view is gone drop
        // its result instead of posting it.
        fragmentHandler = null;
        btnScanDevice = null;
        btnLogin = null;
        etIPAddress = null;
        etPort = null;
        etAccount = null;
        etPassword = null;
        toast = null;
        tvHttpsEnable = null;
        tvHttpsDisable = null;

        // Also dismisses a scan or connect progress dialog still showing, because it was built on
        // this fragment's activity.
        doUnBind();
        closeProgressDialog();
    }

    @Override
    public void onDestroy() {
        pdWaitScanFinish = null;
        if(urls!= null){
            urls.clear();
            urls = null;
        }
        deviceIpAdapter =null;
        alertDialog = null;
        if (listOfIp != null) {
            listOfIp.clear();
            listOfIp = null;
        }
        if (ipComparator != null) {
            ipComparator = null;
        }
        mServiceConnection = null;
        super.onDestroy();
        // Stops the search library from posting further hits or stop notices to this fragment's
        // handler.
        lib.removeFromHandlerList(this.handler);
    }

    /**
     * bind Service
     * **/
    private void doBind() {
        Intent intent = new Intent(getActivity(), EnrollManagerService.class);
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnBind() {
        // Unbinds only after onServiceConnected has set mBound.
        if (mBound) {
            getActivity().unbindService(mServiceConnection);
        }
    }

    private void getViewID() {
        etIPAddress = getView().findViewById(R.id.et_ip_column);
        etPort = getView().findViewById(R.id.et_port_column);
        etAccount = getView().findViewById(R.id.et_account_column);
        etPassword = getView().findViewById(R.id.et_password_column);
        btnScanDevice = getView().findViewById(R.id.btn_scan_device_ip);
        btnLogin = getView().findViewById(R.id.btn_login_button);
        tvHttpsEnable = getView().findViewById(R.id.tv_https_enable);
        tvHttpsDisable = getView().findViewById(R.id.tv_https_disable);
    }

    /**
     * 註冊點擊事件執行於FragmentView裡
     * **/
    private void setClickListener() {
        btnLogin.setOnClickListener(this);
        btnScanDevice.setOnClickListener(this);
        tvHttpsEnable.setOnClickListener(this);
        tvHttpsDisable.setOnClickListener(this);
    }

    /**
     * Creates the picker builder once per view; showScannedDeviceList reuses it for each scan.
     */
    private void setListAndDialog() {
        listOfIp = new ArrayList<>();
        deviceIpAdapter = new DeviceIpScannedListAdapter(getActivity(), R.layout.row_of_scanned_device_ip_list, listOfIp);
        alertDialog = new AlertDialog.Builder(getActivity(), R.style.avc_theme_dialog)
                .setAdapter(deviceIpAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String ipAndPort = listOfIp.get(which);
                        int index = ipAndPort.indexOf(":");
                        etIPAddress.setText(ipAndPort.substring(0, index));
                        etPort.setText(ipAndPort.substring(index + 1));
                    }
                })
                .setNegativeButton(getString(R.string.info_cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true);
        fragmentHandler = new AvcHandler(DeviceLoginFragment.this);
        ipComparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                Long num2 = toNumeric(o2);
                Long num1 = toNumeric(o1);
                return num1.compareTo(num2);
            }
        };
    }

    /**
     *  fill input fields with the values passed in the arguments bundle
     * **/
    private void setValues(Bundle bundle) {
        // The arguments must carry an "IP" string, because contains is called on it directly. An
        // "https" flag that is absent counts as false.
        String IP = bundle.getString("IP");
        String account = bundle.getString("account");
        String password = bundle.getString("password");
        boolean https = bundle.getBoolean("https", false);
        String port = "80";
        if (IP.contains(":")) {
            int index = IP.indexOf(":");
            port = IP.substring(index + 1);
            IP = IP.substring(0, index);
        }
        isHttps = https;
        // These views belong to the host activity rather than this fragment's layout.
        TextView tvOperator = getActivity().findViewById(R.id.tv_login_operator);
        ImageView ivPop = getActivity().findViewById(R.id.iv_pop_fragment);

        etIPAddress.setText(IP);
        etPort.setText(port);
        etAccount.setText(account);
        etPassword.setText(password);
        tvOperator.setVisibility(View.GONE);
        ivPop.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_button:
                prepareToLogin();
                break;
            case R.id.btn_scan_device_ip:
                scanDevice();
                break;
            // The two HTTPS labels act as a two-way toggle; each click sets the flag and repaints
            // both labels.
            case R.id.tv_https_enable:
                isHttps = true;
                setHttpsStatus();
                break;
            case R.id.tv_https_disable:
                isHttps = false;
                setHttpsStatus();
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns false even for Back, so the event is not consumed and other handlers still see
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkLastFragment();
        }
        return false;
    }

    /**
     * show process dialog and run scanning thread
     * **/
    private void scanDevice() {
        if (!checkWifiEnabled()) {
            return;
        }
        // The previous progress dialog is dismissed before showProgressDialog replaces the field,
        // so no dialog is left showing without a reference.
        closeProgressDialog();
        showProgressDialog(true);
        closeIME();
        // Clearing the result set and starting the search run off the main thread; results arrive
        // later through the main-thread handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                wifiSearchLists.clear();
                initSearch();
            }
        }.start();
    }

    /**
     * 確認WiFi是否開啟
     * **/
    private boolean checkWifiEnabled() {
        // Scanning is refused, with a toast, whenever Wi-Fi is off, because the search address
        // comes from the Wi-Fi connection.
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            showToast(getString(R.string.info_scan_warning_no_wifi));
            return false;
        }
        return true;
    }

    /**
     * 當搜尋結束後執行 顯示搜尋到的設備IP列表
     * **/
    private void showScannedDeviceList() {
        // Called from the stop notice on the main thread. The progress dialog closes first whether
        // or not anything was found.
        closeProgressDialog();
        Log.d(TAG, "urls size is " + this.wifiSearchLists.size());
        if (this.wifiSearchLists.size() > 0) {
            // Copies the concurrent set into the adapter's own list and sorts it numerically, so
            // the adapter never iterates a set that the handler may still be filling.
            listOfIp.clear();
            listOfIp.addAll(wifiSearchLists);
            Collections.sort(listOfIp, ipComparator);
            View titleView = getActivity().getLayoutInflater().inflate(R.layout.avc_title_view, null);
            TextView tvTitle = titleView.findViewById(R.id.tv_avc_title);
            tvTitle.setText(getString(R.string.title_select_one_device));
            alertDialog.setCustomTitle(titleView);
            dialog = alertDialog.create();
            dialog.show(); // Must call show() prior to fetching views

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(COLOR_GRAY);   // 客製化負向按鈕
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));
            deviceIpAdapter.notifyDataSetChanged();
        } else {
            showToast(getString(R.string.fg_dln_scan_empty));
        }

    }

    /**
     * 選擇https
     * **/
    private void setHttpsStatus() {
        // Only one segment carries the rounded highlight: the right label when HTTPS is on, the
        // left label when it is off.
        if (this.isHttps) {
            tvHttpsDisable.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.avc_color_transparent));
            tvHttpsEnable.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_right_color_uppper));
        } else {
            tvHttpsDisable.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_left_for_device));
            tvHttpsEnable.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.avc_color_transparent));
        }
    }

    /**
     * 確認輸入欄位是否為空
     * **/
    private void prepareToLogin() {
        // Returns silently until the service is bound. Account and password must be non-empty; the
        // first empty field gets focus and an error, and its check stops the login. The IP and
        // port are not checked here.
        if (!mBound) return;
        if (etAccount.getText().toString().isEmpty()) {
            etAccount.requestFocus();
            etAccount.setError(getString(R.string.error_empty_filed));
            return;
        }
        if (etPassword.getText().toString().isEmpty()) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.error_empty_filed));
            return;
        }
        tryConnection();
    }

    /**
     * 使用線程跑連線動作
     * 若有連線成功 帶入DeviceInfo Class, 手動輸入連線失敗時 顯示反回狀態碼
     * **/
    private void tryConnection() {
        closeProgressDialog();
        showProgressDialog(false);
        // The service call runs off the main thread. Connection returns "SUCCESS" or an error
        // text, which is posted to fragmentHandler and handled on the main thread by AvcHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String connectToDevice = Connection();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                if (connectToDevice.equals("SUCCESS")) {
                    msg.what = RET_CONNECT_SUCCESS;
                } else {
                    Log.d(TAG, "bundle send : " + connectToDevice);
                    bundle.putString("receive", connectToDevice);
                    msg.what = RET_CONNECT_FAIL;
                    msg.setData(bundle);
                }
                // After onDestroyView the handler is null and the result is dropped.
                if (fragmentHandler != null) {
                    fragmentHandler.sendMessage(msg);
                } else {
                    bundle.clear();
                }
            }
        }).start();
    }

    /**
     * 根據反回碼給出不同訊息文字
     * **/
    private void setTextErrorMessage(String getErrorMessage) {
        closeProgressDialog();
        int errorCode = -1;
        // Maps the service's error text to a code; any unlisted text keeps -1. For example
        // "Authorization Failed" gives 2, which marks the account field, and "Bad request" gives
        // 3, which marks the IP field.
        switch (getErrorMessage) {
            case "Service or API not found":
                errorCode = 4;
                break;
            case "Authorization Failed":
                errorCode = 2;
                break;
            case "Service internal error":
                errorCode = 1;
                break;
            case "Bad request":
                errorCode = 3;
                break;
        }
        switch (errorCode) {
            // Code 1 and every unmatched text, including -1, fall through to the same generic
            // connection-failed toast.
            case 1:
            default:
                showToast(getString(R.string.fg_dln_connection_fail_with_device));
                break;
            case 2:
                etAccount.requestFocus();
                etAccount.setError(getString(R.string.error_auth_fail));
                break;
            case 3:
                etIPAddress.requestFocus();
                etIPAddress.setError(getString(R.string.error_bad_request));
                break;
            case 4:
                showToast(getString(R.string.error_service_api_not_found));
                break;
        }
    }

    /**
     * 當成功連線後 跳轉主頁面
     * */
    private void loginSuccessful() {
        closeProgressDialog();
        // Finishing the host activity after starting the user list keeps Back from returning to
        // this login screen.
        Intent intent = new Intent(getActivity().getApplicationContext(), UserListActivity.class);
        intent.putExtra("list_where", "device");
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    private String Connection() {
        String IP = etIPAddress.getText().toString() + ":" + etPort.getText().toString();
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        DeviceInfo deviceInfo = new DeviceInfo(IP, account, password);
        deviceInfo.setHttpsEnable(isHttps);
        return enrollManagerService.tryConnection(deviceInfo);
    }

    /**
     * 當點擊返回鍵時 返回上一個Fragment
     * **/
    private void checkLastFragment() {
        Log.d(TAG, "checkLastFragment");
        // Returns to the previous fragment on Back by popping this fragment's back stack.
        fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * 通用自訂義加載中黑畫面
     * */
    private void showProgressDialog(boolean isScan) {
        // One dialog serves both scanning and connecting; only the title differs. Back cannot
        // dismiss it, so its button is the only way to stop a scan early.
        pdWaitScanFinish = new ProgressDialog(getActivity(), R.style.avc_theme_dialog);
        pdWaitScanFinish.setCancelable(false);
        if (isScan) {
            pdWaitScanFinish.setTitle(getString(R.string.info_scanning_devices));
        } else {
            pdWaitScanFinish.setTitle(getString(R.string.info_connecting_to_device));
        }
        pdWaitScanFinish.setMessage(getString(R.string.info_wait));
        pdWaitScanFinish.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.info_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks this stop as a user cancel, so the stop notice handled in onCreate opens
                // no picker.
                isStopUpnpSearch = true;
                // The cancelled search's timer must not stop a search started after it.
                stopTimerTask();

                // Clears isTimerTask and asks the library to stop lastSearchId on a worker thread,
                // off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (lib != null) {
                            isTimerTask = false;
                            lib.stopSearch(lastSearchId);
                        }
                    }
                }).start();

            }
        });
        pdWaitScanFinish.show();
        pdWaitScanFinish.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));
    }

    private void closeProgressDialog() {
        // The field is cleared only when the dialog was showing; a dialog already dismissed keeps
        // its reference until the next show replaces it.
        if (pdWaitScanFinish != null && pdWaitScanFinish.isShowing()) {
            pdWaitScanFinish.dismiss();
            pdWaitScanFinish = null;
        }
    }

    /**
     * 通用自訂義toast
     * **/
    private void showToast(String message) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.avc_toast, null);

        // Reuses the single Toast created in onViewCreated with a fresh custom view, so it must
        // not be called after onDestroyView clears the toast.
        toast.setView(view);
        TextView textView = view.findViewById(R.id.tv_avc_toast_text);
        textView.setText(message);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * to Long Values重複段落判斷IP高低位字串加總後再相加 用以排序
     * **/
    private static Long toNumeric(String ip) {
        Scanner scanner = new Scanner(ip).useDelimiter("\\.|:");
        long num = scanner.nextLong() << 24;
        num += scanner.nextLong() << 16;
        num += scanner.nextLong() << 8;
        num += scanner.nextLong();
        scanner.close();
        return num;
    }

    /**
     * 關閉輸入鍵盤
     * **/
    private void closeIME() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the IP field's window token, so the scan dialog is not covered
        // by the keyboard.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(etIPAddress.getWindowToken(), 0);
        }
    }

    /**
     * 驗證IPv4
     * **/
    private static boolean IPValidate(String ip) {
        // matches() tests the whole string against PATTERN, not just a part of it.
        Matcher matcher = PATTERN.matcher(ip);
        return matcher.matches();
    }


    /**
     * 取得本機IP後開始搜尋設備, 並啟動逾時停止搜尋的TimerTask
     */
    private boolean initSearch() {
        Log.d(TAG, "initSearch");
        String tv_ip;
        // Below Honeycomb the address comes from the network interfaces; otherwise it comes from
        // the Wi-Fi connection info.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            tv_ip = getLocalIpAddress();
        }else{
            tv_ip = getLocalIpAddress_new(getActivity());
        }
        if (tv_ip == null || tv_ip.equals("") || tv_ip.equals("0.0.0.0")) {
            Log.d("DeviceLoginFragment", String.format("startSearch : tv_ip value is invalid! , tv_ip=%s", tv_ip));
            return false;
        }

        // Math.random() * 100 + 1 lies in [1, 101), so the cast gives 1 to 100 and the port falls
        // between 65001 and 65100.
        int randomValue = (int)(Math.random() * 100 + 1);
        int port = 65000 + randomValue;
        Log.w(TAG, "aaa_1_startSearch,lastSearchId:" + lastSearchId);
        long searchId = lib.startSearch(tv_ip, port, "admin", "admin", 2);
        // Only a positive id starts a search; only then is it stored and the three-second stop
        // timer started. Otherwise the progress dialog is closed and a toast is shown.
        if(searchId > 0){
            lastSearchId = searchId;
            startTimerTask();
        }else {
            //call startSearch fail,please press search button again
            closeProgressDialog();
            showToast(getString(R.string.info_wait));
        }
        Log.w(TAG, "aaa_2_startSearch,lastSearchId:" + lastSearchId+",random tv_port:"+port);
        Log.d("DeviceLoginFragment", "startSearch :random tv_port is " + port+ "(random value = " +randomValue+ ") searchId:"+lastSearchId);
        return true;
    }

    private String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address of any interface in enumeration order, which
            // can be an IPv6 address. It returns null when none exists or the lookup throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getLocalIpAddress_new(Context context){
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            return String.format(Locale.getDefault(), "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the fragment only weakly, so a login result posted after the fragment is gone is
     * ignored instead of keeping it alive.
     */
    private class AvcHandler extends Handler {
        private WeakReference mFragment;

        AvcHandler(DeviceLoginFragment fg) {
            mFragment = new WeakReference<DeviceLoginFragment>(fg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceLoginFragment fragment = (DeviceLoginFragment) mFragment.get();
            if (fragment == null) {
                return;
            } else {
                switch (msg.what) {
                    case RET_SCAN_DEVICE_FINISH:
                        fragment.showScannedDeviceList();
                        break;
                    case RET_CONNECT_SUCCESS:
                        fragment.loginSuccessful();
                        break;
                    // The error text travels in the message bundle under "receive", the key
                    // tryConnection's worker writes it to.
                    case RET_CONNECT_FAIL:
                        Bundle bundle = msg.getData();
                        String getErrorMessage = bundle.getString("receive");
                        Log.d(TAG, "bundle get : " + getErrorMessage);
                        fragment.setTextErrorMessage(getErrorMessage);
                        break;
                }
            }
        }
    }
}
