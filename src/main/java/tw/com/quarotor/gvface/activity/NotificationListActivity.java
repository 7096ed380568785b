/*
 * Lists stored notifications, either for one device or for all devices. newIntent encodes that
 * choice as either a device ID extra or an all-devices marker, and onCreate turns it into
 * devcieID, where "-1" means all devices. findViewAndInitData fills notificationBeanList from
 * GvDatabaseManager for that choice and hands it to a NotificationListAdapter shown in a
 * RecyclerView. setListeners, which must follow the adapter's creation, registers an item-click
 * handler that logs the clicked event's UUID.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.NotificationListAdapter;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.NotificationBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.view.ProgressBarView;

public class NotificationListActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();

    //----------------------------------------------------
    // Const and Definitions
    //----------------------------------------------------
    public final static String BUNDLE_DATA_KEY_GEO_DEVICE_ID = "GeoDeviceBean_ID";
    public final static String BUNDLE_DATA_KEY_ALL_GEO_DEVICE = "All_Device";

    //----------------------------------------------------
    // Class
    //----------------------------------------------------
    private Toolbar toolbar;
    private ProgressBarView progressBar;
    private RecyclerView recyclerView;
    private NotificationListAdapter notificationAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * onCreate rejects an explicit "-1" extra, so this value only comes from the default.
     */
    private String devcieID = "-1";// "-1": no single device, show all devices
    private GeoDeviceBean geoDeviceBean;
    /**
     * Initialised empty so that clear() works on the first call to findViewAndInitData.
     */
    private List<NotificationBean> notificationBeanList = new ArrayList<>();
    /**
     * Replaced with the database's full device list only in all-devices mode, and stays empty for
     * a single device.
     */
    private List<GeoDeviceBean> geoDeviceBeanList = new ArrayList<>();

    //----------------------------------------------------
    // Construction
    //----------------------------------------------------
    public static Intent newIntent(Context context, GeoDeviceBean geoDeviceBean) {
        // Returns null when context is null. A null geoDeviceBean selects all devices: the marker
        // key is stored with itself as value, and onCreate only checks that it is present. For
        // example, a bean with ID "7" yields GeoDeviceBean_ID="7" and a list of that device's
        // notifications.
        if (context != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (geoDeviceBean != null) {
                bundle.putString(NotificationListActivity.BUNDLE_DATA_KEY_GEO_DEVICE_ID, geoDeviceBean.getId());
            } else {
                bundle.putString(NotificationListActivity.BUNDLE_DATA_KEY_ALL_GEO_DEVICE, NotificationListActivity.BUNDLE_DATA_KEY_ALL_GEO_DEVICE);
            }
            intent.setClass(context, NotificationListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            return intent;
        }
        return null;
    }

    //----------------------------------------------------
    //  Activity Life Cycle
    //----------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        // Get parameter from intent
        Bundle intentBundle = getIntent().getExtras();
        // With no extras at all, devcieID keeps its "-1" default and all devices are shown.
        if (intentBundle != null) {
            String deviceAllDeivce = null;
            deviceAllDeivce = intentBundle.getString(NotificationListActivity.BUNDLE_DATA_KEY_ALL_GEO_DEVICE);
            // Without the all-devices marker a real device ID is required; a missing ID or "-1"
            // throws a RuntimeException.
            if (deviceAllDeivce == null) {
                devcieID = intentBundle.getString(NotificationListActivity.BUNDLE_DATA_KEY_GEO_DEVICE_ID);
                if (devcieID == null || devcieID.equals("-1")) {
                    throw new RuntimeException();
                }
            } else {
                Log.d(TAG, "All Device");
            }
        }
        // Find All Widgets
        findViewAndInitData();
        setListeners();
    }

    //----------------------------------------------------
    // Find Resource ID for all view
    //----------------------------------------------------
    private void findViewAndInitData() {
        // The list is cleared and refilled rather than replaced, so it stays the same object that
        // is handed to the adapter below.
        notificationBeanList.clear();
        // For ID "7" the list holds queryNotificationList("7") and geoDeviceBean is that device.
        // For "-1" it holds the results of the no-argument query, and the full device list is
        // loaded.
        if(!devcieID.equals("-1")) {
            notificationBeanList.addAll(GvDatabaseManager.getInstance().queryNotificationList(devcieID));
            geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(devcieID);
        } else {
            geoDeviceBeanList = GvDatabaseManager.getInstance().getGeoDeviceDataLists();
            notificationBeanList.addAll(GvDatabaseManager.getInstance().queryNotificationList());
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);   //give a '<' arrow
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Make custom progress bar.
        progressBar = findViewById(R.id.vg_progressbar);

        recyclerView = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Declares that adapter changes do not change the RecyclerView's own size, so it can skip
        // re-measuring itself on item updates.
        recyclerView.setHasFixedSize(true);

        notificationAdapter = new NotificationListAdapter(getApplicationContext(), notificationBeanList);
        recyclerView.setAdapter(notificationAdapter);
    }

    //----------------------------------------------------
    //  click back(<) arrow on toolbar
    //----------------------------------------------------
    @Override
    public boolean onSupportNavigateUp() {
        // Same as the back key: this list screen finishes, and returning true marks the up
        // navigation as handled.
        super.onBackPressed();
        return true;
    }

    //----------------------------------------------------
    //  Show or Hide ProgressBar
    //----------------------------------------------------
    private void enableProgressBar() {
        progressBar.onEnable();
    }

    private void disableProgressBar() {
        progressBar.onDisable();
    }

    //----------------------------------------------------
    //  Listener
    //----------------------------------------------------
    private void setListeners() {
        // Needs notificationAdapter, so this must run after findViewAndInitData has created it. A
        // click writes the event UUID to the log.
        notificationAdapter.setOnItemClickListener(new NotificationListAdapter.OnNotificationClickListener() {
            @Override
            public void onItemClick(NotificationBean notificationBean) {
                Log.d(TAG, "Event UUID: " + notificationBean.getEventUUID());
            }
        });
    }
}
