package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.database.GvDatabaseManager;
import tw.com.quarotor.gvface.utils.ConfigSharedPreferencesUtil;

/**
 * A local person in the form of UploadLocalPersonResultDetailActivity, with no device: the groups
 * of R.array.default_face_group, the Wiegand type and number shown, the devices the person was
 * sent to as tags, and the save kept on the phone.
 */
public class LocalPersonInfoActivity extends UploadLocalPersonResultDetailActivity {

    /**
     * The person goes through ConfigSharedPreferencesUtil as in the upload form; the intent has no
     * extras, so the form reads no device.
     */
    public static Intent newIntent(Context context, LocalPersonBean localPersonBean) {
        ConfigSharedPreferencesUtil.setUploadFaceResult(localPersonBean);
        return new Intent(context, LocalPersonInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        localPersonBeanResult = new Gson().fromJson(ConfigSharedPreferencesUtil.getUploadFaceResult(), LocalPersonBean.class);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.toolbar_local_person_title);
        findViewById(R.id.sp_wiegand_type_index).setVisibility(View.VISIBLE);
        findViewById(R.id.et_wiegand_number).setVisibility(View.VISIBLE);
        ViewGroup vg_enroll_device_tags = findViewById(R.id.vg_enroll_device_tags);
        for (GeoDeviceBean geoDeviceBean : localPersonBeanResult.getGeoDevices()) {
            vg_enroll_device_tags.addView(generateEnrollTagDeviceTextView(geoDeviceBean.getDeviceInfoBean().getDeviceName()));
        }
    }

    @Override
    protected List<String> getFaceGroupNames() {
        return Arrays.asList(getResources().getStringArray(R.array.default_face_group));
    }

    /**
     * Keeps the form on the phone and closes. The time is the creation time of a new person; a
     * stored person keeps its own.
     */
    @Override
    protected boolean savePersonInstead(LocalPersonBean newFacePersonBean) {
        disableProgressBar();
        newFacePersonBean.setCreatedTime(System.currentTimeMillis());
        GvDatabaseManager.getInstance().addOrUpdateLocalPersonData(newFacePersonBean);
        finish();
        return true;
    }
}
