/*
 * Builds the JSON for the face_recognition_status command. command is its only field, so the
 * factory gives {"command":"face_recognition_status"}.
 */
package tw.com.quarotor.gvfaceapi.request;

public class FaceRecognitionStatusRequestParameter extends BaseRequestParameter {
    private final String command;

    public FaceRecognitionStatusRequestParameter() {
        command = "face_recognition_status";
    }

    public static String createFaceRecognitionStatusRequestData() {
        FaceRecognitionStatusRequestParameter parameter = new FaceRecognitionStatusRequestParameter();
        return BaseRequestParameter.getJsonString(parameter);
    }

}
