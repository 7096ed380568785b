/*
 * Builds the JSON for the remove_user_batch command, with users as an array of removal requests.
 */
package tw.com.quarotor.gvfaceapi.request;

import java.util.List;

public class RemoveUserFaceBatchRequestParameter extends BaseRequestParameter {
    private final String command;
    private List<RemoveUserFaceRequestParameter> users;

    /**
     * Each element keeps its own command field, so every array entry carries
     * "command":"remove_user" as well as its UUID.
     */
    public RemoveUserFaceBatchRequestParameter(List<RemoveUserFaceRequestParameter> users) {
        this.command = "remove_user_batch";
        this.users = users;
    }

    public static String createRemoveUserFaceBatchRequestData(List<RemoveUserFaceRequestParameter> users) {
        RemoveUserFaceBatchRequestParameter parameter = new RemoveUserFaceBatchRequestParameter(users);
        return BaseRequestParameter.getJsonString(parameter);
    }
}
