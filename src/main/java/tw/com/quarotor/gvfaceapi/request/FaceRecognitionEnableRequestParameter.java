/*
 * Builds the JSON for the face_recognition_enable command with the caller's flag.
 */
package tw.com.quarotor.gvfaceapi.request;

public class FaceRecognitionEnableRequestParameter extends BaseRequestParameter {
    private final String command;
    /**
     * Gson always writes primitive fields, so false is sent as "enable":false and is never left
     * out.
     */
    private boolean enable;

    public FaceRecognitionEnableRequestParameter(boolean enable) {
        command = "face_recognition_enable";
        this.enable = enable;
    }

    public static String createFaceRecognitionEnableRequestRequestData(boolean enable) {
        FaceRecognitionEnableRequestParameter parameter = new FaceRecognitionEnableRequestParameter(enable);
        return BaseRequestParameter.getJsonString(parameter);
    }
}
