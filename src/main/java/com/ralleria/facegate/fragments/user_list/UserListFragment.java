/*
 * Lists users kept in two Realm databases, one for the device and one for the phone, and runs
 * device operations through a bound EnrollManagerService. onCreate binds the service and opens
 * both realms; when the connection arrives, getList starts a device download on a worker thread
 * for device subclasses. Worker threads report through AvcHandler, which runs on the main thread,
 * closes the shared progress dialog and shows a result dialog. Dismissing a result dialog calls
 * getList again. findUsers and findUsersByAdvGroupIndex share the stored name and group filters,
 * so each one reapplies the other's last filter.
 */
package com.ralleria.facegate.fragments.user_list;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.UserInfo;
import com.ralleria.facegate.fragments.BlankFragment;
import com.ralleria.facegate.service.EnrollManagerService;
import com.ralleria.facegate.utils.adapter.ReceivedResultsAdapter;
import com.ralleria.facegate.utils.avc_interfaces.UserListListeners;
import com.ralleria.facegate.utils.callback.AvcCallBack;
import com.ralleria.facegate.utils.callback.AvcProgressCallBack;
import com.ralleria.facegate.utils.callback.AvcProgressCallBackInterface;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tw.com.quarotor.gvface.R;

/**
 * Subclasses change behaviour through their runtime type, read once by whosInstance, and through
 * the overridable setToBackgroundProcess and closeProgressDialog.
 */
public class UserListFragment extends BlankFragment implements UserListListeners {
    private final static String TAG = "UserListFragment";
    //instance of where
    protected static final int INSTANCE_OF_SELF_FRAGMENT = 0;
    protected static final int INSTANCE_OF_DEVICE_FRAGMENT = 1;
    protected static final int INSTANCE_OF_PHONE_FRAGMENT = 2;

    //message of getting list thread
    protected static final int MSG_GET_LIST_SUCCESS = 0;
    protected static final int MSG_GET_LIST_FAIL = 1;
    protected static final int MSG_UPDATE_LIST = 2;
    protected static final int MSG_GET_ENROLL_RESULTS = 3;
    protected static final int MSG_GET_DELETE_RESULTS = 4;
    protected static final int MSG_SET_TO_BACKGROUND_PROCESS = 5;
    protected static final int MSG_FINISH_GET_LIST = 7;
    protected static final int MSG_RE_ENROLL_LOAD_LIST = 8;

    //search modes
    protected static final int SEARCH_UPLOADED_TO_DEVICE = 1;
    protected static final int SEARCH_MODE_UPDATED_IN_PHONE = 2;
    protected static final int SEARCH_MODE_ONLY_IN_PHONE = 0;

    protected static final int SEARCH_MODE_DISPLAY_ALL = 4;
    protected static final int SEARCH_MODE_ONLY_DEVICE = 5;


    //variables
    protected boolean mIsEdit;
    //true-> a name filter is applied in findUsers.
    protected boolean mIsSearching;
    /**
     * Set only when a MSG_GET_LIST_SUCCESS message is handled; until then onRefresh does not
     * reload, so a failed first download is not retried by pull-to-refresh.
     */
    protected boolean finishFirstLoad;
    //true-> if we are in re-enroll mode, read from the fragment arguments.
    protected boolean mIsReEnroll;

    /**
     * Picks the base query in refreshRealmUserInfoToRealmResults; onCreate sets it to
     * SEARCH_MODE_DISPLAY_ALL.
     */
    protected int mSearchingMode;

    /**
     * Cached in onCreate so getList does not re-check the runtime type on each call.
     */
    private int whosInstanceNumber;

    //realm instances
    protected Realm mUserListInDeviceRealm;
    protected Realm mUserListInPhoneRealm;
    /**
     * Replaced by every filter step, each step querying within the previous results; onDestroyView
     * clears it.
     */
    protected RealmResults<UserInfo> mResultOfUsers;

    protected EnrollManagerService mEnrollManagerService = null;
    /**
     * Set and cleared only by the ServiceConnection callbacks; the download and its finish
     * callback check it before touching the service.
     */
    protected boolean mBound = false;

    //dialogs
    protected ProgressDialog mWaitForGetUserList = null;
    private AlertDialog resultDialog = null;

    /**
     * Invoked after getList on every service connection, and cleared by the handler once a list
     * download succeeds.
     */
    protected AvcCallBack mServiceInitFinishCallBack = null;

    protected ServiceConnection mServiceConnection;
    /**
     * Created in onCreate on the main thread, so its messages are handled there; onDestroy sets it
     * to null, after which worker results are dropped.
     */
    private Handler handler;
    protected SwipeRefreshLayout mRefreshLayout = null;
    //variables about search
    private String groupNameFilter = "";
    /**
     * "ALL" means no group filter; any other value is matched as a case-insensitive substring of
     * adv_group.
     */
    private String groupIndexFilter = "ALL";

    /**
     * Rebuilds the base query for the current search mode, sorted by name.
     * SEARCH_MODE_DISPLAY_ALL (the mode set in onCreate) has no case of its own and falls to
     * default, so it gives every user in the phone realm. If the needed realm is null or closed,
     * mResultOfUsers keeps its previous value.
     */
    private void refreshRealmUserInfoToRealmResults() {
        switch (mSearchingMode){
            case SEARCH_MODE_ONLY_IN_PHONE:
            default:
                if (mUserListInPhoneRealm != null && !mUserListInPhoneRealm.isClosed())
                    mResultOfUsers = mUserListInPhoneRealm.where(UserInfo.class).sort("name").findAll();
                break;
            case SEARCH_MODE_UPDATED_IN_PHONE:
                if (mUserListInPhoneRealm != null && !mUserListInPhoneRealm.isClosed())
                    mResultOfUsers = mUserListInPhoneRealm
                            .where(UserInfo.class)
                            .equalTo("didModify",true)
                            .sort("name").findAll();
                break;
            case SEARCH_UPLOADED_TO_DEVICE:
                if (mUserListInPhoneRealm != null && !mUserListInPhoneRealm.isClosed())
                    mResultOfUsers = mUserListInPhoneRealm
                            .where(UserInfo.class)
                            .equalTo("isUserInDevice",true)
                            .sort("name").findAll();
                break;
            case SEARCH_MODE_ONLY_DEVICE:
                    if (mUserListInDeviceRealm != null && !mUserListInDeviceRealm.isClosed())
                        mResultOfUsers = mUserListInDeviceRealm
                                .where(UserInfo.class)
                                .equalTo("isValid",true)
                                .sort("name").findAll();


        }
    }

    /**
     * Applies a new group filter and then the stored name filter. For example, with
     * groupNameFilter "ann" and advName "ALL", the result is every base-query user whose name
     * contains "ann" in any case. Unlike findUsers, the name filter here does not depend on
     * mIsSearching.
     */
    protected void findUsersByAdvGroupIndex(String advName) {
        refreshRealmUserInfoToRealmResults();
        //filter people within this group
        if (!advName.equals("ALL")) {
            // Calling where() on the results narrows the previous query instead of starting from
            // the whole realm.
            mResultOfUsers = mResultOfUsers
                    .where()
                    .contains("adv_group", advName , Case.INSENSITIVE)
                    .sort("name")
                    .findAll();
        }
        // Stored so that a later findUsers call reapplies this group.
        groupIndexFilter = advName;
        //filter with search string name
        mResultOfUsers = mResultOfUsers
                .where()
                .contains("name", groupNameFilter, Case.INSENSITIVE)
                .sort("name")
                .findAll();
    }

    /**
     * Applies a new name filter and then the stored group filter, always starting from a fresh
     * base query.
     */
    protected void findUsers(String name) {
        //remember the name filter for later group filtering
        groupNameFilter = name;

        // The name is stored even when it is not applied, so a later group change uses it.
        boolean hadNameFilter = (mIsSearching && name != null && !name.isEmpty());

        //reset realm results
        refreshRealmUserInfoToRealmResults();

        //filter people whose name just contains some sub words
        if (hadNameFilter) {
            Log.d(TAG, "hadNameFilter : " + hadNameFilter);
            mResultOfUsers = mResultOfUsers
                    .where()
                    .contains("name", name , Case.INSENSITIVE)
                    .sort("name")
                    .findAll();
        }
        //filter people under some hierarchy
        if (!groupIndexFilter.equals("ALL")) {
            mResultOfUsers = mResultOfUsers
                    .where()
                    .contains("adv_group", groupIndexFilter, Case.INSENSITIVE)
                    .sort("name")
                    .findAll();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // The connection must exist before doBind, which passes it to bindService.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected");
                EnrollManagerService.EnrollServiceBinder binder = (EnrollManagerService.EnrollServiceBinder) service;
                mEnrollManagerService = binder.getService();
                mBound = true;
                // Loading waits for the connection because the device download calls the service.
                getList();

                if (mServiceInitFinishCallBack != null) {
                    mServiceInitFinishCallBack.finish();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected");
                // Only the reference and flag are cleared; the binding itself stays until
                // doUnBind.
                mEnrollManagerService = null;
                mBound = false;
            }
        };
        doBind();
        // Created after doBind; finishThreadCall and sendMessageToDialog drop messages while
        // handler is null.
        handler = new AvcHandler(this);

        mIsEdit = false;
        mIsSearching = false;
        mIsReEnroll = false;
        finishFirstLoad = false;
        mSearchingMode = SEARCH_MODE_DISPLAY_ALL;
        // Read in onCreate, before any connection callback can call getList.
        whosInstanceNumber = whosInstance();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to false when the argument is absent; getList then takes the download path.
            mIsReEnroll = bundle.getBoolean("re_enroll", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_list_interface, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onStop() {
        super.onStop();
        // Dialogs are closed here so none stays attached to a stopped window. The result dialog
        // is closed without its list reload, which would open a progress dialog on this window.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.setOnDismissListener(null);
            resultDialog.dismiss();
            resultDialog = null;
        }
        closeProgressDialog();
    }

    @Override
    public void onDestroyView() {
        // Clears view-bound references so that nothing touches the refresh layout or dialog after
        // the view is gone.
        mRefreshLayout =null;
        mWaitForGetUserList = null;
        mResultOfUsers = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unbinds and closes both realms before the realm references are cleared below.
        doUnBind();
        mServiceInitFinishCallBack = null;
        // Any worker thread still running finds handler null and discards its result.
        handler = null;
        mUserListInDeviceRealm = null;
        mUserListInPhoneRealm = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once; progress is shown by the dialog that getList may open
        // instead. This expects mRefreshLayout to have been set.
        mRefreshLayout.setRefreshing(false);
        if (finishFirstLoad) getList();
    }


    protected void doBind() {
        // BIND_AUTO_CREATE starts the service if needed; the connection result arrives later
        // through mServiceConnection.
        getActivity().bindService(new Intent(getActivity(), EnrollManagerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        // Realm instances obtained here are closed in doUnBind, so doBind and doUnBind must stay
        // paired across onCreate and onDestroy.
        mUserListInDeviceRealm = GlobalRealmManager.getUserInfoInDeviceRealmInstance();
        mUserListInPhoneRealm = GlobalRealmManager.getUserInfoInPhoneRealmInstance();
    }

    protected void doUnBind() {
        // The binding made in doBind is released even if the connection never arrived or was
        // lost, when mBound is false.
        getActivity().unbindService(mServiceConnection);
        // Realm access after this point, such as a later findUsers call, cannot read the closed
        // instances; refreshRealmUserInfoToRealmResults then leaves the results unchanged.
        mUserListInDeviceRealm.close();
        mUserListInPhoneRealm.close();
    }


    /**
     * DeviceUserListFragment is checked first; any other type gives INSTANCE_OF_SELF_FRAGMENT (0).
     */
    private int whosInstance() {
        int rtn = 0;
        if (this instanceof DeviceUserListFragment) {
            rtn = INSTANCE_OF_DEVICE_FRAGMENT;
        } else if (this instanceof PhoneUserListFragment) {
            rtn = INSTANCE_OF_PHONE_FRAGMENT;
        }
        return rtn;
    }

    protected void getList() {
        // Only device fragments load anything here; phone and base instances just log.
        switch (whosInstanceNumber) {
            case INSTANCE_OF_DEVICE_FRAGMENT:
                Log.d(TAG, "instance of device");
                // In re-enroll mode no download runs; the posted message only closes any progress
                // dialog in the base handler.
                if(this.mIsReEnroll){
                    finishThreadCall(MSG_RE_ENROLL_LOAD_LIST);
                }
                else{
                    getListFromDeviceIfNeeded();
                }
                break;
            case INSTANCE_OF_PHONE_FRAGMENT:
                Log.d(TAG, "instance of phone");
                break;
            case INSTANCE_OF_SELF_FRAGMENT:
            default:
                Log.d(TAG, "instance of self");
                break;
        }
        Log.d(TAG, "get list from device");

    }


    protected void getListFromDeviceIfNeeded() {
        // Without a bound service no dialog is shown and nothing is loaded.
        if (!mBound)
            return;
        mWaitForGetUserList = new ProgressDialog(getActivity(), R.style.avc_theme_dialog);
        mWaitForGetUserList.setCancelable(false);
        mWaitForGetUserList.setTitle(getString(R.string.info_receive_data));
        mWaitForGetUserList.setMessage(getString(R.string.info_wait));
        mWaitForGetUserList.show();
        mWaitForGetUserList.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));

        // The dialog is shown before this check and closed right away when the service reports no
        // connection; finishFirstLoad then stays false.
        if (!mEnrollManagerService.isConnected()) {
            closeProgressDialog();
            return;
        }

        // Runs the blocking download off the main thread; every result goes back through the
        // handler.
        Thread downLoadThread = new Thread() {
            @Override
            public void run() {
                super.run();
                final WeakReference<UserListFragment> userListFragmentWeakReference = new WeakReference<>(UserListFragment.this);
                AvcProgressCallBack downLoadProgressCallback = new AvcProgressCallBack(new AvcProgressCallBackInterface() {
                    @Override
                    public void progress(int count) {

                    }

                    @Override
                    public void finish() {
                        Log.d(TAG, "callback finish");
                        if (userListFragmentWeakReference.get() == null) {
                            return;
                        }
                        // Marks the list as fetched on the service only while the fragment is
                        // still bound.
                        if (mBound) {
                            mEnrollManagerService.setHadGottenListFromDevice();
                        }
                    }

                    @Override
                    public void seMax(int max) {
                        Log.d(TAG, "callback setMax count : " + max);
                        if (userListFragmentWeakReference.get() == null) {
                            return;
                        }
                        // Posts the maximum count under "percentage_max"; the handler responds
                        // with setToBackgroundProcess, which by default closes the progress
                        // dialog.
                        sendMessageToDialog(MSG_SET_TO_BACKGROUND_PROCESS, "percentage_max", max);
                    }
                });
                int mWitchMsgType = MSG_GET_LIST_SUCCESS;
                String downLoadListFromDevice = mEnrollManagerService.getListFromDevice(downLoadProgressCallback);
                // Any reply other than the exact string "SUCCESS" is reported as
                // MSG_GET_LIST_FAIL, which only closes the dialog.
                if (!downLoadListFromDevice.equals("SUCCESS")) {
                    mWitchMsgType = MSG_GET_LIST_FAIL;
                }
                finishThreadCall(mWitchMsgType);
            }
        };
        downLoadThread.start();
    }


    /**
     * Shows a blocking dialog, enrolls on a worker thread, and returns the per-user result strings
     * to the handler under "results" with MSG_GET_ENROLL_RESULTS.
     */
    protected void enrollUserToDevice(final ArrayList<String> usersToBeEnroll, final boolean isUserInDevice) {
        mWaitForGetUserList = new ProgressDialog(getActivity(), R.style.avc_theme_dialog);
        mWaitForGetUserList.setCancelable(false);
        mWaitForGetUserList.setTitle(getString(R.string.info_enroll_user));
        mWaitForGetUserList.setMessage(getString(R.string.info_wait));
        mWaitForGetUserList.show();
        mWaitForGetUserList.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));
        //on thread call
        Thread enrollUsersRun = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> mEnrollResults = mEnrollManagerService.enrollUsersToDevice(usersToBeEnroll, isUserInDevice);
                Message msg = new Message();
                Bundle msgBundle = new Bundle();
                msgBundle.putStringArrayList("results", mEnrollResults);
                msg.setData(msgBundle);
                msg.what = MSG_GET_ENROLL_RESULTS;
                // The results are built before this check, so a destroyed fragment just discards
                // them.
                if (handler == null)
                    return;
                handler.sendMessage(msg);
            }
        });
        enrollUsersRun.start();
    }


    /**
     * Shows the non-cancelable delete dialog; it closes when closeProgressDialog runs, for example
     * on a MSG_GET_DELETE_RESULTS message.
     */
    protected void deleteUsersInDevice(final ArrayList<String> usersToBeDelete) {
        mWaitForGetUserList = new ProgressDialog(getActivity(), R.style.avc_theme_dialog);
        mWaitForGetUserList.setCancelable(false);
        mWaitForGetUserList.setTitle(getString(R.string.info_delete_user));
        mWaitForGetUserList.setMessage(getString(R.string.info_wait));
        mWaitForGetUserList.show();
        mWaitForGetUserList.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));
    }

    protected void showResultsIfAnyFails(Bundle enrollOrDeleteResults, int what) {
        // Expects a Bundle with a string list under "results", as built by enrollUserToDevice.
        final ArrayList<String> RECEIVED_RESULTS = enrollOrDeleteResults
                .getStringArrayList("results");
        boolean hadAllSuccess = true;
        for (String result : RECEIVED_RESULTS) {
            // A result counts as success only if it contains the localized info_success text. For
            // example, ["A success", "B failed"] fails at the second entry and shows all results;
            // an empty list stays all-success.
            if (!result.contains((getString(R.string.info_success)))) {
                hadAllSuccess = false;
                break;
            }
        }


        if (!hadAllSuccess) {
            showFailResults(RECEIVED_RESULTS);
        } else {
            showSuccessResult(what);
        }
    }

    /**
     * Not cancelable, so only the exit button closes it; dismissal reloads the list through
     * getList.
     */
    private void showFailResults(final ArrayList<String> results) {

        resultDialog = new AlertDialog.Builder(getActivity(), R.style.avc_theme_dialog)
                .setCancelable(false)
                .setView(R.layout.dialog_of_results_received)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getList();
                    }
                }).create();

        // Views are looked up in onShow because the dialog's content view is attached only once it
        // is shown.
        resultDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ListView listView = resultDialog.findViewById(R.id.lv_result_list);
                Button btnExit = resultDialog.findViewById(R.id.btn_dialog_exit);

                listView.setAdapter(new ReceivedResultsAdapter(getActivity(), R.layout.row_of_received_result, results));
                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resultDialog.dismiss();
                    }
                });
                // Sizes the window to its content after the list is filled.
                resultDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });

        resultDialog.show();
        resultDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));
    }

    /**
     * For result codes other than enroll or delete, the message falls back to the OK-button text.
     */
    private void showSuccessResult(int what) {
        String stringOfShow = getString(R.string.info_ok_button);
        switch (what) {
            case MSG_GET_ENROLL_RESULTS:
                stringOfShow = getString(R.string.info_enroll_complete);
                break;
            case MSG_GET_DELETE_RESULTS:
                stringOfShow = getString(R.string.info_delete_complete);
                break;
        }
        // Cancelable, unlike the failure dialog; any dismissal reloads the list.
        resultDialog = new AlertDialog.Builder(getActivity(), R.style.avc_theme_dialog)
                .setCancelable(true)
                .setMessage(stringOfShow)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getList();
                    }
                }).create();
        resultDialog.show();
        resultDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));
    }


    /**
     * Called from worker threads; sendMessage queues the code for handleMessage on the main
     * thread.
     */
    protected void finishThreadCall(int whatMsg) {
        if (handler == null)
            return;

        Message msg = new Message();
        msg.what = whatMsg;
        handler.sendMessage(msg);
    }

    protected void finishThreadCall(int whatMsg, Bundle msgData) {
        if (handler == null)
            return;

        Message msg = new Message();
        msg.what = whatMsg;
        msg.setData(msgData);
        handler.sendMessage(msg);
    }

    /**
     * Carries a single int under requestKey; used for the download's maximum count.
     */
    private void sendMessageToDialog(int whatMsg, String requestKey, int count) {
        if (handler == null)
            return;

        Message msg = new Message();
        msg.what = whatMsg;
        Bundle bundle = new Bundle();
        bundle.putInt(requestKey, count);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }


    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment
     * reachable; once it has been collected, messages are ignored.
     */
    private static class AvcHandler extends Handler {

        private WeakReference mFragment;

        private AvcHandler(UserListFragment userListFragment) {
            mFragment = new WeakReference(userListFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserListFragment u = (UserListFragment) mFragment.get();
            if (u == null)
                return;

            Bundle msgData = msg.getData();
            switch (msg.what) {

                case MSG_GET_LIST_SUCCESS:
                    // This enables onRefresh reloads and releases the init callback, which has
                    // already run in onServiceConnected.
                    u.finishFirstLoad = true;
                    if(u.mServiceInitFinishCallBack != null){
                        u.mServiceInitFinishCallBack = null;
                    }
                    u.closeProgressDialog();
                    break;
                case MSG_FINISH_GET_LIST:
                    u.closeProgressDialog();
                    break;
                case MSG_GET_ENROLL_RESULTS:
                case MSG_GET_DELETE_RESULTS:
                    u.closeProgressDialog();
                    u.showResultsIfAnyFails(msgData, msg.what);
                    break;
                // Only the download's setMax callback sends this code.
                case MSG_SET_TO_BACKGROUND_PROCESS:
                    u.setToBackgroundProcess();
                    break;
                case MSG_GET_LIST_FAIL:
                case MSG_UPDATE_LIST:
                // Failure, update and re-enroll codes, and any unknown code, only close the
                // progress dialog.
                case MSG_RE_ENROLL_LOAD_LIST:
                default:
                    u.closeProgressDialog();
                    break;
            }

        }
    }

    //subclasses may override
    protected void setToBackgroundProcess() {
        closeProgressDialog();
    }

    /**
     * Closes at most one thing per call: a showing progress dialog wins, and the refresh spinner
     * is stopped only when no dialog is showing. For example, if both are active, one call closes
     * the dialog and returns true while the spinner keeps spinning. Returns false when nothing was
     * closed.
     */
    protected boolean closeProgressDialog() {
        Log.d(TAG, "closeProgressDialog");
        if (mWaitForGetUserList != null && mWaitForGetUserList.isShowing()) {
            mWaitForGetUserList.dismiss();
            return true;
        }
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
            return true;
        }
        return false;
    }

    //subclasses may override
    protected void notifyDataChange(){

    }

}
