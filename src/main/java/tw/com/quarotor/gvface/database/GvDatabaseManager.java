/*
 * Serves as a singleton data-access layer over the Realm database returned by
 * GvRealmConfiguration.getGvFaceInstance(), holding devices, their notifications and local
 * persons. Each data method opens its own Realm instance and reads or writes, mostly inside
 * executeTransaction. It converts between Realm models and bean types through GvDatabaseConversion
 * before it closes the instance, so managed objects are not returned to callers. A device owns a
 * DeviceInfoRealm with its face groups and a list of notifications, and a local person owns photos
 * and links to devices. setAllNotificationDataIsRead differs: it writes asynchronously and closes
 * its instance only in the success callback.
 */
package tw.com.quarotor.gvface.database;

import android.util.Log;

import androidx.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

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

public class GvDatabaseManager {
    private final static String TAG = GvDatabaseManager.class.getSimpleName();
    /**
     * Marked volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile GvDatabaseManager sInstance = null;

    private GvDatabaseManager(){

    }

    public static GvDatabaseManager getInstance() {
        if (sInstance == null) {
            synchronized (GvDatabaseManager.class) {
                // This second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (sInstance == null)
                    sInstance = new GvDatabaseManager();
            }
        }
        return sInstance;
    }

    /**
     * Returns every stored device, newest createdTime first, or an empty list when none exist.
     */
    public List<GeoDeviceBean> getGeoDeviceDataLists(){
        List<GeoDeviceBean> resultList = new ArrayList<>();
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();

        RealmResults<GeoDeviceRealm> realmResultLists = mRealm.where(GeoDeviceRealm.class)
                .findAll()
                .sort("createdTime", Sort.DESCENDING);
        // On an empty result the conversion is skipped and the fresh empty ArrayList is returned.
        if (!realmResultLists.isEmpty()){
            resultList = GvDatabaseConversion.getInstance().conversionToGeoDeviceBeanFromRealmResults(realmResultLists);
        }

        Log.e(TAG, "Realm Device size: " + realmResultLists.size() + " realm to string: " + mRealm.toString());
        // Conversion has already run, so the returned beans do not depend on this instance staying
        // open.
        mRealm.close();
        return resultList;
    }

    /**
     * Returns the first device whose id matches, or null; the instance is closed on both paths.
     */
    public GeoDeviceBean getGeoDeviceDataById(String id) {
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        GeoDeviceRealm geoDeviceRealm = mRealm.where(GeoDeviceRealm.class)
                .equalTo("id", id)
                .findFirst();

        if (geoDeviceRealm != null) {
            GeoDeviceBean bean = GvDatabaseConversion.getInstance().conversionToGeoDeviceBeanFromRealm(geoDeviceRealm);
            mRealm.close();
            return bean;
        }
        mRealm.close();
        return null;
    }

    public GeoDeviceBean getGeoDeviceDataByUuid(String uuid) {
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        // The query walks the geoDeviceInfo link, matching on the nested device info's deviceUUID
        // rather than the device id.
        GeoDeviceRealm geoDeviceRealm = mRealm.where(GeoDeviceRealm.class)
                .equalTo("geoDeviceInfo.deviceUUID", uuid)
                .findFirst();

        if (geoDeviceRealm != null) {
            GeoDeviceBean bean = GvDatabaseConversion.getInstance().conversionToGeoDeviceBeanFromRealm(geoDeviceRealm);
            mRealm.close();
            return bean;
        }
        mRealm.close();
        return null;
    }

    /**
     * Inserts a new device together with its device info built from the server result, and rejects
     * an id that is already stored.
     */
    public void saveGeoDevice(@NonNull GetDeviceInfoResult gtDeviceInfoResult, @NonNull GeoDeviceBean bean){
        Log.d(TAG, "UUID: " + bean.getId());

        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GeoDeviceRealm geoDeviceRealm = realm.where(GeoDeviceRealm.class)
                        .equalTo("id", bean.getId())
                        .findFirst();

                if (geoDeviceRealm == null){
                    DeviceInfoRealm deviceInfoRealm = GvDatabaseConversion.getInstance().conversionToDeviceInfoRealmFromBean(gtDeviceInfoResult, true) ;
                    GeoDeviceRealm deviceListRealm = GvDatabaseConversion.getInstance().conversionToGeoDeviceRealmFromBean(bean);
                    // The device info is linked before insert so that one insert call writes both
                    // objects.
                    deviceListRealm.setGeoDeviceInfo(deviceInfoRealm);
                    realm.insert(deviceListRealm);
                }
                else {
                    // Throwing inside the transaction cancels it, so nothing is written and the
                    // exception reaches the caller.
                    throw new RuntimeException("這裡是執行新增 device的 function, 理論上應該不會發生已經存在Db");
                }
            }
        });
        mRealm.close();
    }

    /**
     * Refreshes an existing device's info from a new server result: it replaces all face groups
     * and overwrites the name, type, version, dbType and update time.
     */
    public void updateGeoDevice(@NonNull GetDeviceInfoResult gtDeviceInfoResult, @NonNull GeoDeviceBean bean){
        Log.d(TAG, "UUID: " + bean.getId());

        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GeoDeviceRealm deviceListRealm = realm.where(GeoDeviceRealm.class)
                        .equalTo("id", bean.getId())
                        .findFirst();

                if (deviceListRealm != null){
                    RealmList<FaceGroupRealm> groupRealmList = deviceListRealm.getGeoDeviceInfo().getFaceGroups();
                    // Deleting from the Realm rather than just clearing the list removes the old
                    // group objects themselves, since Realm does not cascade deletes. The list is
                    // left empty for the rebuild below.
                    groupRealmList.deleteAllFromRealm();

                    if (gtDeviceInfoResult.getGroupList() != null) {
                        for (Map.Entry<String, String> entry : gtDeviceInfoResult.getGroupList().entrySet()){
                            String groupId = entry.getKey();
                            String groupName = entry.getValue();
                            FaceGroupRealm groupRealm = new FaceGroupRealm();
                            // The map key must be numeric text; for example "3" becomes id 3. A
                            // non-numeric key throws NumberFormatException and cancels the whole
                            // transaction.
                            groupRealm.setId(Integer.valueOf(groupId));
                            groupRealm.setName(groupName);
                            // Adding an unmanaged object to this managed list copies it into the
                            // Realm.
                            groupRealmList.add(groupRealm);
                        }
                    }

                    deviceListRealm.getGeoDeviceInfo().setDeviceName(gtDeviceInfoResult.getDeviceName());
                    deviceListRealm.getGeoDeviceInfo().setType(DeviceInfoRealm.convertServerTypeFromString(gtDeviceInfoResult.getDeviceType()));
                    deviceListRealm.getGeoDeviceInfo().setVersion(gtDeviceInfoResult.getDeviceVersion());
                    deviceListRealm.getGeoDeviceInfo().setDbType(gtDeviceInfoResult.getDbType());
                    // The time is stored as epoch milliseconds.
                    deviceListRealm.getGeoDeviceInfo().setLastUpdateTime(Calendar.getInstance().getTimeInMillis());
                }
                else {
                    // An unknown id is rejected with an exception, which cancels the transaction.
                    throw new RuntimeException("這裡是執行新增 device的 function, 理論上應該不會發生不存在Db");
                }

            }
        });
        mRealm.close();
    }

    /**
     * Deletes every device with the bean's id along with its face groups, notifications and device
     * info.
     */
    public void delGeoDevice(GeoDeviceBean bean){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The device count is read only for the before and after log lines. The call opens
                // and closes its own Realm reference on this thread.
                List<GeoDeviceBean> beanList = getGeoDeviceDataLists();
                Log.e(TAG, "Before Device size: " + beanList.size());

                RealmResults<GeoDeviceRealm> deviceListRealm = realm.where(GeoDeviceRealm.class)
                        .equalTo("id", bean.getId()).findAll();

                for (GeoDeviceRealm geoDeviceRealm : deviceListRealm) {
                    DeviceInfoRealm deviceInfoRealm = geoDeviceRealm.getGeoDeviceInfo();
                    RealmList<FaceGroupRealm> groupRealmList = deviceInfoRealm.getFaceGroups();
                    RealmList<NotificationRealm> notificationRealmList = geoDeviceRealm.getNotifications();
                    // The child objects are deleted by hand because Realm does not cascade.
                    // Skipping these lines would leave orphaned groups, notifications and device
                    // info in the file.
                    groupRealmList.deleteAllFromRealm();
                    notificationRealmList.deleteAllFromRealm();
                    deviceInfoRealm.deleteFromRealm();
                }
                // The devices are deleted last, after their links have been used to reach the
                // children.
                deviceListRealm.deleteAllFromRealm();
                beanList = getGeoDeviceDataLists();
                Log.e(TAG, "After Device size: " + beanList.size());
            }
        });
        mRealm.close();
    }

    /**
     * Overwrites only the connection fields (account, ip, password, port) and the update time of
     * each device with the bean's id; other fields are untouched.
     */
    public void modifyGeoDevice(GeoDeviceBean bean){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<GeoDeviceRealm> deviceListRealm = realm.where(GeoDeviceRealm.class)
                        .equalTo("id", bean.getId()).findAll();

                for (GeoDeviceRealm realmModify : deviceListRealm){
                    realmModify.setAccount(bean.getAccount());
                    realmModify.setIp(bean.getIp());
                    realmModify.setPassword(bean.getPassword());
                    realmModify.setPort(bean.getPort());
                    realmModify.setLastUpdateTime(Calendar.getInstance().getTimeInMillis());
                }
            }
        });
        mRealm.close();
    }

    public List<NotificationBean> queryNotificationList(){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        // A one-element array is used because the anonymous transaction class can only capture
        // effectively final variables. It starts as an empty list.
        final List<NotificationBean>[] resultList = new List[]{new ArrayList<>()};

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<NotificationRealm> orderedRealmCollection = realm.where(NotificationRealm.class)
                        .findAll()
                        .sort("createdTime", Sort.DESCENDING);

                // The query results are copied into a standalone RealmList because the conversion
                // method takes a RealmList.
                RealmList<NotificationRealm> realmCollection = new RealmList<>();
                realmCollection.addAll(orderedRealmCollection);
                resultList[0] = GvDatabaseConversion.getInstance().conversionToNotificationBeanListFromRealmLists(realmCollection);
            }
        });
        mRealm.close();
        return resultList[0];
    }

    /**
     * Returns one device's notifications in the stored list order, which is append order from
     * addAndCheckNotificationData, not sorted.
     */
    public List<NotificationBean> queryNotificationList(GeoDeviceBean bean){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        final List<NotificationBean>[] resultList = new List[]{new ArrayList<>()};

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GeoDeviceRealm geoDeviceRealm = realm.where(GeoDeviceRealm.class)
                        .equalTo("id", bean.getId())
                        .findFirst();

                resultList[0] = GvDatabaseConversion.getInstance().conversionToNotificationBeanListFromRealmLists(geoDeviceRealm.getNotifications());
            }
        });
        mRealm.close();
        return resultList[0];
    }

    /**
     * Finds the first notification with the given eventUUID and returns its converted bean. The
     * lookup result is passed to conversion even when no match is found.
     */
    public NotificationBean queryNotificationInfo(String eventUUID){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        final NotificationBean[] result = new NotificationBean[1];

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                NotificationRealm realmResult = realm.where(NotificationRealm.class)
                        .equalTo("eventUUID", eventUUID)
                        .findFirst();
                result[0] = GvDatabaseConversion.getInstance().conversionToNotificationBeanFromRealm(realmResult);
            }
        });

        mRealm.close();
        return result[0];
    }

    /**
     * Works the same as the bean overload, but takes the device id directly.
     */
    public List<NotificationBean> queryNotificationList(String deviceID){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        final List<NotificationBean>[] resultList = new List[]{new ArrayList<>()};

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GeoDeviceRealm geoDeviceRealm = realm.where(GeoDeviceRealm.class)
                        .equalTo("id", deviceID)
                        .findFirst();

                resultList[0] = GvDatabaseConversion.getInstance().conversionToNotificationBeanListFromRealmLists(geoDeviceRealm.getNotifications());
            }
        });
        mRealm.close();
        return resultList[0];
    }

    /**
     * Attaches an incoming notification to the device whose deviceUUID equals the bean's FR server
     * UUID. It returns false and stores nothing when no such device exists.
     */
    public boolean addAndCheckNotificationData(NotificationBean bean){
        final boolean[] isSaveDatabase = {true};
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GeoDeviceRealm geoDeviceRealm =  realm.where(GeoDeviceRealm.class)
                        .equalTo("geoDeviceInfo.deviceUUID", bean.getFrServerUUID()).findFirst();
                if (geoDeviceRealm != null){
                    // copyToRealm makes a managed copy first so the managed notifications list
                    // receives a managed object.
                    NotificationRealm notificationRealm = realm.copyToRealm(GvDatabaseConversion.getInstance().conversionToNotificationRealmFromBean(bean));
                    geoDeviceRealm.getNotifications().add(notificationRealm);
                }
                else {
                    Log.e(TAG, "收到Notification msg，並沒有找到此對應的Device UUID，忽略之");
                    isSaveDatabase[0] = false;
                }
            }
        });
        mRealm.close();

        return isSaveDatabase[0];
    }

    /**
     * Overwrites only notifications that already exist, matched by eventUUID; a bean with no
     * stored match is skipped, never inserted.
     */
    public void updateNotificationData(List<NotificationBean> newDatas){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (NotificationBean bean : newDatas){
                    NotificationRealm oldRealm =  realm.where(NotificationRealm.class)
                            .equalTo("eventUUID", bean.getEventUUID())
                            .findFirst();

                    if (oldRealm != null){
                        realm.insertOrUpdate(GvDatabaseConversion.getInstance().conversionToNotificationRealmFromBean(bean));
                    }
                }
            }
        });

        mRealm.close();
    }

    /**
     * Marks every unread notification as read and stamps its update time. It returns immediately
     * while the write runs on a background thread.
     */
    public void setAllNotificationDataIsRead(){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();

        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<NotificationRealm> results = realm.where(NotificationRealm.class)
                        .equalTo("isRead", false)
                        .findAll();

                for (NotificationRealm realmModify : results){
                    realmModify.setRead(true);
                    realmModify.setLastUpdateTime(Calendar.getInstance().getTimeInMillis());
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The instance is closed only here, after a successful commit.
                mRealm.close();
            }
        });
    }

    /**
     * Keeps at most maxSize notifications by deleting the oldest by createdTime. For example, 105
     * stored with maxSize 100 removes the five oldest, and maxSize 0 removes all.
     */
    public void recycleDelNotificationData(int maxSize){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<NotificationRealm> results = realm.where(NotificationRealm.class)
                        .sort("createdTime", Sort.ASCENDING)
                        .findAll();

                // The loop relies on the live results shrinking with each deletion; index 0 is
                // always the oldest remaining item.
                while (results.size() > maxSize){
                    Log.d(TAG, "delete Notification data, title is " + results.get(0).getTitle());
                    results.deleteFromRealm(0);
                }
            }
        });

        mRealm.close();
    }

    /**
     * Links the device with id geoDeviceRealmKey to each local person whose id is in
     * localPersonKey. Ids with no stored person are ignored.
     */
    public void updateGeoDeviceInLocalPersonRealm(String[] localPersonKey, String geoDeviceRealmKey){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GeoDeviceRealm geoDeviceRealm = realm.where(GeoDeviceRealm.class)
                        .equalTo("id", geoDeviceRealmKey)
                        .findFirst();

                RealmResults<LocalPersonRealm> results = realm.where(LocalPersonRealm.class)
                        .in("id", localPersonKey)
                        .findAll();

                // 如果是空的直接新增 GeoDeviceRealm
                // 如果不是空的, GeoDevices list 中要有 == geoDeviceRealmKey 的item, 不為的話, 新增 GeoDeviceRealm
                results = results.where()
                        .isEmpty("geoDevices")
                        .or()
                        .not().equalTo("geoDevices.id", geoDeviceRealmKey)
                        .findAll();

                // Persons already linked to the device were filtered out above, so repeated calls
                // do not add duplicate links.
                for (LocalPersonRealm realmModify : results){
                    realmModify.getGeoDevices().add(geoDeviceRealm);
                }
            }
        });
        mRealm.close();
    }

    /**
     * Inserts the person when the id is new. Otherwise it replaces the stored photos and
     * overwrites the group, name, notes and Wiegand fields.
     */
    public void addOrUpdateLocalPersonData(LocalPersonBean bean){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LocalPersonRealm localPersonRealm = realm.where(LocalPersonRealm.class)
                        .equalTo("id", bean.getId())
                        .findFirst();

                if (localPersonRealm == null) {
                    LocalPersonRealm personRealm = GvDatabaseConversion.getInstance().conversionToLocalPersonRealmFromBean(bean);
                    realm.insertOrUpdate(personRealm);
                }
                else {
                    RealmList<PhotoRealm> photoRealmList = localPersonRealm.getPhotos();
                    // Old photo objects are deleted from the Realm, not only unlinked, before the
                    // new set is added.
                    photoRealmList.deleteAllFromRealm();

                    // An empty photo list leaves the person with no photos. The update branch
                    // never touches the geoDevices links, so device associations survive an edit.
                    if (bean.getPhotos().size() > 0){
                        PhotoRealm photoRealm;
                        for (PhotoBean photoBean : bean.getPhotos()){
                            photoRealm = GvDatabaseConversion.getInstance().conversionToPhotoRealmFromBean(photoBean);
                            photoRealmList.add(photoRealm);
                        }
                    }
                    localPersonRealm.setGroupId(bean.getGroupId());
                    localPersonRealm.setName(bean.getName());
                    localPersonRealm.setNote1(bean.getNote1());
                    localPersonRealm.setNote2(bean.getNote2());
                    localPersonRealm.setWiegandNo(bean.getWiegandNo());
                    localPersonRealm.setWiegandType(bean.getWiegandType());
                }
            }
        });
        mRealm.close();
    }

    /**
     * Returns true when a person with the id was deleted, and false when none matched.
     */
    public boolean deleteLocalPerson(String id){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        final boolean[] result = new boolean[1];

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LocalPersonRealm deleteRealm = realm.where(LocalPersonRealm.class)
                        .equalTo("id", id)
                        .findFirst();
                if (deleteRealm == null){
                    result[0] = false;
                }
                else {
                    deleteRealm.deleteFromRealm();
                    result[0] = true;
                }
            }
        });
        mRealm.close();
        return result[0];
    }

    /**
     * Returns all local persons, newest createdTime first, or an empty list when none exist.
     */
    public List<LocalPersonBean> getLocalPersonList(){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        final List<LocalPersonBean>[] resultList = new List[]{new ArrayList<>()};

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<LocalPersonRealm> localPersonRealmResults = realm.where(LocalPersonRealm.class)
                        .sort("createdTime", Sort.DESCENDING)
                        .findAll();

                if (!localPersonRealmResults.isEmpty()){
                    // copyFromRealm detaches the objects before conversion, so the conversion
                    // works on standalone copies.
                    List<LocalPersonRealm> list = realm.copyFromRealm(localPersonRealmResults);
                    resultList[0] = GvDatabaseConversion.getInstance().conversionToLocalPersonBeanFromRealmLists(list);
                }
            }
        });
        mRealm.close();
        return resultList[0];
    }

    /**
     * Returns the converted person, or null when no person has this id.
     */
    public LocalPersonBean getLocalPerson(String id){
        final Realm mRealm = GvRealmConfiguration.getGvFaceInstance();
        final LocalPersonBean[] result = new LocalPersonBean[1];

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LocalPersonRealm localPersonRealm = realm.where(LocalPersonRealm.class)
                        .equalTo("id", id)
                        .findFirst();

                if (localPersonRealm != null){
                    result[0] = GvDatabaseConversion.getInstance().conversionToLocalPersonFromRealm(localPersonRealm);
                }
            }
        });

        mRealm.close();
        return result[0];
    }
}
