/*
 * Builds the JSON for the get_timestamp_and_timezone command. Because command is its sole field,
 * the factory returns {"command":"get_timestamp_and_timezone"}.
 */
package tw.com.quarotor.gvfaceapi.request;

public class DeviceTimestampAndTimeZoneRequestParameter extends BaseRequestParameter {
    private final String command;

    public DeviceTimestampAndTimeZoneRequestParameter() {
        command = "get_timestamp_and_timezone";
    }

    public static String createDeviceTimestampAndTimeZoneRequestData() {
        DeviceTimestampAndTimeZoneRequestParameter parameter = new DeviceTimestampAndTimeZoneRequestParameter();
        return BaseRequestParameter.getJsonString(parameter);
    }
}
