/*
 * Shows the users stored on the device in a list, with a text search, a group filter dialog, an
 * edit mode for deleting several users at once, and a link to the user setting screen.
 * onViewCreated finds the views, wires the listeners and builds the group names. setupList queries
 * with the current search text and then refreshUserListAdapter either installs a new adapter or
 * shows the empty guide, and finally asks the picture loader for the first 60 users' pictures.
 * Background work, namely the delete thread and finishThreadCall, posts message codes to
 * AvcHandler, which routes them back to setupList, getUserSnapshot or setToBackgroundProcess. The
 * handler field exists only between onCreate and onDestroy, and every post checks it for null
 * first.
 */
package com.ralleria.facegate.fragments.user_list;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralleria.facegate.Constant;
import com.ralleria.facegate.UserSettingActivity;
import com.ralleria.facegate.database.model.UserInfo;
import com.ralleria.facegate.service.manager.DeviceManager;
import com.ralleria.facegate.service.manager.PictureLoaderManager;
import com.ralleria.facegate.utils.adapter.DeviceUserListAdapter;
import com.ralleria.facegate.utils.adapter.ScrollListenerForDeviceUserList;
import com.ralleria.facegate.utils.callback.AvcCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;

/**
 * Runs in device-only search mode. When mIsReEnroll is set, the add and phone buttons are hidden,
 * and the activity closes after a user is picked or when the result is empty.
 */
public class DeviceUserListFragment extends UserListFragment {
    private static final String TAG = "DeviceUserListFragment";

    private EditText etSearchNameInput;
    private ImageButton ibAddOrDelete, ibGoToPhone;
    private ListView lvUserList;
    private ImageView ivArrow, iv_filter;
    private LinearLayout llShowGuideWhenEmpty;
    /**
     * Created in onCreate and set to null in onDestroy. Callers read it before posting, so a
     * destroyed fragment receives no messages.
     */
    private Handler handler;
    /**
     * Holds only the delete confirmation dialog so onStop can dismiss it. The group filter dialog
     * is built locally and is not tracked here.
     */
    private AlertDialog dialog;
    /**
     * Replaced by a new adapter on each refresh and null while the list is empty.
     * popUpDeleteOptionDialog returns early while it is null.
     */
    private DeviceUserListAdapter userListAdapter = null;
    private AvcCallBack changeToUserListCallBack = null;

    /**
     * After onViewCreated, index 0 is "ALL" and the remaining entries are the device group names,
     * in the order the filter dialog shows them.
     */
    private List<String> deviceGroupLists = new ArrayList<>();
    /**
     * The item preselected in the filter dialog. It starts at 0, the "ALL" entry, and keeps the
     * last choice.
     */
    private int selectGroupIndex = 0;

    /**
     * The callback receives "phone" when the phone-list button is clicked. Without a callback,
     * that click does nothing.
     */
    public void setChangeCallBack(AvcCallBack changeToUserListCallBack){
        this.changeToUserListCallBack = changeToUserListCallBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before any background work posts to it. finishThreadCall and the
        // delete thread drop their messages while it is null.
        handler = new AvcHandler(this);
        mSearchingMode = SEARCH_MODE_ONLY_DEVICE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_user_list_in_device, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        findIds();
        setListeners();

        // Clearing first keeps a recreated view from duplicating group names. "ALL" goes at index
        // 0, which matches the which == 0 branch in the filter dialog.
        deviceGroupLists.clear();
        deviceGroupLists.add("ALL");
        deviceGroupLists.addAll(Constant.getDeviceGroupLists());

        if(deviceGroupLists.isEmpty())
            deviceGroupLists.addAll(Constant.DEFAULT_GROUP_LISTS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the confirmation dialog when the fragment stops. Clearing the field makes a
        // later onStop skip it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed view hierarchy is not held by the fragment,
        // which lives on until onDestroy.
        llShowGuideWhenEmpty = null;
        ivArrow = null;
        etSearchNameInput = null;
        ibAddOrDelete = null;
        ibGoToPhone = null;
        lvUserList = null;
        userListAdapter = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this point, finishThreadCall and the delete thread post nothing.
        handler = null;
        changeToUserListCallBack = null;
    }

    private void findIds() {
        // getView() returns the inflated layout only after onCreateView, which is why this runs
        // from onViewCreated.
        etSearchNameInput = getView().findViewById(R.id.et_device_search_text);
        ibAddOrDelete = getView().findViewById(R.id.ibtn_device_add_user);
        ibGoToPhone = getView().findViewById(R.id.ibtn_to_phone_list);
        lvUserList = getView().findViewById(R.id.lv_device_user_list);
        llShowGuideWhenEmpty = getView().findViewById(R.id.ll_device_show_empty_guide);
        ivArrow = getView().findViewById(R.id.iv_device_arrow_to_guide);
        // mRefreshLayout must be found here, because setListeners wires its refresh listener right
        // after.
        mRefreshLayout = getView().findViewById(R.id.sr_device_refresh_list);
        iv_filter = getView().findViewById(R.id.iv_filter);

        // The empty-state views start hidden. refreshUserListAdapter sets their visibility once
        // results exist.
        llShowGuideWhenEmpty.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);

        // In re-enroll mode the add and phone buttons stay hidden, so picking a user is the only
        // action left.
        if (mIsReEnroll) {
            ibAddOrDelete.setVisibility(View.GONE);
            ibGoToPhone.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        ibAddOrDelete.setOnClickListener(this);
        ibGoToPhone.setOnClickListener(this);
        lvUserList.setOnItemClickListener(this);
        lvUserList.setOnItemLongClickListener(this);
        lvUserList.setOnScrollListener(new ScrollListenerForDeviceUserList(new WeakReference<ListView>(lvUserList)));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(Color.LTGRAY);

        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "iv_filter onClick Listener");
                // The array is rebuilt on each click, so it always matches the current
                // deviceGroupLists.
                String[] groupNames = new String[deviceGroupLists.size()];
                groupNames = deviceGroupLists.toArray(groupNames);

                android.app.AlertDialog.Builder dialog =
                        new android.app.AlertDialog.Builder(getActivity(), R.style.MyAppCompatAlertDialogCustom);
                dialog.setTitle(getString(R.string.info_group_options));
                dialog.setSingleChoiceItems(groupNames, selectGroupIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 filters by "ALL". Any other index maps the shown name back to
                        // its key through the DeviceManager map: picking index 2 looks up
                        // deviceGroupLists.get(2) and passes the string form of the matching key.
                        selectGroupIndex = which;
                        if (which == 0)
                            findUsersByAdvGroupIndex("ALL");
                        else
                            findUsersByAdvGroupIndex(DeviceManager.getInstance().getGroupMapValueToKey().get(deviceGroupLists.get(which)).toString());

                        // Rebuilds the list from mResultOfUsers right after the filter runs, then
                        // closes the dialog.
                        refreshUserListAdapter();
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

        etSearchNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box turns searching off and any text turns it on. setupList reruns the
                // query on every change.
                if (s.toString().isEmpty()) {
                    mIsSearching = false;
                } else {
                    mIsSearching = true;
                }
                 setupList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The add button also serves as delete. In edit mode it opens the delete confirmation;
        // otherwise it opens an empty setting screen for a new user.
        switch (v.getId()) {
            case R.id.ibtn_device_add_user:
                if (mIsEdit) {
                    popUpDeleteOptionDialog();
                } else {
                    goToUserSetting(null);
                }
                break;
            case R.id.ibtn_to_phone_list:
                if (changeToUserListCallBack == null)
                    return;
                changeToUserListCallBack.success("phone");
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap passes the position to the adapter's setSelect and then redraws.
        // Outside edit mode it opens the tapped user.
        if (mIsEdit) {
            Log.d(TAG, "change");
            userListAdapter.setSelect(position);
            userListAdapter.notifyDataSetChanged();
        } else {
            goToUserSetting((UserInfo) lvUserList.getAdapter().getItem(position));
        }
    }

    @Override
    protected void finishThreadCall(int whatMsg) {
        // Once the handler is gone, neither the message nor the superclass call runs.
        if (handler == null) {
            return;
        }
        // The message carries only the code. AvcHandler acts on it on the handler's thread.
        Message message = new Message();
        message.what = whatMsg;
        handler.sendMessage(message);
        super.finishThreadCall(whatMsg);
    }

    @Override
    public void onRefresh() {
        // After the first load, the list is disabled while a refresh runs. setupList enables it
        // again.
        if (finishFirstLoad) {
            lvUserList.setEnabled(false);
        }
        super.onRefresh();
    }

    @Override
    protected void setToBackgroundProcess() {
        // Rebuilds the list before the superclass call runs.
        setupList();
        super.setToBackgroundProcess();
    }

    private void setupList() {
        Log.d(TAG, "setupList");
        // Does nothing while the device Realm is null or closed.
        if (mUserListInDeviceRealm != null && !mUserListInDeviceRealm.isClosed()) {
            if (lvUserList == null) {
                Log.e(TAG, "lvUserList is null");
                return;
            }
            // Undoes the disable that onRefresh applied.
            if (!lvUserList.isEnabled()) {
                lvUserList.setEnabled(true);
            }

            // Each call queries with the current search box text; an empty box passes "".
            findUsers(etSearchNameInput.getText().toString());
            refreshUserListAdapter();
        }
    }

    private void refreshUserListAdapter(){
        // An empty result in re-enroll mode closes the activity instead of showing the guide.
        // Otherwise the adapter is removed and the guide and arrow appear.
        if (mResultOfUsers.isEmpty()) {
            Log.d(TAG, "userinfo no result");
            if (mIsReEnroll) {
                getActivity().finish();
                return;
            }
            userListAdapter = null;
            lvUserList.setAdapter(null);

            llShowGuideWhenEmpty.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "set adapter");

            // A new adapter is built on every refresh and receives mIsEdit. The picture request
            // for the shown users follows.
            userListAdapter = new DeviceUserListAdapter(getActivity(), mResultOfUsers, mIsEdit);
            lvUserList.setAdapter(userListAdapter);
            getUserSnapshot();

            llShowGuideWhenEmpty.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
        }
    }

    private void toDeleteUsersInDevice() {
        // Collects the UUID of each selected row and clears that flag in the returned array in the
        // same pass. For example, flags [false, true, true] yield the UUIDs of items 1 and 2 and
        // leave all flags false.
        final ArrayList<String> deleteList = new ArrayList<>();
        boolean[] select = userListAdapter.getSelect();
        for (int i = 0; i < select.length; i++) {
            if (select[i]) {
                deleteList.add(userListAdapter.getItem(i).getUUID());
                select[i] = false;
            }
        }

        // No deletion starts when no row was selected.
        if (!deleteList.isEmpty()) {
            deleteUsersInDevice(deleteList);
        }
    }

    @Override
    protected void deleteUsersInDevice(final ArrayList<String> deleteList) {
        // The superclass step runs first. A worker thread then asks mEnrollManagerService to
        // delete the users and sends the returned error list under the "results" key.
        super.deleteUsersInDevice(deleteList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> errors = mEnrollManagerService.deleteUsersInDevice(deleteList);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("results", errors);
                message.setData(bundle);
                // 4: deletion in device finished
                message.what = MSG_GET_DELETE_RESULTS;
                // A fragment destroyed while deleting gets no result message. The field is read
                // once, since onDestroy may clear it meanwhile.
                Handler resultHandler = handler;
                if (resultHandler == null) {
                    return;
                }
                resultHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * A null userInfo opens the screen for a new device user with only the "device" flag set.
     * Otherwise every listed field of the user goes into the bundle.
     */
    private void goToUserSetting(UserInfo userInfo) {
        Intent intent = new Intent(getActivity(), UserSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("device", true);
        if (userInfo != null) {
            bundle.putString("UUID", userInfo.getUUID());
            bundle.putString("name", userInfo.getName());
            bundle.putString("organization", userInfo.getOrganization());
            bundle.putString("group", userInfo.getGroup());
            bundle.putString("adv_group", userInfo.getAdv_group());
            bundle.putString("id", userInfo.getId1());
            bundle.putString("id2", userInfo.getId2());
            bundle.putString("note2KeyMapStr", userInfo.getNote2KeyString());
            bundle.putString("note2ValueMapStr", userInfo.getNote2ValueString());
            // The "pictures" extra goes on the intent itself, not the bundle, and only when the
            // user has no new picture.
            if (!userInfo.haveNewPicture()) {

                intent.putExtra("pictures", "pictures");
            }

            if (mIsReEnroll) {
                bundle.putString("snapshot", "snapshot");
            }
        }
        // The whole bundle travels under the extra key "UUID".
        intent.putExtra("UUID", bundle);
        getActivity().startActivity(intent);
        // In re-enroll mode this activity closes once the setting screen starts.
        if (mIsReEnroll) {
            getActivity().finish();
        }

    }

    /**
     * Both mode switches swap the button icon and the phone button's visibility, then rebuild the
     * list so the new adapter gets the current mIsEdit.
     */
    public void setToEditMode() {
        mIsEdit = true;
        ibAddOrDelete.setImageResource(R.drawable.btn_delete_normal);
        ibGoToPhone.setVisibility(View.GONE);
        setupList();
    }

    public void setToListMode() {
        mIsEdit = false;
        ibAddOrDelete.setImageResource(R.drawable.btn_add_member_device_normal);
        ibGoToPhone.setVisibility(View.VISIBLE);
        setupList();
    }

    private void getUserSnapshot() {
        Log.d(TAG, "getUserSnapshot");
        // Skips when the Realm is null or closed, or when there are no results.
        if (mUserListInDeviceRealm == null
                || mUserListInDeviceRealm.isClosed()
                || mResultOfUsers == null) {
            return;
        }

        // Load pictures for at most the first 60 users
        final ArrayList<String> UUIDList = new ArrayList<>();
        // The bound caps at 60: 100 users request 60 UUIDs, and 25 users request all 25.
        for (int i = 0; i < ((mResultOfUsers.size() > 60) ? 60 : mResultOfUsers.size()); i++) {
            UUIDList.add(mResultOfUsers.get(i).getUUID());
        }

        PictureLoaderManager.getInstance().setToLoadPicturesByUUID(UUIDList);
    }

    private void popUpDeleteOptionDialog() {
        if (userListAdapter == null) {
            return;
        }

        // The dialog opens only when at least one row is selected. With no selection, the delete
        // button does nothing.
        boolean[] chooseArray = userListAdapter.getSelect();
        boolean result = false;
        for (int i = 0; i < chooseArray.length; i++) {
            if (chooseArray[i]) {
                result = true;
                break;
            }
        }
        if (!result) {
            return;
        }

        // Stored in the field so onStop can dismiss it.
        dialog = new AlertDialog.Builder(getActivity(), R.style.avc_theme_dialog)
                .setCancelable(true)
                .setMessage(getString(R.string.info_delete_user_confirm))
                .setPositiveButton(getString(R.string.info_delete_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion starts only from the positive button.
                        toDeleteUsersInDevice();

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

        // The button colors and window layout are set after show(), because AlertDialog.getButton
        // returns the buttons only once the dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(COLOR_GRAY);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(COLOR_RED_OFFLINE);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avc_round_corner_color_pure_white));
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. A cleared reference drops
     * the message.
     */
    private static class AvcHandler extends Handler {
        private WeakReference mFragment;

        private AvcHandler(DeviceUserListFragment fragment) {
            mFragment = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceUserListFragment deviceUserListFragment = (DeviceUserListFragment) mFragment.get();
            if (deviceUserListFragment == null) {
                return;
            }
            // Unknown codes are ignored. After a deletion, the list is rebuilt before the
            // superclass receives the result bundle.
            switch (msg.what) {
                case MSG_GET_LIST_SUCCESS:
                    deviceUserListFragment.getUserSnapshot();
                    break;
                case MSG_GET_DELETE_RESULTS:
                    deviceUserListFragment.setupList();
                    deviceUserListFragment.finishThreadCall(msg.what, msg.getData());
                    break;
                case MSG_RE_ENROLL_LOAD_LIST:
                    deviceUserListFragment.setupList();
                    break;
                case MSG_SET_TO_BACKGROUND_PROCESS:
                    deviceUserListFragment.setToBackgroundProcess();
                    break;
            }
        }
    }
}
