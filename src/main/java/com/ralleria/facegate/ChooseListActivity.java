/*
 * Hosts a user list fragment in re-enroll mode and passes on the snapshot it receives from the
 * launching intent.
 */
package com.ralleria.facegate;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.ralleria.facegate.fragments.user_list.DeviceUserListFragment;

import tw.com.quarotor.gvface.R;

public class ChooseListActivity extends Activity{

    private static final String TAG = "ChooseListActivity";
    private DeviceUserListFragment deviceUserListFragment;
    private FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_list);

        deviceUserListFragment = new DeviceUserListFragment();
        // The launching intent must carry a bundle under Constant.RE_ENROLL; without it
        // getBundleExtra gives null and the next line throws.
        Bundle inBundle = getIntent().getBundleExtra(Constant.RE_ENROLL);
        String snapshot = inBundle.getString("snapshot");
        Bundle outBundle = new Bundle();
        outBundle.putBoolean("re_enroll", true);
        outBundle.putString("snapshot",snapshot);
        // The arguments must be attached before the transaction below adds the fragment; the flag
        // key is the same text as the RE_ENROLL value.
        deviceUserListFragment.setArguments(outBundle);
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in choose_list_frame, so recreating the activity
        // leaves a single list rather than a stack of them.
        fragmentTransaction.replace(R.id.choose_list_frame,deviceUserListFragment);
        fragmentTransaction.commit();
    }
}
