/*
 * Builds the JSON for the get_server_type command. With command as its only field, the output is
 * {"command":"get_server_type"}.
 */
package tw.com.quarotor.gvfaceapi.request;

public class DeviceTypeRequestParameter extends BaseRequestParameter {
    private final String command;

    public DeviceTypeRequestParameter() {
        command = "get_server_type";
    }

    public static String createDeviceTypeRequestData() {
        DeviceTypeRequestParameter parameter = new DeviceTypeRequestParameter();
        return BaseRequestParameter.getJsonString(parameter);
    }
}
