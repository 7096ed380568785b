/*
 * Builds the JSON for the clear_all_event command. command is its only field, so the factory
 * returns {"command":"clear_all_event"}.
 */
package tw.com.quarotor.gvfaceapi.request;

public class ClearAllEventRequestParameter extends BaseRequestParameter {
    private final String command;

    public ClearAllEventRequestParameter() {
        command = "clear_all_event";
    }

    public static String createClearAllEventRequestData() {
        ClearAllEventRequestParameter parameter = new ClearAllEventRequestParameter();
        return BaseRequestParameter.getJsonString(parameter);
    }
}
