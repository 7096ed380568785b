/*
 * Realm-stored record of one device, keyed by its IP string. It holds a login account and
 * password, an optional name, a timestamp string and a flag that picks HTTP or HTTPS. getUrl joins
 * the scheme, the IP and a fixed CGI path into one URL.
 */
package com.ralleria.facegate.database.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.net.URL;

public class DeviceInfo extends RealmObject {
    /**
     * Holds the exact name of the timeStamp field so that field-name lookups stay in step with it;
     * renaming the field without changing this string breaks them.
     */
    public static final String VALUE_TIMESTAMP = "timeStamp";

    private String account;
    private String password;

    /**
     * As the primary key, no two stored records can share an IP. The no-arg constructor's empty
     * string also counts as a key value.
     */
    @PrimaryKey
    private String deviceIP;

    private String timeStamp;
    private String deviceName;
    private boolean isHTTPS;

    /**
     * timeStamp stays null until a setter runs.
     */
    public DeviceInfo() {
        super();
        this.deviceName = null;
        this.deviceIP = "";
        this.account = "";
        this.password = "";
        this.isHTTPS = false;
    }

    public DeviceInfo(String deviceIP, String account, String password) {
        super();
        this.deviceName = null;
        this.deviceIP = deviceIP;
        this.account = account;
        this.password = password;
        this.isHTTPS = false;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setHttpsEnable(boolean isHTTPS) {
        this.isHTTPS = isHTTPS;
    }

    public boolean isHttps() {
        return this.isHTTPS;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public URL getUrl() {
        URL url = null;

        try {
            if (isHTTPS) {
                url = new URL("https://" + deviceIP + "/cgibin/ApiProxy.cgi");
            } else {
                url = new URL("http://" + deviceIP + "/cgibin/ApiProxy.cgi");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp() {
        // Stores the current time in epoch milliseconds as a decimal string.
        this.timeStamp = System.currentTimeMillis() + "";
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
