/*
 * Single face-removal result that adds only a UUID string to the inherited code, status and
 * command.
 */
package tw.com.quarotor.gvfaceapi.response;

public class RemoveUserFaceResult extends BaseResult {
    private String UUID;

    public RemoveUserFaceResult() {
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String uuid) {
        UUID = uuid;
    }
}
