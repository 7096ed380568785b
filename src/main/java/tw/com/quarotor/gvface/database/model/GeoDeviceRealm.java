package tw.com.quarotor.gvface.database.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One stored face-recognition device: how to reach it, the info it reported (geoDeviceInfo) and
 * the push notifications received from it. The id is the app's own key for the device, not the
 * device UUID, which lives in geoDeviceInfo.
 */
public class GeoDeviceRealm extends RealmObject {
    @PrimaryKey
    private String id;
    private String account;
    private String password;
    private String ip;
    private int port;
    private long createdTime;
    private long lastUpdateTime;
    private DeviceInfoRealm geoDeviceInfo;
    private RealmList<NotificationRealm> notifications;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public DeviceInfoRealm getGeoDeviceInfo() {
        return geoDeviceInfo;
    }

    public void setGeoDeviceInfo(DeviceInfoRealm geoDeviceInfo) {
        this.geoDeviceInfo = geoDeviceInfo;
    }

    public RealmList<NotificationRealm> getNotifications() {
        return notifications;
    }
}
