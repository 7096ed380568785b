/*
 * Lists the results of one upload to one device, one row per person. newIntent puts only the
 * device's realm key in the extras and stores the list in ConfigSharedPreferencesUtil. onCreate
 * reads both back, loads the device from GvDatabaseManager and gives the list and the device to
 * the adapter. A tapped row opens the detail screen for a result. onActivityResult then reads the
 * re-uploaded person back from the same storage and swaps it into the list.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.adapter.UploadLocalPersonResultListAdapter;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.common.Constants;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;

/**
 * Shows the outcome of one upload per person. A row opens UploadLocalPersonResultDetailActivity;
 * when it comes back with isUpdateLocalPersonData the re-uploaded person replaces its row.
 */
public class UploadLocalPersonResultActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    /**
     * onActivityResult checks this request code to recognise a return from the detail screen.
     */
    private static final int REQUEST_CODE_RESULT_DETAIL = 1;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private UploadLocalPersonResultListAdapter uploadLocalPersonResultListAdapter;

    private String geoDeviceRealmKey;
    private GeoDeviceBean geoDeviceBean;
    /**
     * This list is filled once in onCreate from the stored JSON. After that, onActivityResult
     * replaces entries in it by index.
     */
    private final List<LocalPersonBean> localPersonBeanList = new ArrayList<>();

    /**
     * Returns null when context is null. The list goes to ConfigSharedPreferencesUtil, as
     * UploadLocalPersonResultDetailActivity.newIntent does with its bean; onCreate reads it back.
     */
    public static Intent newIntent(Context context, @NonNull String geoDeviceRealmKey, List<LocalPersonBean> uploadLocalPersonResultList) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, UploadLocalPersonResultActivity.class);
            Bundle b = new Bundle();
            b.putString(Constants.BUNDLE_KEY_GEO_DEVICE_REALM, geoDeviceRealmKey);
            intent.putExtras(b);
            // The list is stored when the intent is built, not when the screen starts. onCreate
            // therefore reads whatever list was stored last.
            ConfigSharedPreferencesUtil.setUploadFaceListResult(uploadLocalPersonResultList);
            return intent;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local_person_result);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            geoDeviceRealmKey = b.getString(Constants.BUNDLE_KEY_GEO_DEVICE_REALM);
        }
        // Without a key the device can't be looked up, so onCreate throws instead of going on.
        if (TextUtils.isEmpty(geoDeviceRealmKey)) {
            throw new RuntimeException();
        }
        // The device is looked up once here, and every row is shown against it.
        geoDeviceBean = GvDatabaseManager.getInstance().getGeoDeviceDataById(geoDeviceRealmKey);

        String json = ConfigSharedPreferencesUtil.getUploadFaceListResult();
        Type type = new TypeToken<List<LocalPersonBean>>() {
        }.getType();
        // Gson returns null for a null or empty JSON string, and the null check then leaves the
        // list empty.
        List<LocalPersonBean> resultList = new Gson().fromJson(json, type);
        if (resultList != null) {
            localPersonBeanList.addAll(resultList);
        }

        setToolbar();
        findViewsAndInitData();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.toolbar_upload_result_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button.
        onBackPressed();
        return true;
    }

    private void findViewsAndInitData() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        uploadLocalPersonResultListAdapter = new UploadLocalPersonResultListAdapter(this, localPersonBeanList, geoDeviceBean);
        recyclerView.setAdapter(uploadLocalPersonResultListAdapter);
        uploadLocalPersonResultListAdapter.setOnItemClickListener(new UploadLocalPersonResultListAdapter.OnLocalPersonItemClickListener() {
            @Override
            public void onItemClick(LocalPersonBean localPersonBean) {
                Log.d(TAG, "open upload result of: " + localPersonBean.getId());
                // The detail screen is started for a result so that a re-upload made there comes
                // back through onActivityResult.
                startActivityForResult(UploadLocalPersonResultDetailActivity.newIntent(UploadLocalPersonResultActivity.this, geoDeviceRealmKey, localPersonBean), REQUEST_CODE_RESULT_DETAIL);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must hold: this request code, RESULT_OK, a non-null intent and the
        // update flag set to true. Otherwise the list stays as it is.
        if (requestCode == REQUEST_CODE_RESULT_DETAIL && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(Constants.BUNDLE_KEY_IS_UPDATE_LOCAL_PERSON_DATA, false)) {
            // The detail screen leaves the re-uploaded person in ConfigSharedPreferencesUtil.
            LocalPersonBean updateLocalPersonBean = new Gson().fromJson(ConfigSharedPreferencesUtil.getUploadFaceResult(), LocalPersonBean.class);
            // When nothing is stored, the rows stay as they were.
            if (updateLocalPersonBean == null) {
                return;
            }
            // The loop does not stop at the first match; every row with the same id is replaced
            // and redrawn. For example, rows with ids a, b, a and an update for a change rows 0
            // and 2.
            for (int i = 0; i < localPersonBeanList.size(); i++) {
                if (localPersonBeanList.get(i).getId().equals(updateLocalPersonBean.getId())) {
                    localPersonBeanList.set(i, updateLocalPersonBean);
                    uploadLocalPersonResultListAdapter.notifyItemChanged(i);
                }
            }
        }
    }
}
