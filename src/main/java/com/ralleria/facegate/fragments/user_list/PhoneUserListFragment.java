/*
 * Shows the users stored on the phone in a searchable list. An edit mode adds checkboxes so that
 * checked users can be uploaded to a connected device or deleted from the phone's Realm store.
 * Outside edit mode, tapping a row opens that user's settings screen. Much of the state lives in
 * the parent class and is shared through it: the search mode and searching flag, the edit flag,
 * both Realm instances, the result list that findUsers fills, and the bound enrollment service.
 * Every refresh of the list runs through loadUsers, and the connection header is redrawn on resume
 * and when the service bind finishes.
 */
package com.ralleria.facegate.fragments.user_list;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralleria.facegate.LoginActivity;
import com.ralleria.facegate.MainMenuActivity;
import com.ralleria.facegate.UserSettingActivity;
import com.ralleria.facegate.database.model.UserInfo;
import com.ralleria.facegate.utils.adapter.PhoneUserListAdapter;
import com.ralleria.facegate.utils.callback.AvcCallBack;
import com.ralleria.facegate.utils.callback.AvcCallBackInterface;

import io.realm.exceptions.RealmException;

import java.util.ArrayList;

import tw.com.quarotor.gvface.R;

/**
 * The fragment itself is registered as the click, item-click, long-click and refresh listener, so
 * every button in the layout is dispatched through onClick and onItemClick below.
 */
public class PhoneUserListFragment extends UserListFragment {

    private LinearLayout llShowGuideWhenEmpty;
    private RelativeLayout llShowSearchFilterAndCancel;
    private TextView tvCloseList;
    private TextView tvEditList;
    private TextView tvTitleConnectionStatus;
    private TextView tvSearchFilter;
    private TextView tvClearFilter;
    private EditText etSearchNameInput;
    private ImageView ivSearchOption;
    private ImageView ivTitleConnectionStatusGuide;
    private ImageView ivIconArrow;
    private ImageButton ibAddOrUpload;
    private ImageButton ibDelete;
    private ListView lvUserList;
    /**
     * Replaced on every loadUsers or loadEditUsers call, so its selection flags only last until
     * the next reload; upload and delete read those flags by row index.
     */
    private PhoneUserListAdapter listAdapter;

    private static final String TAG = "PhoneUserListFragment";
    /**
     * Filter labels indexed by search mode, filled in init and read by setFilter and the
     * search-option dialog.
     */
    private String[] searchOptions;
    /**
     * Holds the most recently created dialog of any kind, so onStop can close whichever one is
     * open.
     */
    private AlertDialog showDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default mode is set before any view exists, so the first filter and reload use it.
        mSearchingMode = SEARCH_MODE_UPDATED_IN_PHONE;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_list_in_phone,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // findIds must run first, because setListeners and init both dereference the views it
        // looks up.
        findIds();
        setListeners();
        init();
    }


    @Override
    public void onResume(){
        super.onResume();
        // Reloading on every resume makes the list follow the Realm store each time the fragment
        // returns to the foreground.
        loadUsers();
        // Before the service is bound, the header is set instead by the bind-finished callback
        // built in init.
        if (mBound){
            if (mEnrollManagerService.isConnected()){
                setToOnline();
            }else{
                setToOffline();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // An open dialog is closed when the fragment stops so that its window does not outlive the
        // screen. The field is cleared so that a stale dialog is not touched later.
        if (showDialog != null && showDialog.isShowing()){
            showDialog.dismiss();
            showDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped with the view; findIds looks them up again if the view is
        // recreated.
        llShowGuideWhenEmpty = null;
        llShowSearchFilterAndCancel = null;
        tvCloseList = null;
        tvEditList = null;
        tvTitleConnectionStatus = null;
        tvSearchFilter = null;
        tvClearFilter = null;
        etSearchNameInput = null;
        ivSearchOption = null;
        ivTitleConnectionStatusGuide = null;
        ivIconArrow = null;
        ibAddOrUpload = null;
        ibDelete = null;
        lvUserList = null;
        listAdapter = null;
        // Only the entries are cleared. init allocates a fresh array the next time the view is
        // created.
        if (searchOptions != null){
            for (int i =0; i< searchOptions.length;i++){
                searchOptions[i] = null;
            }
        }
    }

    private void findIds() {
        llShowGuideWhenEmpty = getView().findViewById(R.id.ll_phone_show_empty_guide);
        llShowSearchFilterAndCancel = getView().findViewById(R.id.ll_search_filter_and_cancel);
        tvCloseList = getView().findViewById(R.id.tv_phone_title_text_close);
        tvEditList = getView().findViewById(R.id.tv_phone_title_text_edit);
        tvTitleConnectionStatus = getView().findViewById(R.id.tv_phone_device_connection_status);
        tvSearchFilter = getView().findViewById(R.id.tv_show_current_filter);
        tvClearFilter = getView().findViewById(R.id.tv_info_search_filter_clear);
        etSearchNameInput = getView().findViewById(R.id.et_phone_user_search);
        ivSearchOption = getView().findViewById(R.id.iv_phone_user_search_option);
        ivTitleConnectionStatusGuide = getView().findViewById(R.id.iv_phone_device_status_guide_triangle);
        ivIconArrow = getView().findViewById(R.id.iv_phone_arrow_to_guide);
        ibAddOrUpload = getView().findViewById(R.id.ibtn_phone_add_or_upload_user);
        ibDelete = getView().findViewById(R.id.ibtn_phone_delete_user);
        // The delete button stays hidden until edit mode shows it.
        ibDelete.setVisibility(View.GONE);


        lvUserList = getView().findViewById(R.id.lv_phone_user_list);
        // mRefreshLayout belongs to the parent class; its refresh listener is this fragment.
        mRefreshLayout = getView().findViewById(R.id.sr_phone_refresh_list);


        //keep the soft keyboard hidden by default
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    private void setListeners(){
        tvCloseList.setOnClickListener(this);
        tvEditList.setOnClickListener(this);
        ivSearchOption.setOnClickListener(this);
        ibAddOrUpload.setOnClickListener(this);
        ibDelete.setOnClickListener(this);
        lvUserList.setOnItemClickListener(this);
        lvUserList.setOnItemLongClickListener(this);
        tvTitleConnectionStatus.setOnClickListener(this);
        ivTitleConnectionStatusGuide.setOnClickListener(this);
        llShowSearchFilterAndCancel.setOnClickListener(this);
        tvClearFilter.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);

        // Every edit of the search text reruns setFilter with the current mode, which also reloads
        // the list.
        etSearchNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int searchFilterVisible;
                // An empty text hides the filter bar and clears the searching flag, and any text
                // shows the bar. For example, typing "a" calls setFilter(mode, VISIBLE), and
                // deleting it again calls setFilter(mode, GONE). Both calls reload the list, keep
                // the mode and only change visibility.
                if (s.toString().isEmpty()) {
                    searchFilterVisible = View.GONE;
                    mIsSearching = false;
                }else{
                    searchFilterVisible = View.VISIBLE;
                    mIsSearching = true;
                }
                setFilter(mSearchingMode,searchFilterVisible);
            }
        });


    }

    private void init(){
        llShowGuideWhenEmpty.setVisibility(View.GONE);
        ivIconArrow.setVisibility(View.GONE);
        llShowSearchFilterAndCancel.setVisibility(View.GONE);
        // There are three labels. Their positions must match the mode values that setFilter
        // switches on.
        searchOptions = new String[3];
        searchOptions[0] = getString(R.string.info_search_only_in_phone);
        searchOptions[1] = getString(R.string.info_search_uploaded_to_device);
        searchOptions[2] = getString(R.string.info_search_updated_in_phone);
        //目前手機沒有搜尋條件
        ivSearchOption.setVisibility(View.GONE);
        // The parent calls this once binding of the enrollment service completes. Only finish does
        // any work: it picks the online or offline header from the live connection state.
        mServiceInitFinishCallBack = new AvcCallBack(new AvcCallBackInterface() {
            @Override
            public void success(String result) {

            }

            @Override
            public void fail(String failInfo) {

            }

            @Override
            public void finish() {
                Log.d(TAG, "service bind finished");
                if (mEnrollManagerService.isConnected()){
                    setToOnline();
                }else {
                    setToOffline();
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // One button serves two roles. In edit mode it uploads the checked users; otherwise it
            // opens an empty user settings screen to add a user.
            case R.id.ibtn_phone_add_or_upload_user:
                if (mIsEdit){
                    //開始進行上傳
                    uploadSelectedUsers();
                }else{
                    goToAddNewUser();
                }
                break;
            case R.id.ibtn_phone_delete_user:
                popUpDeleteOptionDialog();
                break;
            case R.id.tv_phone_title_text_close:
                goToMainMenu();
                break;
            case R.id.tv_phone_title_text_edit:
                // Leaving edit mode rebuilds a plain adapter and drops all checks. Entering it
                // builds a checkbox adapter over the current results and swaps the buttons.
                if (mIsEdit){
                    mIsEdit = false;
                    toListMode();
                }else{
                    mIsEdit = true;
                    loadEditUsers();
                    toEditMode();
                }
                break;
            case R.id.iv_phone_user_search_option:
                popSearchOption();
                break;
            case R.id.tv_info_search_filter_clear:
                // The mode is set before the text is emptied, so the watcher's setFilter call
                // hides the bar and reloads with this mode.
                mSearchingMode = SEARCH_MODE_ONLY_IN_PHONE;
                etSearchNameInput.setText("");
                break;
            // Both the status triangle and the status text open the same connection dialog.
            case R.id.iv_phone_device_status_guide_triangle:
            case R.id.tv_phone_device_connection_status:
                popUpConnectionOptionDialog();
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //進入使用者編輯頁面
        if (mIsEdit){
            // In edit mode a tap toggles that row's checkbox and redraws the list instead of
            // navigating.
            listAdapter.setIsSelected(position);
            listAdapter.notifyDataSetChanged();
        }else{
            // The row's UserInfo is taken from the adapter currently attached to the list.
            goToUserSetting((UserInfo)lvUserList.getAdapter().getItem(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed; nothing else happens.
        return false;
    }

    private void goToAddNewUser(){
        Intent intent = new Intent(getActivity(), UserSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Row i of the selection array is paired with adapter item i, so the array must match the
     * adapter that is on screen. For example, flags [true, false, true] send the UUIDs of items 0
     * and 2 with isUserInDevice false. Each flag is reset after its UUID is read. When nothing is
     * checked, no upload call is made.
     */
    private void uploadSelectedUsers() {
        ArrayList<String> uploadList = new ArrayList<>();
        boolean[] checkBoxList = listAdapter.getIsSelected();
        for (int i = 0; i< checkBoxList.length;i++){
            if (checkBoxList[i]){
                Log.d(TAG,"find selected one at "+ i);
                uploadList.add(listAdapter.getItem(i).getUUID());
                //避免到list mode還是保有打勾的狀況
                checkBoxList[i] = false;
            }
        }
        //array of uuid should be passed
        if (uploadList.size() > 0){
            enrollUserToDevice(uploadList,false);
        }


    }

    @Override
    protected void enrollUserToDevice(ArrayList<String> uuids, boolean isUserInDevice) {
        // Only delegates to the parent implementation.
        super.enrollUserToDevice(uuids, isUserInDevice);
    }

    /**
     * UUIDs are gathered before anything is deleted, so each user is found again by UUID, not by
     * row position. Each user gets its own transaction. A UUID with no match is skipped, and a
     * RealmException cancels only that user's transaction while the loop moves on to the rest.
     */
    private void deleteSelectedUsers(){
        boolean[] checkBoxList = listAdapter.getIsSelected();
        ArrayList<String> deleteList = new ArrayList<>();
        for (int i = 0; i< checkBoxList.length;i++){
            if (checkBoxList[i]){
                deleteList.add(listAdapter.getItem(i).getUUID());
                checkBoxList[i] = false;
            }
        }
        for (String deleteUuid: deleteList){
            UserInfo delete = mUserListInPhoneRealm.where(UserInfo.class).equalTo("UUID",deleteUuid).findFirst();
            if (delete == null)
                continue;
            try{
                mUserListInPhoneRealm.beginTransaction();
                delete.cascadeDelete();
                mUserListInPhoneRealm.commitTransaction();
            }catch (RealmException e){
                mUserListInPhoneRealm.cancelTransaction();
                e.printStackTrace();
            }
        }
        // The adapter is told to redraw after the deletes; no reload is done here.
        listAdapter.notifyDataSetChanged();
    }

    private void toListMode(){
        loadUsers();
        changeButtonToListMode();
    }

    /**
     * Does nothing while the device Realm is null or closed. Otherwise findUsers fills
     * mResultOfUsers from the current search text, the empty guide and arrow appear only for an
     * empty result, and a fresh adapter of the type for the current mode is attached.
     */
    private void loadUsers(){
        if (mUserListInDeviceRealm != null && !mUserListInDeviceRealm.isClosed()) {
            findUsers(etSearchNameInput.getText().toString());
            if (mResultOfUsers.isEmpty()){
                ivIconArrow.setVisibility(View.VISIBLE);
                //show empty guide
                llShowGuideWhenEmpty.setVisibility(View.VISIBLE);
            }else{
                ivIconArrow.setVisibility(View.GONE);
                llShowGuideWhenEmpty.setVisibility(View.GONE);
            }
            if (mIsEdit){
                loadEditUsers();
            }else{
                // A new plain adapter replaces the old one, which discards any checkbox state.
                listAdapter = new PhoneUserListAdapter(getActivity(),mResultOfUsers);
                lvUserList.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void changeButtonToListMode(){
        //props setting
        ibDelete.setVisibility(View.INVISIBLE);
        ibAddOrUpload.setImageResource(R.drawable.btn_add_member_phone_normal);
        ibAddOrUpload.setVisibility(View.VISIBLE);
        tvEditList.setText(getString(R.string.info_title_edit));
    }

    private void toEditMode(){
        loadEditUsers();
        changeButtonsToEditMode();
    }

    private void loadEditUsers(){
        // The third argument selects the checkbox adapter, and every new instance starts with no
        // rows checked. The edit toggle's label becomes the cancel text.
        listAdapter = new PhoneUserListAdapter(getActivity(),mResultOfUsers,true);
        lvUserList.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        tvEditList.setText(getString(R.string.info_cancel_button));
    }

    private void changeButtonsToEditMode(){
        //delete always available
        ibDelete.setVisibility(View.VISIBLE);
        // The upload option is only offered while the service reports a connection. The state is
        // read once, when edit mode is entered, and offline edit mode shows only delete.
        if (mEnrollManagerService.isConnected()){
            //upload option
            ibAddOrUpload.setImageResource(R.drawable.btn_upload_to_device_normal);
            ibAddOrUpload.setVisibility(View.VISIBLE);
        } else {
            ibAddOrUpload.setVisibility(View.GONE);
        }
    }


    private void setToOnline(){
        Log.d(TAG, "is online");
        // While online, the status text shows the address reported by the service.
        tvTitleConnectionStatus.setText(mEnrollManagerService.currentIP());
        tvTitleConnectionStatus.setTextColor(COLOR_PURE_WHITE);
        ivTitleConnectionStatusGuide.setImageResource(R.drawable.icon_white_triangle_title);
    }

    private void setToOffline(){
        Log.d(TAG, "is offline");
        tvTitleConnectionStatus.setTextColor(COLOR_RED_OFFLINE);
        tvTitleConnectionStatus.setText(getString(R.string.info_phone_connection_status_offline));
        ivTitleConnectionStatusGuide.setImageResource(R.drawable.icon_red_triangle_title);
    }

    private void goToMainMenu(){
        Intent intent = new Intent(getActivity(), MainMenuActivity.class);
        // The negative request code asks for no result; the host activity then finishes so that it
        // leaves the back stack.
        getActivity().startActivityIfNeeded(intent,-1);
        getActivity().finish();
    }

    private void goToUserSetting(UserInfo target){
        Intent intent = new Intent(getActivity(),UserSettingActivity.class);
        Bundle data = new Bundle();
        // The user fields go into a Bundle, and that whole Bundle is stored under the extra key
        // "UUID". The receiving screen must read the Bundle from that key, not a plain string.
        data.putString("UUID", target.getUUID());
        data.putString("name",target.getName());
        data.putString("organization",target.getOrganization());
        data.putString("group",target.getGroup());
        intent.putExtra("UUID",data);
        getActivity().startActivity(intent);
    }

    private void goToLoginPage(){
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }


    /**
     * A tapped option's index is passed straight to setFilter as the mode; for example, item 1
     * becomes setFilter(1, VISIBLE). Cancel sets display-all mode and empties the text, so the
     * watcher then runs setFilter through its default branch.
     */
    private void popSearchOption(){
        showDialog = new AlertDialog.Builder(getActivity(),R.style.avc_theme_dialog)
                .setCancelable(true)
                .setTitle(getString(R.string.info_select_one_option))
                .setItems(searchOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFilter(which,View.VISIBLE);
                    }
                })
                .setNegativeButton(getString(R.string.info_cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mSearchingMode = SEARCH_MODE_DISPLAY_ALL;
                        etSearchNameInput.setText("");
                        dialog.dismiss();
                    }
                })
                .create();
        showDialog.show();
        // Window size and background are applied after show(), once the dialog's window exists.
        showDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.avc_round_corner_color_pure_white));
    }

    /**
     * Modes 0 to 2 keep their number and show their own label. Any other value becomes mode 4 and
     * shows label 0. The filter bar takes the given visibility, and every call ends by reloading
     * the list with the current search text.
     */
    private void setFilter(int modeOnServiceLevel,int searchFilterVisible){
        //the mode index must match the position of its label in searchOptions
        switch (modeOnServiceLevel){
            case SEARCH_MODE_UPDATED_IN_PHONE:
                mSearchingMode = SEARCH_MODE_UPDATED_IN_PHONE;
                tvSearchFilter.setText(searchOptions[modeOnServiceLevel]);
                break;
            case SEARCH_UPLOADED_TO_DEVICE:
                mSearchingMode = SEARCH_UPLOADED_TO_DEVICE;
                tvSearchFilter.setText(searchOptions[modeOnServiceLevel]);
                break;
            case SEARCH_MODE_ONLY_IN_PHONE:
                mSearchingMode = SEARCH_MODE_ONLY_IN_PHONE;
                tvSearchFilter.setText(searchOptions[modeOnServiceLevel]);
                break;
            default:
                mSearchingMode = SEARCH_MODE_DISPLAY_ALL;
                tvSearchFilter.setText(searchOptions[0]);
                break;
        }
        // When the watcher calls this with empty text, the bar is hidden even though the chosen
        // mode stays in force.
        llShowSearchFilterAndCancel.setVisibility(searchFilterVisible);
        loadUsers();

    }

    /**
     * When connected, the dialog offers two options; otherwise it offers one. Index 0 therefore
     * means disconnect or connect depending on the state, and index 1 only exists while connected.
     */
    private void popUpConnectionOptionDialog(){
        String[] dialogOptions;

        if (mEnrollManagerService.isConnected()){
            dialogOptions = new String[]{getString(R.string.info_disconnect_device), getString(R.string.info_connect_to_other_device)};
        }else{
            dialogOptions = new String[]{getString(R.string.info_connect_to_device)};
        }
        // The custom title is inflated without a parent because the dialog adopts it as its title
        // view.
        View title = getActivity().getLayoutInflater().inflate(R.layout.avc_title_view, null);
        showDialog = new AlertDialog.Builder(getActivity(),R.style.avc_theme_dialog)
                .setCancelable(true)
                .setCustomTitle(title)
                .setItems(dialogOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                // The connection is read again at tap time. If it dropped while
                                // the dialog was open, option 0 opens the login page instead of
                                // disconnecting.
                                if (mEnrollManagerService.isConnected()){
                                    mEnrollManagerService.disconnect();
                                    setToOffline();
                                }else {
                                    goToLoginPage();
                                }
                                break;
                            case 1:
                                goToLoginPage();
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.info_cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        showDialog.show();
        // Buttons only exist after show(), so their colour is set here.
        showDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(COLOR_GRAY);
        showDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title's text and background are set through views found inside the inflated title
        // layout.
        TextView tvTitle = title.findViewById(R.id.tv_avc_title);
        LinearLayout llTitle = title.findViewById(R.id.ll_avc_title);
        tvTitle.setText(getString(R.string.info_select_one_option));
        showDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.avc_round_corner_color_pure_white));
        llTitle.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.avc_round_corner_upper_for_phone));
    }

    /**
     * Returns early without a dialog when no row is checked, so confirmation is only asked for a
     * non-empty selection.
     */
    private void popUpDeleteOptionDialog(){
        boolean[] checkBoxList = listAdapter.getIsSelected();
        boolean hasChecked = false;
        for (int i = 0; i< checkBoxList.length;i++){
            if (checkBoxList[i]){
                hasChecked = true;
                break;
            }
        }
        if (!hasChecked){
            return;
        }
        showDialog = new AlertDialog.Builder(getActivity(),R.style.avc_theme_dialog)
                .setCancelable(true)
                .setMessage(getString(R.string.info_delete_user_confirm))
                .setPositiveButton(getString(R.string.info_delete_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming runs the delete on the currently checked rows; the selection
                        // is read again at that moment, not when the dialog opened.
                        deleteSelectedUsers();
                    }
                })
                .setNegativeButton(getString(R.string.info_cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        showDialog.show();
        showDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(COLOR_GRAY);
        // The destructive button uses the same red as the offline status, and cancel uses gray.
        showDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(COLOR_RED_OFFLINE);
        showDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.avc_round_corner_color_pure_white));
    }

}
