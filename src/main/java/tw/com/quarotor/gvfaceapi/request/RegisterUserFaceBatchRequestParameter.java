/*
 * Builds the JSON for the register_user_batch command. The outer object has command and users, and
 * users is an array of RegisterUserFaceParameter objects.
 */
package tw.com.quarotor.gvfaceapi.request;

import java.util.List;

public class RegisterUserFaceBatchRequestParameter extends BaseRequestParameter {
    private final String command;
    private List<RegisterUserFaceParameter> users;

    /**
     * A null list drops the users key and an empty list gives "users":[]. In both cases the
     * command check still passes.
     */
    public RegisterUserFaceBatchRequestParameter(List<RegisterUserFaceParameter> users) {
        command = "register_user_batch";
        this.users = users;
    }

    public static String createRegisterUserFaceRequestRequestData(List<RegisterUserFaceParameter> users) {
        RegisterUserFaceBatchRequestParameter parameter = new RegisterUserFaceBatchRequestParameter(users);
        return BaseRequestParameter.getJsonString(parameter);
    }
}
