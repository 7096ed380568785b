package tw.com.quarotor.gvface.database.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * What a device reported about itself in get_device_info: its UUID, name, type, version, database
 * role (dbType, the code read by GeoDeviceBean.DeviceInfoBean.DB_TYPE.getEnum) and face groups.
 */
public class DeviceInfoRealm extends RealmObject {
    /**
     * Type stored when the server's type text is not a model number.
     */
    public static final int TYPE_UNKNOWN = 0;

    private String deviceName;
    private String deviceUUID;
    private RealmList<FaceGroupRealm> faceGroups;
    private long createdTime;
    private long lastUpdateTime;
    private int type;
    private String version;
    private int dbType;

    /**
     * The server sends its type as the model number in text, as the LAN search reports it (for
     * example "615"); that number is what is stored. Any other text gives TYPE_UNKNOWN.
     */
    public static int convertServerTypeFromString(String serverType) {
        if (serverType == null) {
            return TYPE_UNKNOWN;
        }
        try {
            return Integer.parseInt(serverType.trim());
        } catch (NumberFormatException e) {
            return TYPE_UNKNOWN;
        }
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
