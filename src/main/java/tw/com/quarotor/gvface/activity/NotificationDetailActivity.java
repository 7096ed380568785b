/*
 * Shows the details of one stored notification for one device. A caller builds the launch Intent
 * with newIntent, which carries only the notification's event UUID and the device ID. onCreate
 * reads both back, throws if either is missing, and loads the full NotificationBean and
 * GeoDeviceBean from the GvDatabaseManager singleton. findViewAndInitData then binds those beans
 * to the toolbar, the snapshot image and the text rows, so the beans must be loaded before it
 * runs.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.NotificationBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.utils.DateTimeUtil;
import tw.com.quarotor.gvface.view.ProgressBarView;

public class NotificationDetailActivity extends AppCompatActivity {
    /**
     * Log tag taken from the runtime class's simple name, used by the lifecycle log lines below.
     */
    private final String TAG = this.getClass().getSimpleName();
    //----------------------------------------------------
    // Const and Definitions
    //----------------------------------------------------
    public final static String BUNDLE_DATA_KEY_NOTIFICATION_BEAN_EVENT_UUID = "NotificationBean_EventUUID";
    /**
     * Its value is the same string as NotificationListActivity's key of the same name.
     */
    public final static String BUNDLE_DATA_KEY_GEO_DEVICE_ID = "GeoDeviceBean_ID";

    //----------------------------------------------------
    // Class
    //----------------------------------------------------
    private String notificationEventUUID;
    private String devcieID;
    private Toolbar toolbar;
    private ProgressBarView progressBar;
    private NotificationBean notificationBean;
    private GeoDeviceBean geoDeviceBean;

    //----------------------------------------------------
    //  Resources
    //----------------------------------------------------
    private ImageView    iv_notification_icon;
    private TextView     tv_server_value;
    private TextView     tv_event_type_value;
    private TextView     tv_date_time_value;
    private TextView     tv_notification_title_value;
    private TextView     tv_notification_content_value;

    //----------------------------------------------------
    // Construction
    //----------------------------------------------------
    public static Intent newIntent(Context context, GeoDeviceBean geoDeviceBean, NotificationBean notificationBean) {
        // Returns null when context is null. Only the event UUID and device ID go into the extras,
        // not the beans, so both bean arguments must be non-null and this activity re-reads them
        // from the database. NEW_TASK lets a non-Activity context start it, and CLEAR_TOP finishes
        // any activities above an existing instance of this screen in the task.
        if (context != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(NotificationDetailActivity.BUNDLE_DATA_KEY_NOTIFICATION_BEAN_EVENT_UUID, notificationBean.getEventUUID());
            bundle.putString(NotificationDetailActivity.BUNDLE_DATA_KEY_GEO_DEVICE_ID, geoDeviceBean.getId());
            intent.setClass(context, NotificationDetailActivity.class);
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
        setContentView(R.layout.activity_notification_detail);
        // Get parameter from intent
        Bundle intentBundle = getIntent().getExtras();
        // Each extra is required when extras exist: an Intent that lacks the UUID or the device ID
        // throws a RuntimeException here instead of showing empty rows.
        if (intentBundle != null) {
            notificationEventUUID = intentBundle.getString(NotificationDetailActivity.BUNDLE_DATA_KEY_NOTIFICATION_BEAN_EVENT_UUID);
            if (notificationEventUUID == null) {
                throw new RuntimeException();
            } else {
                // Looks up the full notification by its event UUID.
                notificationBean = GvDatabaseManager.getInstance().queryNotificationInfo(notificationEventUUID);
            }

            devcieID = intentBundle.getString(NotificationDetailActivity.BUNDLE_DATA_KEY_GEO_DEVICE_ID);
            if (devcieID == null) {
                throw new RuntimeException();
            } else {
                // Looks up the full device record by the ID from the Intent.
                geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(devcieID);
            }
        }

        // Find All Widgets
        findViewAndInitData();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    //----------------------------------------------------
    // onStop : Not visible, but process still alive.
    //  E.g. Click to other application. face process still alive,
    //  and go to onResume if re-open app.
    //----------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    //----------------------------------------------------
    // Find Resource ID for all view
    //----------------------------------------------------
    private void findViewAndInitData() {
        // Must run after onCreate has loaded notificationBean and geoDeviceBean, because the image
        // and text rows below read them directly.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists here because the line above installed the layout's toolbar as it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);   //give a '<' arrow
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Make custom progress bar.
        progressBar = findViewById(R.id.vg_progressbar);

        iv_notification_icon = findViewById(R.id.iv_notification_icon);
        tv_server_value               = findViewById(R.id.tv_server_value);
        tv_event_type_value           = findViewById(R.id.tv_event_type_value);
        tv_date_time_value            = findViewById(R.id.tv_date_time_value);
        tv_notification_title_value   = findViewById(R.id.tv_notification_title_value);
        tv_notification_content_value = findViewById(R.id.tv_notification_content_value);

        // Picasso loads the snapshot URL asynchronously. The default photo shows while loading and
        // again if the load fails, and fit() scales the image to the ImageView's measured size.
        Picasso.with(this).load(notificationBean.getSnapshotUrl())
                .placeholder(R.mipmap.ico_photo_default)
                .error(R.mipmap.ico_photo_default)
                .fit()
                .into(iv_notification_icon);

        // The server row shows the device name from the device's DeviceInfoBean.
        tv_server_value.setText(geoDeviceBean.getDeviceInfoBean().getDeviceName());
        // The event-type row and the title row below both show the notification's title.
        tv_event_type_value.setText(notificationBean.getTitle());
        // The event time is a POSIX time that DateTimeUtil turns into text.
        tv_date_time_value.setText(DateTimeUtil.convertPosixTimeToString_yyyymmdd_hhmm(notificationBean.getEventTime()));
        tv_notification_title_value.setText(notificationBean.getTitle());
        tv_notification_content_value.setText(notificationBean.getBody());

    }

    //----------------------------------------------------
    //  click back(<) arrow on toolbar
    //----------------------------------------------------
    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow like the back key, so this screen finishes the same way
        // back does. Returning true marks the navigation as handled.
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
    }
}
