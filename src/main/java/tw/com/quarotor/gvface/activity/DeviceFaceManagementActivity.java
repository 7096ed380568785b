/*
 * Lists the faces stored on one remote face device and lets the user open, add or batch-delete
 * them. The device is looked up in the local database by the key passed in the intent, and its
 * address and credentials build a FaceHttpApiClient for each request. Network calls run on the io
 * scheduler inside Rx chains whose results come back on the main thread, and every subscription
 * goes into one CompositeDisposable that onDestroy clears. The observable row list is shared by
 * the data binding, the adapter, the name-list load, the per-row image load and the selection
 * mode. The uuids chosen in selection mode collect in removeUserFacenList until a delete or the
 * end of selection clears them.
 */
package tw.com.quarotor.gvface.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.QueryFaceResultListAdapter;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.databinding.ActivityDeviceFaceManagementBinding;
import tw.com.quarotor.gvface.myexception.MyException;
import tw.com.quarotor.gvface.view.ProgressBarView;
import tw.com.quarotor.gvfaceapi.Constants;
import tw.com.quarotor.gvfaceapi.FaceHttpApiClient;
import tw.com.quarotor.gvfaceapi.request.RemoveUserFaceRequestParameter;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;
import tw.com.quarotor.gvfaceapi.response.RemoveUserFaceBatchResult;
import tw.com.quarotor.gvfaceapi.response.UserFaceImageResult;

public class DeviceFaceManagementActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();
    private RecyclerView recyclerView;
    private ProgressBarView pb_view;
    private QueryFaceResultListAdapter queryFaceResultListAdapter;
    /**
     * Key of the device row in the local database. Each request looks the device up again by this
     * key, while findViews hands its own looked-up bean to the adapter and the modify screen.
     */
    private String geoDeviceRealmKey;
    /**
     * Non-null only while the selection (delete) action mode is open; row clicks, long clicks and
     * image loads branch on it.
     */
    private ActionMode actionMode = null;
    /**
     * Set true just before the action mode starts, so that checkMenuItemStatus, run from
     * onCreateActionMode, builds the delete menu instead of add and search. Reset in
     * onDestroyActionMode.
     */
    private boolean isCheckBoxOnOrOff = false;
    /**
     * Backing rows for both the layout binding and the adapter. queryFace clears and refills it,
     * and the image and checkbox fields of its items are updated in place.
     */
    private final ObservableList<QueryFaceResultListAdapter.DeviceFaceBindingData> queryFaceResultList = new ObservableArrayList<>();
    /**
     * Uuids of the rows currently ticked in selection mode. Each tap toggles one row and adds or
     * removes that row's uuid, so each ticked row contributes one entry.
     */
    private List<String> removeUserFacenList = new ArrayList<>();
    /**
     * Holds the delete, list and image subscriptions so that onDestroy can drop them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Assigned only when the normal (non-selection) menu is built; onBackPressed reads it to
     * collapse an open search first.
     */
    private SearchView searchView;

    /**
     * Builds the launch intent. The extra name must match the one onCreate reads, and an empty key
     * makes onCreate throw.
     */
    public static Intent newIntent(Context context, String geoDeviceRealmKey){
        Intent i = new Intent(context, DeviceFaceManagementActivity.class);
        Bundle b = new Bundle();
        b.putString("GeoDeviceRealmKey", geoDeviceRealmKey);
        i.putExtras(b);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //=========================================================================================
        //  Initial data binding component.
        // ========================================================================================
        ActivityDeviceFaceManagementBinding myBinding =
                DataBindingUtil.setContentView(this, R.layout.activity_device_face_management);
        // The binding receives the same list instance that the adapter gets in findViews, so both
        // see every change to it.
        myBinding.setMyBindingData(queryFaceResultList);

        // Without extras the key is left null and nothing is thrown here. With extras, a missing
        // or empty key throws a RuntimeException.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            geoDeviceRealmKey = bundle.getString("GeoDeviceRealmKey");
            if(TextUtils.isEmpty(geoDeviceRealmKey)) {
                throw new RuntimeException();
            }

        }

        setToolbar();

        // findViews looks the device up by geoDeviceRealmKey, so it must run after the key is
        // taken from the extras.
        findViews();

        // Clear removeUserFacenList;
        removeUserFacenList.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The face list is reloaded every time the screen becomes visible again. This covers
        // returning from the add, upload and modify screens.
        // Enable progress bar!!
        enableProgressBar();
        // queryFace clears the rows first, so each return shows a freshly loaded list rather than
        // appending to the old one.
        queryFace(geoDeviceRealmKey);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop pending requests so their callbacks don't touch a destroyed activity.
        compositeDisposable.clear();
        // Hides the spinner in case a request was still running when the activity went away.
        disableProgressBar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow follows the same path as the back key, so an expanded search is
        // collapsed before the screen closes.
        onBackPressed();
        return true;
    }

    //Set options menu.
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The same helper also builds the selection-mode menu. While isCheckBoxOnOrOff is false,
        // it shows add and search here.
        checkMenuItemStatus(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedId = item.getItemId();
        // The search item works through its action view, so the click is consumed here and nothing
        // else happens.
        if(selectedId == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An expanded search is collapsed on the first back press, and the screen only closes on
        // the next one.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    //Set toolbar.
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener(){
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Log.d(TAG, "onMenuItemClick");
            int selectedId = item.getItemId();
            // Only the add item is handled, yet any other item is still reported as consumed by
            // the return below.
            if(selectedId == R.id.action_add) {
                Log.d(TAG, "action_add!!!");
                // Selection dialog for adding new person.
                View view = getLayoutInflater().inflate(R.layout.dialog_device_face_management, null);
                // The dialog is not cancelable by touch or back, so it closes only through its
                // cancel button or one of the two choices below.
                final AlertDialog dialog = new AlertDialog.Builder(DeviceFaceManagementActivity.this, R.style.MyAlertDialogTheme)
                        .setCancelable(false)
                        .setView(view)
                        .setPositiveButton(R.string.g_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Create new face.
                view.findViewById(R.id.vg_create_new_face).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each choice opens another screen and closes the dialog; onStart reloads
                        // the list when the user returns.
                        startActivity(AddNewFacePersonToServerActivity.newIntent(DeviceFaceManagementActivity.this, geoDeviceRealmKey));
                        dialog.dismiss();
                    }
                });
                // Upload registered face.
                view.findViewById(R.id.vg_upload_register_face).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(UploadSelectLocalPersonActivity.newIntent(DeviceFaceManagementActivity.this, geoDeviceRealmKey));
                        dialog.dismiss();
                    }
                });
            }
            return true;
        }
    };

    /**
     * Inflates the menu resource into whichever menu it is given, then picks the item set by
     * isCheckBoxOnOrOff: delete alone during selection, add and search otherwise. The search view
     * is wired only in the second case, so searchView keeps the one from the options menu while
     * selecting.
     */
    private void checkMenuItemStatus(Menu menu){
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_face_management, menu);
        if(isCheckBoxOnOrOff){
            menu.findItem(R.id.action_delete).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_add).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_search).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else {
            menu.findItem(R.id.action_add).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // SearchView
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) menu.findItem(R.id.action_search)
                    .getActionView();
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
            // Lets the expanded search field take the full toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // listening to search query text change
            searchView.setSubmitButtonEnabled(false);
            // Both typing and submitting run the adapter's filter with the query text as given, so
            // the list narrows on every character change.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // filter recycler view when query submitted
                    queryFaceResultListAdapter.getFilter().filter(query);
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String query) {
                    // filter recycler view when text is changed
                    queryFaceResultListAdapter.getFilter().filter(query);
                    return true;
                }
            });

        }
    }

    // Action mode callbacks.
    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // isCheckBoxOnOrOff is already true here, so the mode's menu gets the delete item and
            // hides add and search.
            checkMenuItemStatus(menu);
            // The caller also stores startActionMode's return value in this field. Setting it here
            // makes the field non-null as soon as the mode exists.
            actionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The title switches to the delete label while selecting; onDestroyActionMode sets it
            // back.
            mode.setTitle(getResources().getString(R.string.navigation_view_text_delete));
            if(queryFaceResultList.size() > 0) {
                for (QueryFaceResultListAdapter.DeviceFaceBindingData deviceFace : queryFaceResultList) {
                    if (deviceFace.isCheckBoxVisibility.get()) {
                        deviceFace.isCheckBoxVisibility.set(true);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.d(TAG, "onActionItemClicked!!!");
            int selectedId = item.getItemId();
            if (selectedId == R.id.action_delete) {
                Log.d(TAG, "action_delete!!!");
                // Get sqlite data by device key.
                final GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);
                if(geoDeviceBean != null){
                    // Enable progress bar.
                    enableProgressBar();
                    // The uuids are taken now, on the main thread, so later taps don't change the
                    // request.
                    final List<String> removeUuids = new ArrayList<>(removeUserFacenList);
                    // Remove user face.
                    Disposable disposable = Observable.just(new Object())
                            .flatMap(new Function<Object, ObservableSource<RemoveUserFaceBatchResult>>() {
                                @Override
                                public ObservableSource<RemoveUserFaceBatchResult> apply(Object o) throws Exception {
                                    // Check select data size.
                                    if(removeUuids.isEmpty()) {
                                        // With no row ticked, the chain fails at once without
                                        // sending any request, and the error consumer shows the
                                        // error dialog.
                                        return Observable.error(new Exception());
                                    }
                                    else {
                                        List<RemoveUserFaceRequestParameter> removeUserFaceRequestParameters = new ArrayList<>();
                                        String ip = geoDeviceBean.getIp();
                                        int port = geoDeviceBean.getPort();
                                        String account = geoDeviceBean.getAccount();
                                        String password = geoDeviceBean.getPassword();
                                        // A new client is built for each delete from the device's
                                        // ip, port, account and password.
                                        FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(ip, port, account, password, false);
                                        // Loop to get all uuid need to remove.
                                        for(String uuid :removeUuids){
                                            // One request parameter is built per ticked uuid, and
                                            // all go to the device in a single batch call. For
                                            // example, three ticked rows give a list of three
                                            // parameters and one HTTP request.
                                            removeUserFaceRequestParameters.add(new RemoveUserFaceRequestParameter(uuid));
                                        }
                                        RemoveUserFaceBatchResult removeUserFaceBatchResult = faceHttpApiClient.removeUserFaceBatchApi(removeUserFaceRequestParameters);
                                        // A null result or any result code other than OK becomes
                                        // an error, so the success consumer only sees responses
                                        // whose code is OK. Their batch status is checked there.
                                        if(removeUserFaceBatchResult != null &&
                                                removeUserFaceBatchResult.getResultCodeEnum().equals(Constants.RESPONSE_RESULT_CODE.OK)){
                                            return Observable.just(removeUserFaceBatchResult);
                                        }
                                        else {
                                            return Observable.error(new Exception());
                                        }
                                    }
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<RemoveUserFaceBatchResult>() {
                                // Runs on the main thread. A SUCCESS status gives the done dialog
                                // and any other status the fail dialog; both lead through
                                // showResultAlertDialog's OK button, which reloads the list.
                                @Override
                                public void accept(RemoveUserFaceBatchResult removeUserFaceBatchResult) throws Exception {
                                    // Disable progress bar.
                                    disableProgressBar();
                                    // Show alert information.
                                    if(removeUserFaceBatchResult.getResultStatus().equals(Constants.RESPONSE_RESULT_STATUS_CODE.SUCCESS))
                                        // Show dialog.
                                        showResultAlertDialog(DeviceFaceManagementActivity.this,
                                                tw.com.quarotor.gvface.common.Constants.STR_DIALOG_DONE_TITLE,
                                                tw.com.quarotor.gvface.common.Constants.STR_DIALOG_SUCCESS_CONTENT);
                                    else {
                                        // Show dialog.
                                        showResultAlertDialog(DeviceFaceManagementActivity.this, "",
                                                tw.com.quarotor.gvface.common.Constants.STR_DIALOG_FAIL_CONTENT);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                // Handles an empty selection, a null or non-OK response and any
                                // exception from the request. All of these show the same error
                                // dialog, whose OK button also reloads the list.
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                    // Disable progress bar.
                                    disableProgressBar();
                                    // Show dialog.
                                    showResultAlertDialog(DeviceFaceManagementActivity.this, "",
                                            tw.com.quarotor.gvface.common.Constants.STR_DIALOG_ERROR_CONTENT);
                                }
                            });
                    // Add to composite disposable to dispose.
                    compositeDisposable.add(disposable);
                }
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether from back, the close button or
            // actionMode.finish(). It leaves selection, drops the gathered uuids, and hides and
            // unticks the rows.
            actionMode = null;
            isCheckBoxOnOrOff = false;
            mode.setTitle(getResources().getString(R.string.face_management_title));
            // Clear remove user face list.
            removeUserFacenList.clear();
            if(queryFaceResultList.size() > 0) {
                for (QueryFaceResultListAdapter.DeviceFaceBindingData deviceFace : queryFaceResultList) {
                    if (deviceFace.isCheckBoxVisibility.get()) {
                        deviceFace.isCheckBoxVisibility.set(false);
                    }
                    // Ticks are cleared on every row in the list, including rows a search has
                    // filtered out, so the next selection starts empty.
                    deviceFace.isCheckBoxStatus.set(false);
                }
            }
        }
    };

    /*****************************************************************************************
     *          Private functions
     * ***************************************************************************************
     */
    private void findViews() {

        // Get sqlite data by device key.
        final GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);

        /* RecyclerView */
        recyclerView = findViewById(R.id.recycler_view);
        // pb_view is assigned here, after onCreate has set the layout. enableProgressBar in
        // onStart and both progress helpers depend on it.
        pb_view = findViewById(R.id.vg_progressbar);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the bean looked up once here, which is null if the key matches no
        // device.
        queryFaceResultListAdapter = new QueryFaceResultListAdapter(queryFaceResultList, geoDeviceBean);
        queryFaceResultListAdapter.setOnItemClickListener(new QueryFaceResultListAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(int position, FaceNameListResult.NamelistBean item) {
                Log.d(TAG, "Face lists position: " + position + " UUID: " + item.getUUID());

                if(actionMode != null){
                    // position counts the shown rows, which a search may have narrowed, so the
                    // tapped row is found by its item.
                    for (QueryFaceResultListAdapter.DeviceFaceBindingData row : queryFaceResultList) {
                        // Rows are matched by object identity with the entry the adapter passed
                        // in, because rawData holds the same NamelistBean that queryFace stored.
                        if (row.rawData != item) {
                            continue;
                        }
                        // Check box on select or not select.
                        row.isCheckBoxStatus.set(!row.isCheckBoxStatus.get());
                        // The new tick state decides the list change: ticking adds the uuid and
                        // unticking removes it, so removeUserFacenList follows the ticked rows.
                        if(row.isCheckBoxStatus.get()){
                            // Add remove list.
                            removeUserFacenList.add(row.uuid.get());
                        }
                        else {
                            // Remove list.
                            removeUserFacenList.remove(row.uuid.get());
                        }
                    }
                }
                else {
                    /* Go to the device person modify page. */
                    LocalPersonBean bean = new LocalPersonBean();
                    // Outside selection, a tap copies the device's record into a LocalPersonBean
                    // for the modify screen. The group string goes through Integer.parseInt, which
                    // throws NumberFormatException if it is not a whole number.
                    bean.setId(item.getUUID());
                    bean.setName(item.getInfo().getName());
                    bean.setGroupId(Integer.parseInt(item.getInfo().getAdv_group()));
                    bean.setNote1(item.getCustom_info().getId());
                    bean.setNote2(item.getCustom_info().getId2());
                    bean.setWiegandNo(item.getCustom_info().getWiegand_card_no());
                    bean.setWiegandType(item.getCustom_info().getWiegand_bits());
                    // modify_user intent.
                    startActivity(ModifyDeviceFacePersonInfoActivity.newIntent(DeviceFaceManagementActivity.this, geoDeviceBean, bean));
                }

            }
            @Override
            public void onItemLongClick(int position) {
                // A long press while selecting is ignored, so only one action mode exists at a
                // time.
                if(actionMode != null){
                    return;
                }
                // Must be set before startActionMode, because onCreateActionMode builds its menu
                // from this flag.
                isCheckBoxOnOrOff = true;
                // Start the CAB using the ActionMode.Callback defined
                actionMode = startActionMode(actionModeCallbacks);
                // Shows the checkbox on every loaded row. Rows whose images arrive later get their
                // checkbox state from the image callback.
                if(queryFaceResultList.size() > 0) {
                    for (QueryFaceResultListAdapter.DeviceFaceBindingData deviceFace : queryFaceResultList) {
                        if (!deviceFace.isCheckBoxVisibility.get()) {
                            deviceFace.isCheckBoxVisibility.set(true);
                        }
                    }
                }
            }
            @Override
            public void onBindViewHolder(QueryFaceResultListAdapter.DeviceFaceBindingData bindingData) {
                if(bindingData == null)  return;
                // Each bind of a row that has no image yet starts a request for that uuid. Once an
                // image is stored, later binds of the row skip the request.
                if(TextUtils.isEmpty(bindingData.base64Image.get())) {
                    // Query face image.
                    queryFaceImage(geoDeviceRealmKey, bindingData.uuid.get());
                }
            }
        });

        // Set adapter.
        recyclerView.setAdapter(queryFaceResultListAdapter);
    }

    /**
     * Installs the toolbar as the action bar with an up arrow, which onSupportNavigateUp handles,
     * and routes toolbar item clicks to onMenuItemClick.
     */
    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    /**
     * Fetches one face's picture by uuid and stores it in the matching row. If the device is
     * missing, this only logs. A null or non-OK response becomes an error that only prints a
     * trace, leaving the row without an image.
     */
    private void queryFaceImage(String realmKey, final String faceUuid){
        // Get sqlite data by device key.
        final GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(realmKey);
        if(geoDeviceBean != null){
            // Get face image.
            Disposable disposable = io.reactivex.Observable.just(new Object())
                    .flatMap(new Function<Object, ObservableSource<UserFaceImageResult>>() {
                        @Override
                        public ObservableSource<UserFaceImageResult> apply(Object o) throws Exception {
                            // Send remote api command.
                            UserFaceImageResult userFaceImageResult = sendQueryFaceImageCommand(geoDeviceBean.getIp(), geoDeviceBean.getPort(), geoDeviceBean.getAccount(), geoDeviceBean.getPassword(), faceUuid);
                            // Only a non-null response whose result code is OK reaches doOnNext;
                            // anything else goes to the error consumer.
                            if(userFaceImageResult != null && userFaceImageResult.getResultCodeEnum().equals(Constants.RESPONSE_RESULT_CODE.OK)){
                                return Observable.just(userFaceImageResult);
                            }
                            else {
                                return Observable.error(new Exception());
                            }
                        }
                    })
                    .doOnNext(new Consumer<UserFaceImageResult>() {
                        @Override
                        public void accept(UserFaceImageResult userFaceImageResult) throws Exception {
                            // Find item and replace base64 image.
                            for(QueryFaceResultListAdapter.DeviceFaceBindingData item : queryFaceResultList){
                                // Matches on uuid and needs at least one picture. The first
                                // picture is stored, and the loop stops at that row.
                                if(item != null && item.uuid != null && item.uuid.get() != null && userFaceImageResult != null &&
                                        userFaceImageResult.getUUID() != null && item.uuid.get().equals(userFaceImageResult.getUUID()) &&
                                        userFaceImageResult.getPictures() != null && !userFaceImageResult.getPictures().isEmpty()){
                                    // Change base64 image. Notice: Only get position 0.
                                    item.base64Image.set(userFaceImageResult.getPictures().get(0));
                                    // Checkbox visible/disappear by action mode.
                                    if(actionMode != null){
                                        // The image update also resets the checkbox. In selection
                                        // mode the box is shown and ticked only if its uuid is in
                                        // the remove list; outside selection it is hidden and
                                        // unticked.
                                        item.isCheckBoxStatus.set(removeUserFacenList.contains(item.uuid.get()));
                                        item.isCheckBoxVisibility.set(true);
                                    }
                                    else {
                                        item.isCheckBoxStatus.set(false);
                                        item.isCheckBoxVisibility.set(false);
                                    }
                                    break;
                                }
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<UserFaceImageResult>() {
                                // All work happens in doOnNext, so the success consumer has
                                // nothing left to do.
                                @Override
                                public void accept(UserFaceImageResult userFaceImageResult) throws Exception {
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                }
                            });
            // Add to composite disposable to dispose.
            compositeDisposable.add(disposable);
        }
        else {
            Log.e(TAG, "[Error]Can't find this device by key!!");
        }
    }

    /**
     * Clears the rows at once, then loads every face name from the device and adds one row per
     * entry. Images are not part of this call; they arrive later, row by row, through
     * onBindViewHolder.
     */
    private void queryFace(String realmKey){

        queryFaceResultList.clear();

        // Get sqlite data by device key.
        final GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(realmKey);
        if(geoDeviceBean != null){
            // Get face list.
            Disposable disposable = io.reactivex.Observable.just(new Object())
                    .flatMap(new Function<Object, ObservableSource<FaceNameListResult>>() {
                        @Override
                        public ObservableSource<FaceNameListResult> apply(Object o) throws Exception {
                            // Send remote api command.
                            FaceNameListResult faceNameListResult  = sendQueryFaceCommand(geoDeviceBean.getIp(),geoDeviceBean.getPort(),geoDeviceBean.getAccount(),geoDeviceBean.getPassword());
                            // The return value is checked in flatMap operator.
                            if(faceNameListResult != null && faceNameListResult.getResultCodeEnum().equals(Constants.RESPONSE_RESULT_CODE.OK)){
                                return io.reactivex.Observable.just(faceNameListResult);
                            }
                            else {
                                // The result code, or null when no response came back, travels in
                                // the exception so the error consumer can choose a message.
                                return io.reactivex.Observable.error(new MyException.ApiResponseNotSuccessException(faceNameListResult == null ? null : faceNameListResult.getResultCodeEnum()));
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FaceNameListResult>() {
                        @Override
                        public void accept(FaceNameListResult faceNameListResult) throws Exception {

                            // Disable progress bar.
                            disableProgressBar();

                            // Each row takes name, group and uuid from its entry and keeps the
                            // entry itself in rawData for the click handler's identity match.
                            for(FaceNameListResult.NamelistBean item : faceNameListResult.getNamelist()){
                                QueryFaceResultListAdapter.DeviceFaceBindingData data = new QueryFaceResultListAdapter.DeviceFaceBindingData();
                                data.name.set(item.getInfo().getName());
                                data.group.set(item.getInfo().getGroup());
                                data.uuid.set((item.getUUID()));
                                data.rawData = item;
                                // Update list.
                                queryFaceResultList.add(data);
                                queryFaceResultListAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // Disable progress bar.
                            disableProgressBar();

                            // Timeout and internal server error get their own toasts, and other
                            // non-OK codes get a generic failure toast. Any other exception only
                            // prints its trace.
                            if(throwable instanceof MyException.ApiResponseNotSuccessException){
                                if(Constants.RESPONSE_RESULT_CODE.HTTP_TIMEOUT.equals(((MyException.ApiResponseNotSuccessException) throwable).resultCode)) {
                                    Toast.makeText(DeviceFaceManagementActivity.this, R.string.http_timeout, Toast.LENGTH_SHORT).show();
                                }
                                else if(Constants.RESPONSE_RESULT_CODE.HTTP_INTERNAL_SERVER_ERROR.equals(((MyException.ApiResponseNotSuccessException) throwable).resultCode)){
                                    Toast.makeText(DeviceFaceManagementActivity.this, R.string.http_internal_server_error, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(DeviceFaceManagementActivity.this, R.string.g_fail , Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    // Add to composite disposable to dispose.
                    compositeDisposable.add(disposable);

        }
        else {
            // With no device, nothing is requested, and the progress bar enabled in onStart is
            // hidden again.
            Log.e(TAG, "[Error]Can't find this device by key!!");
            disableProgressBar();
        }
    }

    /**
     * Builds a client from the given address and credentials and calls the name-list API
     * synchronously; queryFace runs it on the io scheduler.
     */
    private FaceNameListResult sendQueryFaceCommand(String ip, int port, String account, String password){
        FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(ip,port,account,password,false);
        return faceHttpApiClient.faceNameListApi();
    }

    /**
     * Works like sendQueryFaceCommand but asks for the picture of one uuid; it is called from
     * queryFaceImage on the io scheduler.
     */
    private UserFaceImageResult sendQueryFaceImageCommand(String ip, int port, String account, String password, String faceUuid){
        FaceHttpApiClient faceHttpApiClient = new FaceHttpApiClient(ip,port,account,password,false);
        return faceHttpApiClient.userFaceImageApi(faceUuid);
    }

    private void enableProgressBar(){
        pb_view.onEnable();
    }

    private void disableProgressBar(){
        pb_view.onDisable();
    }

    /**
     * Title and message go through Html.fromHtml, so they may hold HTML markup. An empty title
     * gives a dialog with no visible heading. The dialog is only shown from the delete flow, but
     * back may have closed selection mode before OK is pressed.
     */
    public void showResultAlertDialog(Context context, String strTitle, String strMessage) {
        // The dialog is not cancelable, so OK is the only way out, and its handler does the
        // follow-up for every delete outcome.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
                .setCancelable(false)
                .setTitle(Html.fromHtml(strTitle))
                .setMessage(Html.fromHtml(strMessage))
                .setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
                    // queryFace empties the rows synchronously before actionMode.finish() runs, so
                    // onDestroyActionMode finds nothing to untick. The reloaded rows then arrive
                    // unticked, and their images hide the checkbox because actionMode is null by
                    // then.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Enable progress bar.
                        enableProgressBar();
                        // Remove uuid list.
                        removeUserFacenList.clear();
                        // Query after reload page.
                        queryFace(geoDeviceRealmKey);
                        // Finish action mode, unless back has closed it already.
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        // Dismiss dialog.
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
