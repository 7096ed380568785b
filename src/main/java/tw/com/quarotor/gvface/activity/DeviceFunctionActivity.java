/*
 * Shows the function menu for one stored device, chosen by the key in the launch intent. onCreate
 * reads the key and loads the device record from the database singleton. It then sets up the
 * toolbar, and findViews wires each menu container to open another screen with the same key.
 * Dashboard and analysis both open a web view at the device's http address. Face management is
 * switched off and covered by a mask when the device has no face groups. The record must be loaded
 * before findViews runs, because findViews reads its face groups.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;

public class DeviceFunctionActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Key of the device record; each child screen opened from this menu receives it unchanged.
     */
    private String geoDeviceRealmKey;
    private GeoDeviceBean geoDeviceBean = null;

    /**
     * Puts the key under the "GeoDeviceRealmKey" extra, the same name onCreate reads back.
     */
    public static Intent newIntent(Context context, String geoDeviceRealmKey) {
        Intent intent = new Intent(context, DeviceFunctionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("GeoDeviceRealmKey", geoDeviceRealmKey);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_function);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            geoDeviceRealmKey = bundle.getString("GeoDeviceRealmKey");
            // When extras are present, a null or empty key stops the screen with an exception
            // instead of opening it for no device.
            if (TextUtils.isEmpty(geoDeviceRealmKey)) {
                throw new RuntimeException();
            }
        }
        // Loaded here, before findViews, because findViews decides from this record whether face
        // management can be used.
        geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);
        setToolbar();
        findViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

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

    /**
     * Makes the toolbar's up arrow act like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose tap reaches onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void findViews() {

        findViewById(R.id.vg_dashboard_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);
                if (geoDeviceBean == null) {
                    throw new RuntimeException();
                }
                String url = "http://" + geoDeviceBean.getIp() + ":" + geoDeviceBean.getPort();
                startActivity(WebViewActivity.newIntent(DeviceFunctionActivity.this, geoDeviceRealmKey, url));
            }
        });

        findViewById(R.id.vg_analysis_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GeoDeviceBean geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);
                if (geoDeviceBean == null) {
                    throw new RuntimeException();
                }

                // Builds the same URL and opens the same web view screen as the dashboard entry.
                String url = "http://" + geoDeviceBean.getIp() + ":" + geoDeviceBean.getPort();
                startActivity(WebViewActivity.newIntent(DeviceFunctionActivity.this, geoDeviceRealmKey, url));

            }
        });

        findViewById(R.id.vg_live_event_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LiveEventResultListActivity.newIntent(DeviceFunctionActivity.this, geoDeviceRealmKey));
            }
        });


        // With an empty face-group list the container is disabled, gets no click listener, and the
        // mask is shown over it; otherwise the listener is set and the mask is hidden.
        if (geoDeviceBean.getDeviceInfoBean().getFaceGroups().isEmpty()) {
            findViewById(R.id.vg_face_management_container).setEnabled(false);
            findViewById(R.id.v_facemanagement_disable_mask).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.vg_face_management_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(DeviceFaceManagementActivity.newIntent(DeviceFunctionActivity.this, geoDeviceRealmKey));
                }
            });

            findViewById(R.id.v_facemanagement_disable_mask).setVisibility(View.GONE);
        }

        // Opens the event query settings screen for the same device.
        findViewById(R.id.vg_query_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(QueryEventSettingActivity.newIntent(DeviceFunctionActivity.this, geoDeviceRealmKey));
            }
        });

    }
}
