/*
 * Builds the request text for the "namelist" command by passing a parameter whose command is
 * "namelist" to BaseRequestParameter.getJsonString.
 */
package tw.com.quarotor.gvfaceapi.request;

public class FaceNameListRequestParameter extends BaseRequestParameter {
    private final String command;

    public FaceNameListRequestParameter() {
        command = "namelist";
    }

    public static String createFaceNameListRequestRequestData() {
        FaceNameListRequestParameter parameter = new FaceNameListRequestParameter();
        return BaseRequestParameter.getJsonString(parameter);
    }
}
