/*
 * Builds the JSON for the get_event_filter command. command is the only field, so the factory
 * yields {"command":"get_event_filter"}.
 */
package tw.com.quarotor.gvfaceapi.request;

public class ConnectDeviceRequestParameter extends BaseRequestParameter {

    private final String command;

    public ConnectDeviceRequestParameter() {
        command = "get_event_filter";
    }

    public static String createConnectDeviceRequestData() {
        ConnectDeviceRequestParameter parameter = new ConnectDeviceRequestParameter();
        return BaseRequestParameter.getJsonString(parameter);
    }
}
