/*
 * Holds the five string values of a device-creation request as a Gson-mapped bean, each written
 * under its capitalised JSON key such as Name or MessageToken.
 */
package tw.com.quarotor.gvfaceapi.request.gvmsg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateDeviceRequestParameter {
    @SerializedName("Name")
    @Expose
    private String name;
    /**
     * Gson takes the key OSVersion from this annotation, not from the field name oSVersion or from
     * the getOSVersion accessor.
     */
    @SerializedName("OSVersion")
    @Expose
    private String oSVersion;
    @SerializedName("AppVersion")
    @Expose
    private String appVersion;
    @SerializedName("CurrentI18n")
    @Expose
    private String currentI18n;
    /**
     * All fields start null, and Gson leaves null fields out of the JSON unless serializeNulls is
     * set.
     */
    @SerializedName("MessageToken")
    @Expose
    private String messageToken;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOSVersion() {
        return oSVersion;
    }

    public void setOSVersion(String oSVersion) {
        this.oSVersion = oSVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCurrentI18n() {
        return currentI18n;
    }

    public void setCurrentI18n(String currentI18n) {
        this.currentI18n = currentI18n;
    }

    public String getMessageToken() {
        return messageToken;
    }

    public void setMessageToken(String messageToken) {
        this.messageToken = messageToken;
    }
}
