/*
 * Holds one stored device: its address, port, login, https flag, times, the device-reported info
 * in DeviceInfoBean and the last sync status, behind plain getters and setters. equals and
 * hashCode both read only id, so the ip, login and info play no part in comparisons, lookups in
 * lists or hash keys. DeviceInfoBean carries the reported name, UUID, face groups, type, version
 * and DB_TYPE. FaceGroupBean is one id and name pair, and all three classes implement
 * Serializable.
 */
package tw.com.quarotor.gvface.beans;

import java.io.Serializable;
import java.util.List;

import tw.com.quarotor.gvface.common.Constants;

/**
 * A stored device as the screens use it, with its reported info and the result of the last sync.
 * Two beans are equal when their ids are, so a list of a person's devices can be searched with a
 * bean read separately.
 */
public class GeoDeviceBean implements Serializable {
    private String id;
    private String ip;
    private int port;
    private String account;
    private String password;
    private boolean httpsEnable;
    private long createdTime;
    private long lastUpdateTime;
    private DeviceInfoBean deviceInfoBean;
    private Constants.SYNC_TYPE syncStatus;
    /** Marks the synthetic "all devices" row of the notification device list. */
    private boolean allDeviceData;
    private boolean newTag;

    /**
     * Every field starts at its default (null, 0 or false) and is filled through the setters.
     */
    public GeoDeviceBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setHttpsEnable(boolean httpsEnable) {
        this.httpsEnable = httpsEnable;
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

    public DeviceInfoBean getDeviceInfoBean() {
        return deviceInfoBean;
    }

    public void setDeviceInfoBean(DeviceInfoBean deviceInfoBean) {
        this.deviceInfoBean = deviceInfoBean;
    }

    public Constants.SYNC_TYPE getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Constants.SYNC_TYPE syncStatus) {
        this.syncStatus = syncStatus;
    }

    public boolean isAllDeviceData() {
        return allDeviceData;
    }

    public void setAllDeviceData(boolean allDeviceData) {
        this.allDeviceData = allDeviceData;
    }

    public boolean isNewTag() {
        return newTag;
    }

    public void setNewTag(boolean newTag) {
        this.newTag = newTag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeoDeviceBean)) {
            return false;
        }
        // A bean with a null id equals only itself, through the identity check above. It never
        // equals another bean, even one whose id is also null.
        return id != null && id.equals(((GeoDeviceBean) o).id);
    }

    @Override
    public int hashCode() {
        // This is consistent with equals, since equal ids give equal hashes. Every null-id bean
        // hashes to 0, yet such beans still don't equal each other.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * What the device reported in get_device_info.
     */
    public static class DeviceInfoBean implements Serializable {
        private long createdTime;
        private long lastUpdateTime;
        private String deviceName;
        private String deviceUUID;
        /**
         * The value is null until set, and the setter keeps the caller's list object itself.
         */
        private List<FaceGroupBean> faceGroups;
        private int type;
        private String version;
        /**
         * The value is null until set. DB_TYPE.getEnum maps a numeric code to one of the
         * constants.
         */
        private DB_TYPE dbTypeEnum;

        public DeviceInfoBean() {
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public void setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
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

        public List<FaceGroupBean> getFaceGroups() {
            return faceGroups;
        }

        public void setFaceGroups(List<FaceGroupBean> faceGroups) {
            this.faceGroups = faceGroups;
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

        public DB_TYPE getDbTypeEnum() {
            return dbTypeEnum;
        }

        public void setDbTypeEnum(DB_TYPE dbTypeEnum) {
            this.dbTypeEnum = dbTypeEnum;
        }

        /**
         * The device's role in a group of devices, by the db type code it reports. Only a master
         * or a standalone device can be opened; a slave's data lives on its master.
         */
        public enum DB_TYPE {

            STANDALONE(0),

            MASTER(1),

            SLAVE(2);

            /**
             * This is the numeric code that getEnum matches against.
             */
            private final int value;

            DB_TYPE(final int newValue) {
                value = newValue;
            }

            public int getValue() {
                return value;
            }

            /**
             * Returns null for a code with no constant.
             */
            public static DB_TYPE getEnum(int i) {
                // getEnum scans the three constants in order. For example, 1 returns MASTER, and a
                // code such as 5 matches none, so the method returns null and callers have to
                // handle that.
                for (DB_TYPE dbType : DB_TYPE.values()) {
                    if (i == dbType.getValue()) {
                        return dbType;
                    }
                }
                return null;
            }
        }
    }

    /**
     * One face group of the device.
     */
    public static class FaceGroupBean implements Serializable {
        private int id;
        private String name;

        public FaceGroupBean() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
