/*
 * Converts data between the plain bean objects the app works with and the Realm model objects kept
 * in the database, for geo devices (with their device info and face groups), notifications, photos
 * and local persons. One shared instance is reached through getInstance, and it keeps no other
 * state, so its methods can be called in any order. Each converter creates new objects and copies
 * fields one by one. The list converters loop and hand each element to the matching single-object
 * converter, and nested data is converted by calling the helper for that type. Device info can
 * also be built from a server GetDeviceInfoResult, stamped with the current time.
 */
package tw.com.quarotor.gvface.database;

import android.util.Log;

import androidx.annotation.NonNull;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.NotificationBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.database.model.DeviceInfoRealm;
import tw.com.quarotor.gvface.database.model.FaceGroupRealm;
import tw.com.quarotor.gvface.database.model.GeoDeviceRealm;
import tw.com.quarotor.gvface.database.model.LocalPersonRealm;
import tw.com.quarotor.gvface.database.model.NotificationRealm;
import tw.com.quarotor.gvface.database.model.PhotoRealm;
import tw.com.quarotor.gvfaceapi.response.GetDeviceInfoResult;

public class GvDatabaseConversion {

    private static final String TAG = GvDatabaseConversion.class.getSimpleName();
    /**
     * Marked volatile so a thread that sees a non-null value in the unlocked check in getInstance
     * also sees a fully constructed object.
     */
    private static volatile GvDatabaseConversion sInstance;

    private GvDatabaseConversion() {
    }

    public static GvDatabaseConversion getInstance() {
        // Double-checked locking: the first check skips the lock once the instance exists, and the
        // second check inside the lock stops two threads that both saw null from each creating an
        // instance.
        if (sInstance == null) {
            synchronized (GvDatabaseConversion.class) {
                if (sInstance == null) {
                    sInstance = new GvDatabaseConversion();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns a new ArrayList in the same order as the input, so an empty input gives an empty
     * list. The two methods below do the same for RealmResults and RealmList.
     */
    public List<GeoDeviceBean> conversionToGeoDeviceBeanFromLists(List<GeoDeviceRealm> list) {
        List<GeoDeviceBean> beanList = new ArrayList<>();
        for (GeoDeviceRealm realm : list) {
            beanList.add(conversionToGeoDeviceBeanFromRealm(realm));
        }
        return beanList;
    }

    public List<GeoDeviceBean> conversionToGeoDeviceBeanFromRealmResults(RealmResults<GeoDeviceRealm> results) {
        List<GeoDeviceBean> beanList = new ArrayList<>();
        for (GeoDeviceRealm realm : results) {
            beanList.add(conversionToGeoDeviceBeanFromRealm(realm));
        }
        return beanList;
    }

    public List<GeoDeviceBean> conversionToGeoDeviceBeanFromRealmLists(RealmList<GeoDeviceRealm> lists) {
        List<GeoDeviceBean> beanList = new ArrayList<>();
        for (GeoDeviceRealm realm : lists) {
            beanList.add(conversionToGeoDeviceBeanFromRealm(realm));
        }
        return beanList;
    }


    public GeoDeviceBean conversionToGeoDeviceBeanFromRealm(GeoDeviceRealm realm) {
        GeoDeviceBean bean = new GeoDeviceBean();
        bean.setId(realm.getId());
        bean.setAccount(realm.getAccount());
        bean.setPassword(realm.getPassword());
        bean.setIp(realm.getIp());
        bean.setPort(realm.getPort());
        bean.setCreatedTime(realm.getCreatedTime());
        bean.setLastUpdateTime(realm.getLastUpdateTime());
        // getGeoDeviceInfo returns a DeviceInfoRealm, so Java picks the private DeviceInfoRealm
        // overload of this method name at compile time. Its parameter is marked @NonNull, so the
        // device must already carry device info.
        bean.setDeviceInfoBean(conversionToGeoDeviceBeanFromRealm(realm.getGeoDeviceInfo()));
        return bean;
    }
    /**
     * One of three overloads that share this name. Which one runs depends only on the static
     * argument type: GeoDeviceRealm, DeviceInfoRealm or RealmList of FaceGroupRealm.
     */
    private GeoDeviceBean.DeviceInfoBean conversionToGeoDeviceBeanFromRealm(@NonNull DeviceInfoRealm realm) {
        GeoDeviceBean.DeviceInfoBean bean = new GeoDeviceBean.DeviceInfoBean();
        bean.setCreatedTime(realm.getCreatedTime());
        bean.setDeviceName(realm.getDeviceName());
        bean.setDeviceUUID(realm.getDeviceUUID());
        // getFaceGroups is a RealmList, so this call goes to the face-group overload below, which
        // builds a new bean for each group.
        bean.setFaceGroups(conversionToGeoDeviceBeanFromRealm(realm.getFaceGroups()));
        bean.setLastUpdateTime(realm.getLastUpdateTime());
        bean.setType(realm.getType());
        bean.setVersion(realm.getVersion());
        // The stored dbType value is mapped back to the bean's DB_TYPE enum through
        // DB_TYPE.getEnum.
        bean.setDbTypeEnum(GeoDeviceBean.DeviceInfoBean.DB_TYPE.getEnum(realm.getDbType()));
        return bean;
    }
    private List<GeoDeviceBean.FaceGroupBean> conversionToGeoDeviceBeanFromRealm(@NonNull RealmList<FaceGroupRealm> faceGroupRealms) {
        List<GeoDeviceBean.FaceGroupBean> faceGroupBeanList = new ArrayList<>();
        for (FaceGroupRealm realm : faceGroupRealms) {
            GeoDeviceBean.FaceGroupBean bean = new GeoDeviceBean.FaceGroupBean();
            bean.setId(realm.getId());
            bean.setName(realm.getName());
            faceGroupBeanList.add(bean);
        }
        return faceGroupBeanList;
    }

    /**
     * Copies only the flat fields: id, account, password, ip, port and the two timestamps. The
     * device info is not set on the new realm object here.
     */
    public GeoDeviceRealm conversionToGeoDeviceRealmFromBean(GeoDeviceBean bean) {
        GeoDeviceRealm realm = new GeoDeviceRealm();
        realm.setId(bean.getId());
        realm.setAccount(bean.getAccount());
        realm.setPassword(bean.getPassword());
        realm.setIp(bean.getIp());
        realm.setPort(bean.getPort());
        realm.setCreatedTime(bean.getCreatedTime());
        realm.setLastUpdateTime(bean.getLastUpdateTime());
        realm.setCreatedTime(bean.getCreatedTime());
        return realm;
    }

    /**
     * Builds an unmanaged RealmList in input order by converting each bean through
     * conversionToNotificationRealmFromBean.
     */
    public RealmList<NotificationRealm> conversionToNotificationRealmListFromLists(List<NotificationBean> list) {
        //轉換
        RealmList<NotificationRealm> realmList = new RealmList<>();
        for (NotificationBean bean : list) {
            realmList.add(conversionToNotificationRealmFromBean(bean));
        }
        return realmList;
    }

    /**
     * Copies every bean field, including the read flag and both snapshot forms (base64 and URL),
     * into a new NotificationRealm.
     */
    public NotificationRealm conversionToNotificationRealmFromBean(NotificationBean bean) {
        NotificationRealm realm = new NotificationRealm();
        realm.setTitle(bean.getTitle());
        realm.setBody(bean.getBody());
        realm.setEventTime(bean.getEventTime());
        realm.setEventType(bean.getEventType());
        realm.setEventUUID(bean.getEventUUID());
        realm.setFrServerUUID(bean.getFrServerUUID());
        realm.setCreatedTime(bean.getCreatedTime());
        realm.setLastUpdateTime(bean.getLastUpdateTime());
        realm.setRead(bean.isRead());
        realm.setSnapshotBase64(bean.getSnapshotBase64());
        realm.setSnapshotUrl(bean.getSnapshotUrl());
        return realm;
    }

    public List<NotificationBean> conversionToNotificationBeanListFromRealmLists(RealmList<NotificationRealm> realmLists) {
        //轉換
        List<NotificationBean> list = new ArrayList<>();
        for (NotificationRealm realm : realmLists) {
            list.add(conversionToNotificationBeanFromRealm(realm));
        }
        return list;
    }

    //    Realm Results to Bean
    public List<NotificationBean> conversionToNotificationBeanListFromRealmResults(RealmResults<NotificationRealm> realmResults) {
        //轉換
        List<NotificationBean> list = new ArrayList<>();
        Log.d(TAG, "aaa_111");
        // Iterating the RealmResults reads each stored row and copies it into a detached bean, in
        // the order the query returned them.
        for (NotificationRealm realm : realmResults) {
            list.add(conversionToNotificationBeanFromRealm(realm));
        }
        Log.d(TAG, "aaa_222");
        return list;
    }

    /**
     * Builds a NotificationBean from a stored NotificationRealm.
     */
    public NotificationBean conversionToNotificationBeanFromRealm(NotificationRealm realm) {
        // The result gets title, body, event data, snapshots, last-update time and read flag. The
        // bean's created time is not set here.
        NotificationBean bean = new NotificationBean();
        bean.setTitle(realm.getTitle());
        bean.setBody(realm.getBody());
        bean.setEventTime(realm.getEventTime());
        bean.setEventType(realm.getEventType());
        bean.setEventUUID(realm.getEventUUID());
        bean.setFrServerUUID(realm.getFrServerUUID());
        bean.setSnapshotBase64(realm.getSnapshotBase64());
        bean.setSnapshotUrl(realm.getSnapshotUrl());
        bean.setLastUpdateTime(realm.getLastUpdateTime());
        bean.setRead(realm.isRead());
        return bean;
    }

    /**
     * Only the base64 string is carried across in both directions of the photo conversion.
     */
    public PhotoRealm conversionToPhotoRealmFromBean(PhotoBean photoBean) {
        PhotoRealm photo = new PhotoRealm();
        photo.setBase64Str(photoBean.getBase64Str());
        return photo;
    }

    public PhotoBean conversionToPhotoBeanFromRealm(PhotoRealm realm) {
        PhotoBean bean = new PhotoBean();
        bean.setBase64Str(realm.getBase64Str());
        return bean;
    }

    public List<PhotoBean> conversionToPhotoBeanListFromRealmLists(RealmList<PhotoRealm> photoRealms) {
        List<PhotoBean> photoBeanList = new ArrayList<>();
        for (PhotoRealm realm : photoRealms) {
            photoBeanList.add(conversionToPhotoBeanFromRealm(realm));
        }
        return photoBeanList;
    }

    /**
     * Photos are converted first into a fresh RealmList, then assigned together with the person
     * fields. The person's geo devices and last-update time are not set on the result here.
     */
    public LocalPersonRealm conversionToLocalPersonRealmFromBean(LocalPersonBean bean) {
        LocalPersonRealm realm = new LocalPersonRealm();
        RealmList<PhotoRealm> photoRealmList = new RealmList<>();
        // The size check only skips the loop. A person with no photos still gets an empty
        // RealmList, not a null one.
        if (bean.getPhotos().size() > 0) {
            for (PhotoBean photo : bean.getPhotos()) {
                photoRealmList.add(conversionToPhotoRealmFromBean(photo));
            }
        }
        realm.setId(bean.getId());
        realm.setPhotos(photoRealmList);
        realm.setGroupId(bean.getGroupId());
        realm.setName(bean.getName());
        realm.setNote1(bean.getNote1());
        realm.setNote2(bean.getNote2());
        realm.setWiegandNo(bean.getWiegandNo());
        realm.setWiegandType(bean.getWiegandType());
        realm.setCreatedTime(bean.getCreatedTime());
        return realm;
    }

    public LocalPersonBean conversionToLocalPersonFromRealm(LocalPersonRealm realm) {
        LocalPersonBean bean = new LocalPersonBean();
        bean.setId(realm.getId());
        bean.setName(realm.getName());
        bean.setGroupId(realm.getGroupId());
        bean.setNote1(realm.getNote1());
        bean.setNote2(realm.getNote2());
        bean.setWiegandType(realm.getWiegandType());
        bean.setWiegandNo(realm.getWiegandNo());
        bean.setLastUpdateTime(realm.getLastUpdateTime());
        bean.setCreatedTime(realm.getCreatedTime());
        bean.setPhotos(conversionToPhotoBeanListFromRealmLists(realm.getPhotos()));
        bean.setGeoDevices(conversionToGeoDeviceBeanFromRealmLists(realm.getGeoDevices()));
        return bean;
    }

    public List<LocalPersonBean> conversionToLocalPersonBeanFromRealmLists(List<LocalPersonRealm> localPersonRealms) {
        List<LocalPersonBean> localPersonBeanList = new ArrayList<>();
        for (LocalPersonRealm realm : localPersonRealms) {
            localPersonBeanList.add(conversionToLocalPersonFromRealm(realm));
        }
        return localPersonBeanList;
    }

    /**
     * Face groups are converted from the bean's list. Created time is set from the last-update
     * time, so the two timestamps are equal, for example both 1700000000000 ms when the clock
     * reads that value.
     */
    public DeviceInfoRealm conversionToDeviceInfoRealmFromBean(GeoDeviceBean.DeviceInfoBean bean) {
        RealmList<FaceGroupRealm> faceGroupRealmList = conversionToFaceGroupRealmFromBean(bean.getFaceGroups());
        DeviceInfoRealm realm = new DeviceInfoRealm();
        realm.setDeviceName(bean.getDeviceName());
        realm.setDeviceUUID(bean.getDeviceUUID());
        realm.setFaceGroups(faceGroupRealmList);

        //update
        realm.setLastUpdateTime(Calendar.getInstance().getTimeInMillis());
        realm.setCreatedTime(realm.getLastUpdateTime());
        realm.setType(bean.getType());
        realm.setVersion(bean.getVersion());
        realm.setFaceGroups(faceGroupRealmList);
        return realm;
    }

    /**
     * Builds device info from a server response. If the group map is null, the empty RealmList
     * created just above is kept, so face groups are never null.
     */
    public DeviceInfoRealm conversionToDeviceInfoRealmFromBean(GetDeviceInfoResult result, boolean isFirstTime) {
        RealmList<FaceGroupRealm> faceGroupRealmList = new RealmList<>();
        faceGroupRealmList = result.getGroupList() != null ? conversionToFaceGroupRealmFromBean(result.getGroupList()) : faceGroupRealmList;
        DeviceInfoRealm realm = new DeviceInfoRealm();
        realm.setDeviceName(result.getDeviceName());
        realm.setDeviceUUID(result.getDeviceId());
        realm.setFaceGroups(faceGroupRealmList);
        //update
        realm.setLastUpdateTime(Calendar.getInstance().getTimeInMillis());
        // Only on the first fetch is created time set to the same timestamp as last update.
        // Otherwise created time is left as the new object's default, and the caller keeps the
        // earlier value.
        if (isFirstTime)
            realm.setCreatedTime(realm.getLastUpdateTime());
        // The server's device-type string is turned into the stored type by
        // DeviceInfoRealm.convertServerTypeFromString.
        realm.setType(DeviceInfoRealm.convertServerTypeFromString(result.getDeviceType()));
        realm.setVersion(result.getDeviceVersion());
        return realm;
    }

    /**
     * Each map entry becomes one FaceGroupRealm, key as id and value as name, in the map's
     * iteration order.
     */
    private RealmList<FaceGroupRealm> conversionToFaceGroupRealmFromBean(Map<String, String> groupList) {
        RealmList<FaceGroupRealm> realmList = new RealmList<>();
        for (Map.Entry<String, String> map : groupList.entrySet()) {
            String id = map.getKey();
            String name = map.getValue();
            FaceGroupRealm faceGroup = new FaceGroupRealm();
            // Integer.valueOf parses the string key, so key "12" gives id 12. A key that is not a
            // decimal integer throws NumberFormatException, and the conversion stops there.
            faceGroup.setId(Integer.valueOf(id));
            faceGroup.setName(name);
            realmList.add(faceGroup);
        }
        return realmList;
    }

    /**
     * The list overload used for beans. The ids are already ints, so no parsing is needed, and the
     * list order is kept.
     */
    private RealmList<FaceGroupRealm> conversionToFaceGroupRealmFromBean(List<GeoDeviceBean.FaceGroupBean> groupList) {
        RealmList<FaceGroupRealm> realmList = new RealmList<>();
        for (GeoDeviceBean.FaceGroupBean group : groupList) {
            int id = group.getId();
            String name = group.getName();
            FaceGroupRealm faceGroup = new FaceGroupRealm();
            faceGroup.setId(id);
            faceGroup.setName(name);
            realmList.add(faceGroup);
        }
        return realmList;
    }

}
