/*
 * Builds the JSON for registering one user with the register_user command. It contains the
 * inherited info, the picture strings, a custom_info copy of the ID fields, the UUID and a fixed
 * append flag.
 */
package tw.com.quarotor.gvfaceapi.request;

import java.util.List;

public class RegisterUserFaceRequestParameter extends UserInfoBaseParameter {
    private final String command;
    private List<String> pictures;
    private CustomInfo custom_info;
    private String UUID;
    private boolean append;

    /**
     * A null infoBean throws a NullPointerException at the getter calls. The copied values appear
     * under both info and custom_info, with wiegand_type renamed: type 26 is also written as
     * custom_info.wiegand_bits 26. append is always sent as false.
     */
    public RegisterUserFaceRequestParameter(String uuid, InfoBean infoBean, List<String> pictures) {
        super(infoBean);
        command = "register_user";
        this.pictures = pictures;
        this.custom_info = new CustomInfo(
                infoBean.getId(), infoBean.getId2(),
                infoBean.getWiegand_type(), infoBean.getWiegand_card_no());
        this.UUID = uuid;
        this.append = false;
    }

    /**
     * pictures is written as given: a null list drops the key, and an empty list gives
     * "pictures":[].
     */
    public static String createRegisterUserFaceRequestRequestData(String uuid, UserInfoBaseParameter.InfoBean infoBean, List<String> pictures) {
        RegisterUserFaceRequestParameter parameter = new RegisterUserFaceRequestParameter(uuid, infoBean, pictures);
        return BaseRequestParameter.getJsonString(parameter);
    }

    public static class CustomInfo {
        private String id;
        private String id2;
        private int wiegand_bits;
        private String wiegand_card_no;

        public CustomInfo(String id, String id2, int wiegand_bits, String wiegand_card_no) {
            this.id = id;
            this.id2 = id2;
            this.wiegand_bits = wiegand_bits;
            this.wiegand_card_no = wiegand_card_no;
        }

        public String getId() {
            return id;
        }

        public String getId2() {
            return id2;
        }

        public int getWiegand_bits() {
            return wiegand_bits;
        }

        public String getWiegand_card_no() {
            return wiegand_card_no;
        }
    }
}
