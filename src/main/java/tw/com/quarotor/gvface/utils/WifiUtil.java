/*
 * Wraps the platform Wi-Fi and connectivity services to report whether Wi-Fi, mobile data or
 * either one is connected, to read the current SSID, IP address, network id and DHCP gateway, and
 * to check dotted IPv4 text. getInstance hands out one shared object built from the application
 * context. The constructor caches a WifiManager, a ConnectivityManager and a first WifiInfo
 * snapshot. The getters that read connection details refresh that snapshot first, so each result
 * reflects the link at call time. Integer addresses are unpacked low byte first into dotted text.
 */
package tw.com.quarotor.gvface.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.regex.Pattern;

import tw.com.quarotor.gvface.application.MainApplication;

public class WifiUtil {
    private static final String TAG = WifiUtil.class.getSimpleName();
    private static final Pattern PATTERN = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
    /**
     * API level threshold for removeSSIDQuotes; quotes are stripped only on devices at or above
     * it.
     */
    private static final int BUILD_VERSION_JELLYBEAN = 17; // Jellybean 4.2
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static WifiUtil sInstance = null;
    /**
     * Overwritten by each detail getter, so it holds the snapshot from the most recent of those
     * calls.
     */
    private WifiInfo mWifiInfo = null;
    private WifiManager mWifiManager = null;
    private ConnectivityManager mConnectivityManager = null;

    public WifiUtil(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A static synchronized method already holds the WifiUtil.class lock, so the inner block
     * re-enters that same lock and the instance is built at most once.
     */
    public static synchronized WifiUtil getInstance() {
        if (sInstance == null) {
            synchronized (WifiUtil.class) {
                if (sInstance == null) {
                    sInstance = new WifiUtil(MainApplication.getAppContext());
                }
            }
        }
        return sInstance;
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * check device connection WIFI status
     *
     * @return true: success connection
     * false: none or bad connection
     */
    public boolean getIsConnectWIFIStatus() {
        // Returns false instead of throwing when the connectivity service was unavailable at
        // construction.
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A link that is still connecting counts as connected here.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * check device connection mobile 3G/4G Status,not connect wifi
     *
     * @return true: success connection
     * false: none or bad connection
     */
    public boolean getIsConnect3rdGenerationStatus() {
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public boolean getIsConnectInternet() {
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) { // connect network
            // Only Wi-Fi or mobile active networks count, so an active network of any other type
            // returns false even when connected.
            boolean isConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            if (isConnected && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * get connected IP address
     *
     * @return ip address as int
     */
    public int getCurrentIpAddressConnectedInt() {
        // Refreshes the snapshot so the address reflects the current link rather than the one seen
        // at construction.
        mWifiInfo = mWifiManager.getConnectionInfo();
        return mWifiInfo.getIpAddress();
    }

    /**
     * get connected SSID
     *
     * @return ssid
     */
    public String getCurrentSSID() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return removeSSIDQuotes(mWifiInfo.getSSID());
    }

    public int getNetworkId() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return mWifiInfo.getNetworkId();
    }

    /**
     * Removes one pair of enclosing double quotes only when both ends have one and the SDK is at
     * least 17; e.g. "\"Office\"" becomes "Office", while "Office" or "\"Office" comes back
     * unchanged.
     */
    private String removeSSIDQuotes(String ssid) {
        if (Build.VERSION.SDK_INT >= BUILD_VERSION_JELLYBEAN && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getShowGatewayIpAddress() {
        if (mWifiManager != null) {
            // The gateway int uses the same low-byte-first order; e.g. 0x0101A8C0 prints as
            // 192.168.1.1. The & 0xff mask discards sign-extended bits from >>, so a top octet of
            // 128 or more still prints as 0 to 255.
            int ipAddress = mWifiManager.getDhcpInfo().gateway;
            return String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        } else {
            return "Not found SSID";
        }
    }

    public boolean checkWifiEnabled() {
        if (!mWifiManager.isWifiEnabled()) {
            return false;
        }
        return true;
    }

    public String getWifiLocalIpAdress() {
        WifiManager mWifiManager = (WifiManager) MainApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return formatIpAddress(ipAddress);
    }

    private static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xff) + "." +
                ((ipAddress >> 8) & 0xff) + "." +
                ((ipAddress >> 16) & 0xff) + "." +
                (ipAddress >> 24 & 0xff);
    }

    public boolean IPValidate(String ip) {
        // matches() requires the entire string to fit the pattern, so text with a trailing space
        // fails.
        return PATTERN.matcher(ip).matches();
    }

    public String getActionPickWIFINerwork() {
        // The platform intent action string that opens the system Wi-Fi network picker.
        return "android.net.wifi.PICK_WIFI_NETWORK";
    }

}
