/*
 * Builds the JSON for the face_images command for one user.
 */
package tw.com.quarotor.gvfaceapi.request;

public class UserFaceImageRequestParameter extends BaseRequestParameter {
    private final String command;
    private String UUID;
    private int limit;

    public UserFaceImageRequestParameter(String uuid) {
        command = "face_images";
        this.UUID = uuid;
        // limit is fixed at 1 and no constructor argument changes it, so every request asks with
        // "limit":1.
        this.limit = 1;
    }

    public static String createUserFaceImageRequestData(String uuid) {
        UserFaceImageRequestParameter parameter = new UserFaceImageRequestParameter(uuid);
        return BaseRequestParameter.getJsonString(parameter);
    }
}
