/*
 * Hosts a header with user-list and event tabs and swaps one of three child fragments into a
 * single container frame. onCreate binds to EnrollManagerService, and its connection callback puts
 * the current IP into the status text. onResume builds fresh child fragments and loads the tab
 * chosen by isEvent; onStop removes them by tag and drops the references. The isEvent and isEdit
 * flags, set by the mode setters, decide what the edit and close header buttons do. The connection
 * dialog offers disconnecting or switching device, and both choices open the login screen.
 */
package com.ralleria.facegate.fragments;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralleria.facegate.DeviceSettingActivity;
import com.ralleria.facegate.EventListActivity;
import com.ralleria.facegate.LoginActivity;
import com.ralleria.facegate.MainMenuActivity;
import com.ralleria.facegate.fragments.user_list.DeviceUserListFragment;
import com.ralleria.facegate.service.EnrollManagerService;
import com.ralleria.facegate.service.manager.EventHandleManager;
import com.ralleria.facegate.utils.callback.AvcCallBack;

import tw.com.quarotor.gvface.R;

public class DeviceUserAndEventPageFragment extends BlankFragment implements View.OnClickListener {

    private final static String TAG = "DeviceUAndE";
    /**
     * Selectors for loadFragment; each maps to one child fragment and the tag it is added under.
     */
    private static final int FRAGMENT_USER_LIST = 0;
    private static final int FRAGMENT_EVENT = 1;
    private static final int FRAGMENT_BLANK = 2;
    private TextView tvDeviceTitle, tvDeviceStatus, tvSwitchUserList, tvSwitchEvent, tvEdit, tvClose;
    private View underLineUsers;
    private View underLineEvents;
    private ImageView ivDeviceStatusGuide;
    private AlertDialog dialog;
    /**
     * Must be set through setChangeCallBack before the first tab loads, because both mode setters
     * call it without a null check.
     */
    private AvcCallBack changeFragmentCallBack = null;
    private FragmentManager fragmentManager;
    private DeviceEventQuerySettingFragment deviceEventQuerySettingFragment;
    private DeviceUserListFragment deviceUserListFragment;
    private BlankFragment blankFragment;
    /**
     * True while the user list is in edit mode; it only affects the edit button while isEvent is
     * false.
     */
    private boolean isEdit;
    /**
     * True from onCreate until the first loadFragment call; that first load runs without animation
     * and passes first_create to the user list.
     */
    private boolean isFirstCreate;
    /**
     * Set from outside through setIsEvent before resume, then overwritten by the mode setter on
     * each tab load.
     */
    private boolean isEvent;

    /**
     * True only between onServiceConnected and onServiceDisconnected; it guards the disconnect
     * call on mEnrollManagerService.
     */
    protected boolean mBound = false;
    private EnrollManagerService mEnrollManagerService = null;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.d(TAG,"onServiceConnected");
            // The cast requires the service's onBind to return its EnrollServiceBinder.
            mEnrollManagerService = ((EnrollManagerService.EnrollServiceBinder) service).getService();
            mBound = true;
            //調整title  用service share 出來
            tvDeviceStatus.setText(mEnrollManagerService.currentIP());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(TAG,"onServiceDisconnected");
            mEnrollManagerService = null;
            mBound = false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstCreate = true;
        init();
        // This binding is released by doUnBind in onDestroy.
        doBind();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_user_and_event, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findIds();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // New child instances are created on every resume because onStop removes the previous ones
        // and clears these fields; the manager is fetched again for the same reason.
        deviceEventQuerySettingFragment = new DeviceEventQuerySettingFragment();
        deviceUserListFragment = new DeviceUserListFragment();
        blankFragment = new BlankFragment();
        fragmentManager = getChildFragmentManager();
        // Example: the first resume after onCreate with isEvent false loads the user list with
        // isAnimation false. A resume after a later onStop loads with animation, since
        // loadFragment has cleared isFirstCreate.
        if (isEvent) {
            loadFragment(FRAGMENT_EVENT, !isFirstCreate);
        } else {
            loadFragment(FRAGMENT_USER_LIST, !isFirstCreate);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes any child fragments found under the tags used by loadFragment, so the next
        // onResume can add new instances.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment userList = fragmentManager.findFragmentByTag("UserList");
        Fragment eventSetting = fragmentManager.findFragmentByTag("EventSetting");
        Fragment blank = fragmentManager.findFragmentByTag("blank");

        if (userList != null) {
            fragmentTransaction.remove(userList);
        }
        if (eventSetting != null) {
            fragmentTransaction.remove(eventSetting);
        }
        if (blank != null) {
            fragmentTransaction.remove(blank);
        }

        // commitAllowingStateLoss is used because onStop can follow the saving of instance state,
        // after which a plain commit throws.
        fragmentTransaction.commitAllowingStateLoss();
        // Dismissing the dialog here keeps it from staying on screen over a stopped fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // These references exist only between onResume and onStop; onResume rebuilds all four.
        fragmentManager = null;
        deviceUserListFragment = null;
        deviceEventQuerySettingFragment = null;
        blankFragment = null;
    }

    @Override
    public void onDestroyView() {
        // Drops view references so the destroyed view hierarchy isn't held by the fragment.
        tvDeviceTitle = null;
        tvDeviceStatus = null;
        tvEdit = null;
        tvClose = null;
        tvSwitchUserList = null;
        tvSwitchEvent = null;
        underLineUsers = null;
        underLineEvents = null;
        ivDeviceStatusGuide = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        changeFragmentCallBack = null;
        // Balances the bind from onCreate; getActivity must still return the host at this point.
        doUnBind();
    }

    protected void doBind() {
        // BIND_AUTO_CREATE starts the service if it isn't running; the result arrives later
        // through mServiceConnection.
        getActivity().bindService(new Intent(getActivity(), EnrollManagerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void doUnBind() {
        // The binding made in doBind is released even if the connection never arrived or was
        // lost, when mBound is false.
        getActivity().unbindService(mServiceConnection);
    }

    private void findIds() {
        // Must run after the view exists because it reads getView(); setListeners depends on every
        // field assigned here.
        tvDeviceTitle = getView().findViewById(R.id.tv_device_title_text_center);
        tvSwitchUserList = getView().findViewById(R.id.tv_switch_user_list);
        tvSwitchEvent = getView().findViewById(R.id.tv_switch_event);
        tvDeviceStatus = getView().findViewById(R.id.tv_device_device_connection_status);
        tvEdit = getView().findViewById(R.id.tv_device_title_text_edit);
        tvClose = getView().findViewById(R.id.tv_device_title_text_close);
        underLineUsers = getView().findViewById(R.id.underline_users);
        underLineEvents = getView().findViewById(R.id.underline_events);
        ivDeviceStatusGuide = getView().findViewById(R.id.iv_device_device_status_guide_triangle);
    }

    private void init() {
        isEdit = false;
    }

    /**
     * Receives the tag of each tab that is shown and is handed to each new user list fragment.
     */
    public void setChangeCallBack(AvcCallBack callBack) {
        this.changeFragmentCallBack = callBack;
    }

    public void setIsEvent(boolean isEvent) {
        // Chooses the tab loaded at the next onResume, and until the next load it also decides
        // what the edit and close buttons do.
        Log.d(TAG,"setEvent");
        this.isEvent = isEvent;
    }

    private void setListeners() {
        // Every header view sends its clicks to onClick, which dispatches on the view id.
        tvDeviceTitle.setOnClickListener(this);
        tvSwitchUserList.setOnClickListener(this);
        tvSwitchEvent.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvDeviceStatus.setOnClickListener(this);
        ivDeviceStatusGuide.setOnClickListener(this);
    }

    private void loadFragment(int fragmentStatus) {
        // Used for tab taps and the dialog's blank page, so these loads always animate.
        loadFragment(fragmentStatus, true);
    }

    private void loadFragment(int fragmentStatus, boolean isAnimation) {
        // Hides the keyboard, updates the header for the chosen tab, then replaces the container
        // content under that tab's tag. It may only run between onResume and onStop, while
        // fragmentManager and the child fragments exist. An unknown status commits an empty
        // transaction.
        closeIME();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (fragmentStatus) {
            case FRAGMENT_USER_LIST:
                if (isAnimation) {
                    // Going to the user list slides in from the left; the event tab below slides
                    // in from the right.
                    fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                }
                setUserListMode();
                // The first_create argument is set only on the first load after onCreate, before
                // the replace adds the fragment.
                if (isFirstCreate){
                    Bundle data = new Bundle();
                    data.putString("first_create","first_create");
                    deviceUserListFragment.setArguments(data);
                }

                if (changeFragmentCallBack != null) {

                    // Hands the host's callback to the new user list fragment.
                    deviceUserListFragment.setChangeCallBack(changeFragmentCallBack);

                }
                fragmentTransaction.replace(R.id.device_user_and_event_frame, deviceUserListFragment, "UserList");

                break;
            case FRAGMENT_EVENT:
                if (isAnimation) {
                    fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                }
                setEventListMode();
                fragmentTransaction.replace(R.id.device_user_and_event_frame, deviceEventQuerySettingFragment, "EventSetting");
                break;
            case FRAGMENT_BLANK:
                // The blank case leaves the header text, isEvent and isEdit unchanged.
                fragmentTransaction.replace(R.id.device_user_and_event_frame, blankFragment, "blank");
                break;
        }
        // Cleared on every load, so only the first load after onCreate counts as first.
        isFirstCreate = false;
        // A plain commit throws once state has been saved; every caller here runs from onResume, a
        // click or a dialog item, while the fragment is resumed.
        fragmentTransaction.commit();
    }

    /**
     * Setting isEvent here decides what the edit and close buttons do next. The user list is
     * loaded anew in list mode, so isEdit is cleared to match the edit label.
     */
    private void setUserListMode() {
        isEvent = false;
        isEdit = false;
        tvEdit.setText(getString(R.string.info_title_edit));
        tvClose.setText(getString(R.string.info_close_button));
        tvSwitchUserList.setTextColor(COLOR_PURE_WHITE);
        tvSwitchEvent.setTextColor(COLOR_GRAY);
        underLineUsers.setVisibility(View.VISIBLE);
        underLineEvents.setVisibility(View.INVISIBLE);
        // Passes the same tag string that loadFragment uses for the transaction.
        changeFragmentCallBack.success("UserList");
    }

    private void setEventListMode() {
        // Unlike the user list mode, isEdit is left as it was, because in event mode the edit
        // button opens the live event list instead of toggling edit.
        isEvent = true;
        tvEdit.setText(getString(R.string.info_live_event));
        tvClose.setText(getString(R.string.info_event_setting));
        tvSwitchUserList.setTextColor(COLOR_GRAY);
        tvSwitchEvent.setTextColor(COLOR_PURE_WHITE);
        underLineUsers.setVisibility(View.INVISIBLE);
        underLineEvents.setVisibility(View.VISIBLE);
        changeFragmentCallBack.success("EventSetting");
    }

    private void goToMainMenu() {
        Intent intent = new Intent(getActivity(), MainMenuActivity.class);
        // A negative request code asks for no result, and the host activity is finished whether or
        // not a new activity was started.
        getActivity().startActivityIfNeeded(intent, -1);
        getActivity().finish();
    }

    private void goToLoginPage() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }

    private void goToDeviceSettingPage() {
        // Clears the event manager's old list before opening device settings, as goToLiveEvent
        // also does.
        EventHandleManager.getInstance().cleanOldList();
        Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
        startActivity(intent);
    }

    private void goToLiveEvent() {
        EventHandleManager.getInstance().cleanOldList();
        Intent intent = new Intent(getActivity(), EventListActivity.class);
        getActivity().startActivity(intent);
    }

    private void popUpConnectionOptionDialog() {
        final String[] option = {getString(R.string.info_disconnect_device), getString(R.string.info_connect_to_other_device)};
        View view = getActivity().getLayoutInflater().inflate(R.layout.avc_title_view, null);
        // Kept in the field so onStop can dismiss it.
        dialog = new AlertDialog.Builder(getActivity(), R.style.avc_theme_dialog)
                .setCancelable(true)
                .setCustomTitle(view)
                .setItems(option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens login, disconnects the service only when bound, then
                        // finishes the host. Item 1 opens login and swaps in the blank fragment
                        // without disconnecting.
                        switch (which) {
                            case 0:
                                goToLoginPage();
                                if (mBound) {
                                    mEnrollManagerService.disconnect();
                                }
                                getActivity().finish();
                                break;
                            case 1:
                                goToLoginPage();
                                loadFragment(FRAGMENT_BLANK);
                                break;
                        }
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
        // AlertDialog buttons exist only after show(), so they are styled after it.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(COLOR_GRAY);
        // Adjust the dialog window width.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));
        TextView textView = view.findViewById(R.id.tv_avc_title);
        textView.setText(getString(R.string.info_select_one_option));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The status text, the title and the guide triangle all open the same connection
            // dialog.
            case R.id.tv_device_device_connection_status:
            case R.id.tv_device_title_text_center:
            case R.id.iv_device_device_status_guide_triangle:
                popUpConnectionOptionDialog();
                break;
            case R.id.tv_device_title_text_close:
                // In event mode close opens device settings; in user list mode it returns to the
                // main menu.
                if (isEvent) {
                    goToDeviceSettingPage();
                } else {
                    goToMainMenu();
                }
                break;
            case R.id.tv_device_title_text_edit:
                // In event mode edit opens the live event list. Otherwise it toggles the user list
                // between edit and list mode and swaps the label between edit and cancel.
                if (isEvent) {
                    goToLiveEvent();
                } else {
                    if (isEdit) {
                        isEdit = false;
                        tvEdit.setText(getString(R.string.info_title_edit));
                        deviceUserListFragment.setToListMode();
                    } else {
                        isEdit = true;
                        tvEdit.setText(getString(R.string.info_cancel_button));
                        deviceUserListFragment.setToEditMode();
                    }
                }
                break;
            case R.id.tv_switch_user_list:
                // Tab taps reload through loadFragment with animation, and the mode setter resets
                // the header.
                loadFragment(FRAGMENT_USER_LIST);
                break;
            case R.id.tv_switch_event:
                loadFragment(FRAGMENT_EVENT);
                break;
        }
    }

    private void closeIME() {
        // Uses the title view's window token, so it needs the view to exist; hiding is skipped
        // when the input method reports no active view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(tvDeviceTitle.getWindowToken(), 0);
        }
    }

}
