/*
 * Result carrying the device's timestamp and raw time-zone value, both mapped by their field names
 * alongside the inherited code and status, and each zero until set or parsed.
 */
package tw.com.quarotor.gvfaceapi.response;

public class DeviceTimestampAndTimeZoneResult extends BaseResult {
    private long timestamp;
    private int timezone_raw;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimezone_raw() {
        return timezone_raw;
    }

    public void setTimezone_raw(int timezone_raw) {
        this.timezone_raw = timezone_raw;
    }
}
