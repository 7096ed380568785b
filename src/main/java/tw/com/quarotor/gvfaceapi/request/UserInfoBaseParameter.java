/*
 * Abstract base for the user requests. It holds an InfoBean that Gson writes under the key info.
 * InfoBean's fields are set once in its constructor and never changed. Its string fields are
 * dropped from the JSON when null, while wiegand_type, an int, is always written, including 0.
 */
package tw.com.quarotor.gvfaceapi.request;

public abstract class UserInfoBaseParameter extends BaseRequestParameter {
    private InfoBean info;

    /**
     * A null infoBean would only drop the info key here, but every subclass calls its getters in
     * its constructor, so it must not be null.
     */
    public UserInfoBaseParameter(InfoBean infoBean) {
        this.info = infoBean;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String name;
        private String organization;
        private String group;
        private String adv_group;
        private String id;
        private String id2;
        private int wiegand_type;
        private String wiegand_card_no;

        /**
         * Argument order matters: adv_group comes before id and id2, and the int wiegand_type
         * comes before the card number string. Swapping two string arguments still compiles and
         * silently sends the values under the wrong keys.
         */
        public InfoBean(String name, String organization, String group,
                        String adv_group, String id, String id2, int wiegand_type, String wiegand_card_no) {
            this.name = name;
            this.organization = organization;
            this.group = group;
            this.adv_group = adv_group;
            this.id = id;
            this.id2 = id2;
            this.wiegand_type = wiegand_type;
            this.wiegand_card_no = wiegand_card_no;
        }

        public String getName() {
            return name;
        }

        public String getOrganization() {
            return organization;
        }

        public String getGroup() {
            return group;
        }

        public String getAdv_group() {
            return adv_group;
        }

        public String getId() {
            return id;
        }

        public String getId2() {
            return id2;
        }

        public int getWiegand_type() {
            return wiegand_type;
        }

        public String getWiegand_card_no() {
            return wiegand_card_no;
        }
    }

}
