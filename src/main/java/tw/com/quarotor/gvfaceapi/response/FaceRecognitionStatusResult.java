/*
 * Face-recognition status result with an enable flag, a license key string and an SD-card
 * availability flag, each mapped under its own field name. Both booleans start false and the key
 * starts null until they are set or parsed.
 */
package tw.com.quarotor.gvfaceapi.response;

public class FaceRecognitionStatusResult extends BaseResult {
    private boolean enable;
    private String licensekey;
    private boolean sdcard_available;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getLicensekey() {
        return licensekey;
    }

    public void setLicensekey(String licensekey) {
        this.licensekey = licensekey;
    }

    public boolean isSdcard_available() {
        return sdcard_available;
    }

    public void setSdcard_available(boolean sdcard_available) {
        this.sdcard_available = sdcard_available;
    }
}
