/*
 * Shows either a device login fragment or a device list fragment, depending on whether the Realm
 * database holds any DeviceInfo records. The fragments are created anew in each onResume and
 * removed in onStop, so every return to the screen re-checks the database and rebuilds the
 * content. The operator text goes to the main menu, while the pop icon and its container pop the
 * fragment back stack and swap which header control is visible. currentFragment records the loaded
 * fragment and can also be set by callers through changeCurrentFragment.
 */
package com.ralleria.facegate;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleria.facegate.database.GlobalRealmManager;
import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.fragments.login.DeviceListFragment;
import com.ralleria.facegate.fragments.login.DeviceLoginFragment;

import io.realm.Realm;
import io.realm.RealmResults;

import tw.com.quarotor.gvface.R;

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private FragmentManager fragmentManager;
    private TextView tvOperator;
    private ImageView ivPopFragment;
    private LinearLayout ivPopFragmentContainer;

    // 0: login fragment, 1: list fragment
    private int currentFragment;
    private DeviceListFragment deviceListFragment;
    private DeviceLoginFragment deviceLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tvOperator = findViewById(R.id.tv_login_operator);
        ivPopFragment = findViewById(R.id.iv_pop_fragment);
        tvOperator.setOnClickListener(this);
        ivPopFragment.setOnClickListener(this);

        ivPopFragmentContainer = findViewById(R.id.iv_pop_fragment_container);
        ivPopFragmentContainer.setOnClickListener(this);

        // Only an initial value. loadFragment in onResume sets it again from the database.
        currentFragment = Constant.FRAGMENT_DEVICE_LIST;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New instances on each resume pair with onStop, which removes the fragments and clears
        // these references.
        fragmentManager = getFragmentManager();
        deviceListFragment = new DeviceListFragment();
        deviceLoginFragment = new DeviceLoginFragment();

        // This check sees the fragment from before the last stop, because loadFragment below sets
        // currentFragment afresh.
        if (currentFragment == Constant.FRAGMENT_DEVICE_LOGIN) {
            tvOperator.setVisibility(View.VISIBLE);
            ivPopFragment.setVisibility(View.GONE);
        }

        loadFragment();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Fragments are found by the tags loadFragment gave them. commitAllowingStateLoss is used
        // because a plain commit after the state is saved would throw.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragmentLogin = fragmentManager.findFragmentByTag("deviceLogin");
        Fragment fragmentList = fragmentManager.findFragmentByTag("deviceList");

        if (fragmentLogin != null) {
            fragmentTransaction.remove(fragmentLogin);
        }
        if (fragmentList != null) {
            fragmentTransaction.remove(fragmentList);
        }

        fragmentTransaction.commitAllowingStateLoss();

        deviceListFragment = null;
        deviceLoginFragment = null;
        fragmentManager = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tvOperator = null;
        ivPopFragment = null;
        ivPopFragmentContainer = null;
    }

    /**
     * Returns true when at least one DeviceInfo is stored. isEmpty is read before close, since the
     * results belong to that Realm instance.
     */
    private boolean hasDeviceList() {
        Realm deviceInfoRealm = GlobalRealmManager.getDeviceInfoRealmInstance();

        RealmResults<DeviceInfo> deviceInfoList = deviceInfoRealm.where(DeviceInfo.class)
                .findAll();

        Log.d(TAG, "deviceInfoList isEmpty() : " + deviceInfoList.isEmpty());
        boolean hasList = !deviceInfoList.isEmpty();
        deviceInfoRealm.close();
        return hasList;
    }

    private void loadFragment() {
        if (!hasDeviceList()) {
            loadFragment(R.layout.fragment_device_login);
        } else {
            loadFragment(R.layout.fragment_device_list);
        }
    }

    /**
     * name is a layout id used only as a key. Any other id falls back to the list fragment.
     */
    private void loadFragment(int name) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (name) {
            case R.layout.fragment_device_list:
                currentFragment = Constant.FRAGMENT_DEVICE_LIST;
                fragmentTransaction.replace(R.id.list_frame, deviceListFragment, "deviceList");
                break;
            case R.layout.fragment_device_login:
                currentFragment = Constant.FRAGMENT_DEVICE_LOGIN;
                fragmentTransaction.replace(R.id.list_frame, deviceLoginFragment, "deviceLogin");
                break;
            default:
                currentFragment = Constant.FRAGMENT_DEVICE_LIST;
                fragmentTransaction.replace(R.id.list_frame, deviceListFragment, "deviceList");
        }

        fragmentTransaction.commit();
    }

    private void popFragment() {
        // After popping, the operator text is shown and both the pop icon and its container are
        // hidden.
        fragmentManager.popBackStack();
        tvOperator.setVisibility(View.VISIBLE);
        ivPopFragment.setVisibility(View.GONE);
        ivPopFragmentContainer.setVisibility(View.GONE);
    }

    private void goToMainMenu() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        // The negative request code means no result is expected. finish then removes the login
        // screen.
        startActivityIfNeeded(intent, -1);
        finish();
    }

    /**
     * Lets other code record which fragment is showing.
     */
    public void changeCurrentFragment(int name) {
        currentFragment = name;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_operator:
                goToMainMenu();
                break;

            case R.id.iv_pop_fragment:
                popFragment();
                break;

            case R.id.iv_pop_fragment_container:
                popFragment();
                break;
        }
    }
}
