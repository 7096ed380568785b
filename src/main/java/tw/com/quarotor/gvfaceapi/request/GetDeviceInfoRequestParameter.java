/*
 * Builds the JSON for the get_device_info command. command is its only field, so the factory
 * yields {"command":"get_device_info"}.
 */
package tw.com.quarotor.gvfaceapi.request;

public class GetDeviceInfoRequestParameter extends BaseRequestParameter {
    private final String command;

    public GetDeviceInfoRequestParameter() {
        command = "get_device_info";
    }

    public static String createGetDeviceInfoRequestData() {
        GetDeviceInfoRequestParameter getDeviceInfoRequestParameter = new GetDeviceInfoRequestParameter();
        return BaseRequestParameter.getJsonString(getDeviceInfoRequestParameter);
    }
}
