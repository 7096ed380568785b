package tw.com.quarotor.gvfaceapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Reply to "get_device_info", the call that stands for a login. device_id is the device's own
 * UUID (the server_uuid of its pushes). device_type is the server type as text, e.g. "FR Server".
 * db_type is the device's database role: 0 standalone, 1 master, 2 slave. group_list maps each
 * group id (decimal text) to its name, as in GroupListResult.
 */
public class GetDeviceInfoResult extends BaseResult {
    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("device_name")
    @Expose
    private String deviceName;
    @SerializedName("device_type")
    @Expose
    private String deviceType;
    @SerializedName("device_version")
    @Expose
    private String deviceVersion;
    @SerializedName("group_list")
    @Expose
    private Map<String, String> groupList;
    @SerializedName("db_type")
    @Expose
    private int dbType;

    public GetDeviceInfoResult() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public Map<String, String> getGroupList() {
        return groupList;
    }

    public int getDbType() {
        return dbType;
    }
}
