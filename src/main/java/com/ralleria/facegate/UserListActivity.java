/*
 * Shows one of two user list fragments in a single frame and swaps between them. onStart builds
 * fresh fragments and loads the one named by the launching intent, and onStop removes them by tag
 * and drops the references. The device fragment reports navigation as a string through a callback,
 * which can switch fragments or set the event flag handed to the next device fragment that is
 * built.
 */
package com.ralleria.facegate;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralleria.facegate.fragments.DeviceUserAndEventPageFragment;
import com.ralleria.facegate.fragments.user_list.PhoneUserListFragment;
import com.ralleria.facegate.utils.callback.AvcCallBack;
import com.ralleria.facegate.utils.callback.AvcCallBackInterface;

import tw.com.quarotor.gvface.R;

/**
 * Hosts either the phone or the device user list fragment. The "list_where" extra chooses which
 * one on start.
 */
public class UserListActivity extends Activity {

    private final String TAG = UserListActivity.class.getSimpleName();

    /**
     * Internal codes used only to map the callback string to an action.
     */
    private static final int CHANGE_FRAGMENT_TYPE_PHONE = 1;
    private static final int CHANGE_FRAGMENT_TYPE_DEVICE = 2;
    private static final int CHANGE_FRAGMENT_TYPE_USER_LIST = 3;
    private static final int CHANGE_FRAGMENT_TYPE_EVENT_SETTING = 4;

    private DeviceUserAndEventPageFragment deviceUserAndEventPageFragment;
    private PhoneUserListFragment phoneUserListFragment;
    /**
     * Non-null only between onStart and onStop, and the same holds for the two fragment fields.
     */
    private FragmentManager fragmentManager;

    private AvcCallBack changeFragmentCallBack;

    /**
     * Survives a stop and start while the activity lives, but not a recreation, because it is not
     * written to the saved instance state.
     */
    private boolean isEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // Callback passed to the device fragment. "phone" and "device" show that fragment.
        // "EventSetting" and "UserList" only set isEvent, and unknown strings map to -1 and do
        // nothing.
        changeFragmentCallBack = new AvcCallBack(new AvcCallBackInterface() {
            @Override
            public void success(String where) {
                int type;
                switch (where) {
                    case "EventSetting":
                        type = CHANGE_FRAGMENT_TYPE_EVENT_SETTING;
                        break;
                    case "UserList":
                        type = CHANGE_FRAGMENT_TYPE_USER_LIST;
                        break;
                    case "phone":
                        type = CHANGE_FRAGMENT_TYPE_PHONE;
                        break;
                    case "device":
                        type = CHANGE_FRAGMENT_TYPE_DEVICE;
                        break;
                    default:
                        type = -1;
                        break;
                }
                // Switching fragments uses the fields set in onStart, so this path only works
                // while the activity is started.
                switch (type) {
                    case CHANGE_FRAGMENT_TYPE_DEVICE:
                        loadFragment(R.layout.fragment_user_list_in_device);
                        break;
                    case CHANGE_FRAGMENT_TYPE_PHONE:
                        loadFragment(R.layout.fragment_user_list_in_phone);
                        break;
                    case CHANGE_FRAGMENT_TYPE_EVENT_SETTING:
                        // This does not change the current fragment. onStart passes isEvent to
                        // the next newly built device fragment.
                        isEvent = true;
                        break;
                    case CHANGE_FRAGMENT_TYPE_USER_LIST:
                        isEvent = false;
                        break;
                }
            }

            // Failure and finish reports from the fragment are ignored.
            @Override
            public void fail(String error) {

            }

            @Override
            public void finish() {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // New fragment instances are built on every start, and onStop removes them. Each return
        // to this screen therefore starts fresh.
        fragmentManager = getFragmentManager();
        deviceUserAndEventPageFragment = new DeviceUserAndEventPageFragment();
        deviceUserAndEventPageFragment.setChangeCallBack(changeFragmentCallBack);
        deviceUserAndEventPageFragment.setIsEvent(isEvent);
        phoneUserListFragment = new PhoneUserListFragment();
        loadFragment(checkStartAt());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Fragment remove1 = fragmentManager.findFragmentByTag("local");
        Fragment remove2 = fragmentManager.findFragmentByTag("remote");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (remove1 != null) {
            ft.remove(remove1);
        }
        if (remove2 != null) {
            ft.remove(remove2);
        }
        // commitAllowingStateLoss is used because onStop can follow onSaveInstanceState, and after
        // that point a plain commit throws IllegalStateException.
        ft.commitAllowingStateLoss();
        deviceUserAndEventPageFragment = null;
        phoneUserListFragment = null;
        fragmentManager = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        changeFragmentCallBack = null;
    }

    /**
     * Returns the layout id of the fragment to show, used only as a selector key. A missing extra
     * or any other value gives 0, which loadFragment matches to nothing.
     */
    private int checkStartAt() {
        Intent intent = getIntent();
        if (intent.hasExtra("list_where")) {
            String extra = intent.getStringExtra("list_where");
            switch (extra) {
                case "phone":
                    return R.layout.fragment_user_list_in_phone;
                case "device":
                    return R.layout.fragment_user_list_in_device;
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * The type argument is a layout id and is not inflated here. An unmatched value such as 0
     * commits an empty transaction and leaves the frame as it was.
     */
    private void loadFragment(int type){
        Log.d(TAG, "loadFragment");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (type) {
            case R.layout.fragment_user_list_in_phone:
                // The fragment replaces whichever one is shown, and the tag is what onStop uses to
                // find it and remove it.
                ft.replace(R.id.user_list_frame, phoneUserListFragment, "local");
                break;
            case R.layout.fragment_user_list_in_device:
                ft.replace(R.id.user_list_frame, deviceUserAndEventPageFragment, "remote");
                break;
        }
        ft.commit();
        Log.d(TAG, "loadFragment completed");
    }
}
