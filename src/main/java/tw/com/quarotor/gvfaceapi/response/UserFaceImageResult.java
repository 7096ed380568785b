package tw.com.quarotor.gvfaceapi.response;

import java.util.List;

/**
 * Reply to "face_images": the UUID asked for and that face's pictures in Base64 JPEG, at most as
 * many as the request's limit.
 */
public class UserFaceImageResult extends BaseResult {
    private String UUID;
    private List<String> pictures;

    public UserFaceImageResult() {
    }

    public String getUUID() {
        return UUID;
    }

    public List<String> getPictures() {
        return pictures;
    }
}
