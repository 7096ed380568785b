/*
 * Builds the JSON for the group_list command. Its only field is command, giving
 * {"command":"group_list"}.
 */
package tw.com.quarotor.gvfaceapi.request;

public class GroupListRequestParameter extends BaseRequestParameter {
    private final String command;

    public GroupListRequestParameter() {
        command = "group_list";
    }

    public static String createGroupListRequestData() {
        GroupListRequestParameter parameter = new GroupListRequestParameter();
        return BaseRequestParameter.getJsonString(parameter);
    }
}
