/*
 * Shows the saved device login history from a Realm, newest first, and opens a login screen that
 * is either blank or prefilled from a tapped entry. onViewCreated looks up the views and wires
 * their listeners. Each resume hides the keyboard and rebuilds the adapter from a new query.
 * onStop dismisses any open dialog and closes the Realm, so the next resume has to open it again.
 * Clearing history asks for confirmation, then deletes everything in that Realm and refreshes the
 * list.
 */
package com.ralleria.facegate.fragments.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ralleria.facegate.Constant;
import com.ralleria.facegate.LoginActivity;
import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.fragments.BlankFragment;
import com.ralleria.facegate.utils.adapter.DeviceListAdapter;
import com.ralleria.facegate.utils.avc_interfaces.DeviceListListeners;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import tw.com.quarotor.gvface.R;

/**
 * Implements DeviceListListeners so the fragment itself can be passed as the click, item-click and
 * long-click listener in setClickListener.
 */
public class DeviceListFragment extends BlankFragment implements DeviceListListeners {
    private static final String TAG = "DeviceListFragment";

    private Button btnLoginToNewDevice;

    private TextView tvClearView;
    private FragmentManager fragmentManager;

    private ListView lvDeviceList;
    private DeviceListAdapter deviceListAdapter;

    private DeviceLoginFragment deviceLoginFragment;

    /**
     * Opened in setDeviceList and closed in onStop; onStop closes it without a null check, so it
     * relies on onResume having set it first.
     */
    private Realm deviceInfoRealm;
    /**
     * Live query results, sorted by timeStamp with the largest first, that back the adapter; list
     * positions index straight into them.
     */
    private RealmResults<DeviceInfo> deviceInfoRealmResults;

    /**
     * Kept in a field so onStop can dismiss a confirmation dialog that is still showing.
     */
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getIDs();
        setClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the window token of tvClearView, so it needs getIDs to have run, which
        // onViewCreated does before any resume.
        closeIME();
        // Rebuilt on every resume because onStop closes the Realm, and the old results and adapter
        // cannot be read afterwards.
        setDeviceList();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        deviceLoginFragment = null;
        // Dropped before the Realm closes, because results from a closed Realm can no longer be
        // used.
        deviceInfoRealmResults = null;
        deviceInfoRealm.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "close device info realm");
        btnLoginToNewDevice = null;
        fragmentManager = null;
        tvClearView = null;
        lvDeviceList = null;
        // The Realm itself is closed in onStop, not here.
        deviceListAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getIDs() {
        btnLoginToNewDevice = getView().findViewById(R.id.btn_login_to_new_device);
        tvClearView = getView().findViewById(R.id.tv_clear_device_history_list);
        lvDeviceList = getView().findViewById(R.id.lv_device_history_list);
    }

    private void setClickListener() {
        btnLoginToNewDevice.setOnClickListener(this);
        tvClearView.setOnClickListener(this);
        lvDeviceList.setOnItemClickListener(this);
        lvDeviceList.setOnItemLongClickListener(this);
    }

    private void setDeviceList() {
        // A resume that follows only a pause keeps the Realm that is still open.
        if (deviceInfoRealm == null || deviceInfoRealm.isClosed()) {
            deviceInfoRealm = GlobalRealmManager.getDeviceInfoRealmInstance();
        }
        // With timeStamps 300, 100 and 200, the order becomes 300, 200, 100, so row 0 is always
        // the latest entry.
        deviceInfoRealmResults = deviceInfoRealm.where(DeviceInfo.class).sort("timeStamp", Sort.DESCENDING).findAll();

        deviceListAdapter = new DeviceListAdapter(getActivity(), deviceInfoRealmResults);
        lvDeviceList.setAdapter(deviceListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_to_new_device:
                goToLoginPage();
                break;
            case R.id.tv_clear_device_history_list:
                popUpDeleteOptionDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps to the sorted results, so tapping row 0 prefills the login page with
        // the most recent device.
        goToLoginPage(deviceListAdapter.getItem(position));
    }

    private void goToLoginPage() {
        goToLoginPage(null);
    }

    /**
     * A null deviceInfo means a new device: IP, account and password are passed as empty strings,
     * and no "https" key is put, so the login fragment finds that key absent.
     */
    private void goToLoginPage(DeviceInfo deviceInfo) {
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_left, R.animator.slide_out_right);

        deviceLoginFragment = new DeviceLoginFragment();

        Bundle bundle = new Bundle();
        if (deviceInfo != null) {
            bundle.putString("IP", deviceInfo.getDeviceIP());
            bundle.putString("account", deviceInfo.getAccount());
            bundle.putString("password", deviceInfo.getPassword());
            bundle.putBoolean("https", deviceInfo.isHttps());
        } else {
            bundle.putString("IP", "");
            bundle.putString("account", "");
            bundle.putString("password", "");
        }

        deviceLoginFragment.setArguments(bundle);

        // add, not replace, keeps this list underneath, and the "deviceLogin" back stack entry
        // lets Back pop the login page and return here.
        transaction.add(R.id.list_frame, deviceLoginFragment, "deviceLogin");
        transaction.addToBackStack("deviceLogin");
        // After the commit, LoginActivity is told that the device login fragment is now current.
        transaction.commit();

        ((LoginActivity) getActivity()).changeCurrentFragment(Constant.FRAGMENT_DEVICE_LOGIN);
    }

    /**
     * Returning false leaves the long press unconsumed, so nothing happens for it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Do nothing now

        return false;
    }

    /**
     * deleteAll removes every object in this Realm, not only DeviceInfo rows, and it must run
     * inside the write transaction opened just above.
     */
    private void clearHistory() {
        deviceInfoRealm.beginTransaction();
        deviceInfoRealm.deleteAll();
        deviceInfoRealm.commitTransaction();

        // The live results are now empty, so the notify call redraws the list with no rows.
        deviceListAdapter.notifyDataSetChanged();
    }

    private void closeIME() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(tvClearView.getWindowToken(), 0);
        }
    }

    /**
     * Positive button clears all history and negative button just dismisses; cancelable, so
     * tapping outside also closes it.
     */
    private void popUpDeleteOptionDialog() {
        dialog = new AlertDialog.Builder(getActivity(), R.style.avc_theme_dialog)
                .setCancelable(true)
                .setMessage(getString(R.string.fg_tv_info_confirm_clear_history))
                .setPositiveButton(getString(R.string.info_clear_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearHistory();
                    }
                })
                .setNegativeButton(getString(R.string.info_cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();

        // Buttons are styled after show(), since an AlertDialog builds its buttons only when it is
        // shown.
        Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.avc_color_gray, null));

        button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.avc_color_for_offline, null));

        // Window size and rounded background are also set after show(), once the dialog window
        // exists.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));
    }

}
