package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;

import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.beans.QueryEventDetailBean;

/**
 * Enrolls the unknown face of an event on the device the event came from, as a new face with the
 * event's snapshot as its first photo (sent as it is).
 */
public class QueryEventFacePersonToServerActivity extends AddNewFacePersonToServerActivity {

    public static Intent newIntent(Context context, QueryEventDetailBean queryEventDetailBean) {
        LocalPersonBean localPersonBean = newFacePersonBean();
        PhotoBean photoBean = new PhotoBean();
        photoBean.setBase64Str(queryEventDetailBean.getSnapshot());
        localPersonBean.getPhotos().add(photoBean);
        return newIntent(context, queryEventDetailBean.getGeoDeviceRealmId(), localPersonBean)
                .setClass(context, QueryEventFacePersonToServerActivity.class);
    }
}
