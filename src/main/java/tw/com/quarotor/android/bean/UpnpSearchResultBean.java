package tw.com.quarotor.android.bean;

import java.io.Serializable;

/**
 * One device found by MyGeoUtilityLib's LAN search. webPort is text, as the address forms take
 * it; modelID is the numeric model code as text, e.g. "613" or "615".
 */
public class UpnpSearchResultBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String ip;
    private final String webPort;
    private final String modelID;
    private final String hostname;
    private final String mac;

    public UpnpSearchResultBean(String ip, String webPort, String modelID, String hostname, String mac) {
        this.ip = ip;
        this.webPort = webPort;
        this.modelID = modelID;
        this.hostname = hostname;
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public String getWebPort() {
        return webPort;
    }

    public String getModelID() {
        return modelID;
    }

    public String getHostname() {
        return hostname;
    }

    public String getMac() {
        return mac;
    }
}
