/*
 * Single face-update result that adds only a UUID string to the inherited code, status and
 * command.
 */
package tw.com.quarotor.gvfaceapi.response;

public class UpdateUserFaceResult extends BaseResult {
    private String UUID;

    public UpdateUserFaceResult() {
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String uuid) {
        UUID = uuid;
    }
}
