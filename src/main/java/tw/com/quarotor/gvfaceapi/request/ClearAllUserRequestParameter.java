/*
 * Builds the JSON for the clear_all_user command. Its only field is command, so the output is
 * {"command":"clear_all_user"}.
 */
package tw.com.quarotor.gvfaceapi.request;

public class ClearAllUserRequestParameter extends BaseRequestParameter {

    private final String command;

    public ClearAllUserRequestParameter() {
        command = "clear_all_user";
    }

    public static String createClearAllUserRequestData() {
        ClearAllUserRequestParameter parameter = new ClearAllUserRequestParameter();
        return BaseRequestParameter.getJsonString(parameter);
    }
}
