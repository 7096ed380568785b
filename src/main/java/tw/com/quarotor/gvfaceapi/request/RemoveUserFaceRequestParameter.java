/*
 * Builds the JSON for the remove_user command for one user.
 */
package tw.com.quarotor.gvfaceapi.request;

public class RemoveUserFaceRequestParameter extends BaseRequestParameter {
    private final String command;
    private String UUID;

    /**
     * A null uuid drops the UUID key, but command is still present, so getJsonString does not
     * throw.
     */
    public RemoveUserFaceRequestParameter(String uuid) {
        this.command = "remove_user";
        this.UUID = uuid;
    }

    public static String createRemoveUserFaceRequestRequestData(String uuid) {
        RemoveUserFaceRequestParameter parameter = new RemoveUserFaceRequestParameter(uuid);
        return BaseRequestParameter.getJsonString(parameter);
    }
}
