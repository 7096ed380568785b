/*
 * Builds the JSON for the face_recognition_event command.
 */
package tw.com.quarotor.gvfaceapi.request;

public class FaceRecognitionEventByLongPollingParameter extends BaseRequestParameter {
    private final String command;
    private final boolean ignore_leave_event;

    public FaceRecognitionEventByLongPollingParameter() {
        command = "face_recognition_event";
        // The flag is fixed, so every request from this class carries "ignore_leave_event":true
        // alongside the command.
        ignore_leave_event = true;
    }

    public static String createFaceRecognitionEventByLongPollingData() {
        FaceRecognitionEventByLongPollingParameter parameter = new FaceRecognitionEventByLongPollingParameter();
        return BaseRequestParameter.getJsonString(parameter);
    }
}
