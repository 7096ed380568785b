package tw.com.quarotor.gvface.database.model;

import com.ralleria.facegate.database.model.DeviceType;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * What a device reported about itself in get_device_info: its UUID, name, type, version, database
 * role (dbType, the code read by GeoDeviceBean.DeviceInfoBean.DB_TYPE.getEnum) and face groups.
 */
public class DeviceInfoRealm extends RealmObject {
    private String deviceName;
    private String deviceUUID;
    private RealmList<FaceGroupRealm> faceGroups;
    private long createdTime;
    private long lastUpdateTime;
    private int type;
    private String version;
    private int dbType;

    /**
     * The server names its type in text, such as "FR Server"; the type stored is the ordinal of
     * the DeviceType with that name, or of DeviceType.UNKNOWN for any other text.
     */
    public static int convertServerTypeFromString(String serverType) {
        for (DeviceType deviceType : DeviceType.values()) {
            if (deviceType.equalsName(serverType)) {
                return deviceType.ordinal();
            }
        }
        return DeviceType.UNKNOWN.ordinal();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public RealmList<FaceGroupRealm> getFaceGroups() {
        return faceGroups;
    }

    public void setFaceGroups(RealmList<FaceGroupRealm> faceGroups) {
        this.faceGroups = faceGroups;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }
}
