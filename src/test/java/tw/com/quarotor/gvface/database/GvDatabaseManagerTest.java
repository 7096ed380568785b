/*
 * Exercises GvDatabaseManager on a Realm store that the @Before step empties, so each test starts
 * with no rows. The helpers build device, notification and person beans, and build
 * GetDeviceInfoResult objects from JSON. count() opens its own Realm to count every row of one
 * model class, which finds rows the manager's queries would not show, such as orphaned groups or
 * photos. The tests cover group replacement on sync, a failed sync that leaves the device
 * unchanged, notification filtering and trimming, and a person's photos and device links.
 */
package tw.com.quarotor.gvface.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.quarotor.gvface.beans.GeoDeviceBean;
import tw.com.quarotor.gvface.beans.LocalPersonBean;
import tw.com.quarotor.gvface.beans.NotificationBean;
import tw.com.quarotor.gvface.beans.PhotoBean;
import tw.com.quarotor.gvface.database.model.DeviceInfoRealm;
import tw.com.quarotor.gvface.database.model.FaceGroupRealm;
import tw.com.quarotor.gvface.database.model.NotificationRealm;
import tw.com.quarotor.gvface.database.model.PhotoRealm;
import tw.com.quarotor.gvfaceapi.response.GetDeviceInfoResult;

/** The database calls the screens make, through GvDatabaseManager as they make them. */
@RunWith(RobolectricTestRunner.class)
public class GvDatabaseManagerTest {
    /**
     * One manager instance serves every test, so the tests stay apart only because emptyDatabase
     * runs before each one.
     */
    private final GvDatabaseManager db = GvDatabaseManager.getInstance();

    @Before
    public void emptyDatabase() {
        // Runs before every test, so rows saved by an earlier test cannot change the counts or the
        // list order here.
        GvRealmConfiguration.deleteFRServerDeviceInfoRealm();
    }

    @Test
    public void aSyncReplacesTheGroupsAndADeletedDeviceTakesItsDataAlong() {
        GeoDeviceBean bean = device("dev-1");
        db.saveGeoDevice(deviceInfo("uuid-1", "{\"0\":\"Staff\",\"1\":\"Visitor\"}", 1), bean);
        // The second sync sends one group, so the two earlier groups must be replaced, not merged.
        // The FaceGroupRealm count below also proves the old rows are removed from the table.
        db.updateGeoDevice(deviceInfo("uuid-1", "{\"5\":\"VIP\"}", 1), bean);
        assertEquals("VIP", db.getGeoDeviceDataById("dev-1").getDeviceInfoBean().getFaceGroups().get(0).getName());
        assertEquals(1, count(FaceGroupRealm.class));

        // The notification carries the device's uuid, so the add is accepted and the delete below
        // has a linked notification to remove.
        assertTrue(db.addAndCheckNotificationData(notification("ev-1", "uuid-1", 100)));
        db.delGeoDevice(bean);
        // Adding the three tables together checks that deleting the device leaves no info, group
        // or notification row behind.
        assertEquals(0, count(DeviceInfoRealm.class) + count(FaceGroupRealm.class) + count(NotificationRealm.class));
    }

    @Test
    public void aSyncWithABadGroupKeyLeavesTheDeviceAsItWas() {
        GeoDeviceBean bean = device("dev-1");
        db.saveGeoDevice(deviceInfo("uuid-1", "{\"0\":\"Staff\"}", 1), bean);
        try {
            // The group key is parsed as a number, so the key x throws NumberFormatException. If
            // the call returned normally, fail() would end the test.
            db.updateGeoDevice(deviceInfo("uuid-1", "{\"x\":\"VIP\"}", 2), bean);
            fail();
        } catch (NumberFormatException expected) {
        }
        // After the failed sync, the stored list still holds only the group from the first save.
        GeoDeviceBean.DeviceInfoBean info = db.getGeoDeviceDataById("dev-1").getDeviceInfoBean();
        assertEquals("Staff", info.getFaceGroups().get(0).getName());
        assertEquals(1, info.getFaceGroups().size());
    }

    @Test
    public void notificationsOfKnownDevicesAreKeptNewestFirstUpToTheLimit() {
        GeoDeviceBean bean = device("dev-1");
        // A null group list leaves group_list out of the JSON, which gives a device with no
        // groups.
        db.saveGeoDevice(deviceInfo("uuid-1", null, 0), bean);
        // A server uuid that matches no stored device makes the add return false. The kept list
        // below shows that this notification was not stored, even though it is the newest.
        assertFalse(db.addAndCheckNotificationData(notification("ev-x", "uuid-unknown", 500)));
        db.addAndCheckNotificationData(notification("ev-a", "uuid-1", 300));
        db.addAndCheckNotificationData(notification("ev-b", "uuid-1", 100));
        db.addAndCheckNotificationData(notification("ev-c", "uuid-1", 200));

        // Keeps the two newest by createdTime. Of 300, 100 and 200, the entry at 100 (ev-b) is
        // removed.
        db.recycleDelNotificationData(2);

        List<String> kept = new ArrayList<>();
        for (NotificationBean n : db.queryNotificationList()) {
            kept.add(n.getEventUUID());
        }
        // The list is newest first: ev-a at 300 comes before ev-c at 200.
        assertEquals(Arrays.asList("ev-a", "ev-c"), kept);
        // The per-device query returns the same two rows, since every kept notification belongs to
        // this device.
        assertEquals(2, db.queryNotificationList(bean).size());
    }

    @Test
    public void anUpdateReplacesThePhotosAndAPersonIsLinkedToADeviceOnce() {
        db.addOrUpdateLocalPersonData(person("p1", "Ann", 100, "a1", "a2"));
        // The second add for the same id replaces the two photos with one. The PhotoRealm count
        // shows that the old photo rows are deleted, not just unlinked.
        db.addOrUpdateLocalPersonData(person("p1", "Anna", 300, "a3"));
        assertEquals("a3", db.getLocalPerson("p1").getPhotos().get(0).getBase64Str());
        assertEquals(1, count(PhotoRealm.class));

        db.saveGeoDevice(deviceInfo("uuid-1", null, 0), device("dev-1"));
        db.updateGeoDeviceInLocalPersonRealm(new String[]{"p1"}, "dev-1");
        // Linking the same device a second time must not add it twice to the person's device list.
        db.updateGeoDeviceInLocalPersonRealm(new String[]{"p1"}, "dev-1");
        assertEquals(1, db.getLocalPerson("p1").getGeoDevices().size());
    }

    /**
     * Closes the instance after reading the size, so each call opens one Realm and closes it
     * again.
     */
    private static int count(Class<? extends io.realm.RealmModel> type) {
        Realm realm = GvRealmConfiguration.getGvFaceInstance();
        int n = realm.where(type).findAll().size();
        realm.close();
        return n;
    }

    private static GeoDeviceBean device(String id) {
        GeoDeviceBean bean = new GeoDeviceBean();
        bean.setId(id);
        bean.setIp("127.0.0.1");
        bean.setPort(8080);
        bean.setAccount("admin");
        bean.setPassword("secret");
        return bean;
    }

    private static GetDeviceInfoResult deviceInfo(String uuid, String groups, int dbType) {
        // Builds the device result through Gson, so fields are set by their JSON names. When
        // groups is given, it is placed as raw JSON under group_list; db_type is written as a
        // number.
        return new Gson().fromJson("{\"device_id\":\"" + uuid + "\",\"device_name\":\"Lobby\",\"device_type\":\"FR Server\","
                + "\"device_version\":\"1.0\",\"db_type\":" + dbType + (groups != null ? ",\"group_list\":" + groups : "") + "}",
                GetDeviceInfoResult.class);
    }

    private static NotificationBean notification(String eventUUID, String serverUUID, long createdTime) {
        NotificationBean bean = new NotificationBean();
        bean.setEventUUID(eventUUID);
        bean.setFrServerUUID(serverUUID);
        bean.setTitle("Face recognised");
        bean.setCreatedTime(createdTime);
        return bean;
    }

    private static LocalPersonBean person(String id, String name, long createdTime, String... photos) {
        LocalPersonBean bean = new LocalPersonBean();
        bean.setId(id);
        bean.setName(name);
        bean.setCreatedTime(createdTime);
        for (String base64 : photos) {
            PhotoBean photo = new PhotoBean();
            photo.setBase64Str(base64);
            bean.getPhotos().add(photo);
        }
        return bean;
    }
}
