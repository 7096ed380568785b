package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.LocalPersonBean;

/**
 * Creates a new face on a device: the upload form of UploadLocalPersonResultDetailActivity for a
 * new person with a new UUID, registered on the device (register_user). A face made on the device
 * is not a local person, so nothing is kept on the phone.
 */
public class AddNewFacePersonToServerActivity extends UploadLocalPersonResultDetailActivity {

    public static Intent newIntent(Context context, String geoDeviceRealmKey) {
        return newIntent(context, geoDeviceRealmKey, newFacePersonBean())
                .setClass(context, AddNewFacePersonToServerActivity.class);
    }

    /**
     * A person not on the device yet. Saving again after an upload registers the same UUID again,
     * which updates that face instead of making a second one.
     */
    static LocalPersonBean newFacePersonBean() {
        LocalPersonBean localPersonBean = new LocalPersonBean();
        localPersonBean.setId(UUID.randomUUID().toString());
        return localPersonBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.label_create_new_face);
    }

    @Override
    protected void keepLocalPerson(LocalPersonBean updateLocalPersonBean) {
    }
}
