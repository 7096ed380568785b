/*
 * Builds the JSON for the update_user command from the inherited info, the UUID and a custom_info.
 * Unlike the register requests, custom_info here holds only id and id2, so the Wiegand values
 * appear only under info.
 */
package tw.com.quarotor.gvfaceapi.request;

public class UpdateUserFaceRequestParameter extends UserInfoBaseParameter {
    private final String command;
    private CustomInfo custom_info;
    private String UUID;

    /**
     * infoBean must be non-null, because its getters are called here to fill custom_info.
     */
    public UpdateUserFaceRequestParameter(String uuid, InfoBean infoBean) {
        super(infoBean);
        this.command = "update_user";
        this.custom_info = new CustomInfo(
                infoBean.getId(), infoBean.getId2());
        this.UUID = uuid;
    }

    public static String createUpdateUserFaceRequestRequestData(String uuid, UserInfoBaseParameter.InfoBean infoBean) {
        UpdateUserFaceRequestParameter parameter = new UpdateUserFaceRequestParameter(uuid, infoBean);
        return BaseRequestParameter.getJsonString(parameter);
    }

    /**
     * This is a separate type from the CustomInfo classes of the register requests and has no
     * Wiegand fields.
     */
    public static class CustomInfo {
        private String id;
        private String id2;

        public CustomInfo(String id, String id2) {
            this.id = id;
            this.id2 = id2;
        }

        public String getId() {
            return id;
        }

        public String getId2() {
            return id2;
        }
    }
}
