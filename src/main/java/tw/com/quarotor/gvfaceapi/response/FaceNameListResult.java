/*
 * Holds the parsed reply to "namelist" as nested beans, one NamelistBean per face with its UUID,
 * its info (name and group texts) and its custom_info (ids and Wiegand data). No field carries a
 * name annotation, so a parser that maps by field name needs keys spelled exactly as the fields,
 * such as UUID, custom_info and adv_group. The beans expose only getters.
 */
package tw.com.quarotor.gvfaceapi.response;

import java.util.List;

/**
 * Reply to "namelist": every face registered on the device, without pictures.
 */
public class FaceNameListResult extends BaseResult {
    /**
     * Stays null when the reply has no namelist key, since nothing here gives it a default.
     */
    private List<NamelistBean> namelist;

    public FaceNameListResult() {
    }

    public List<NamelistBean> getNamelist() {
        return namelist;
    }

    public static class NamelistBean {
        private String UUID;
        private InfoBean info;
        private CustomInfoBean custom_info;

        public NamelistBean() {
        }

        public String getUUID() {
            return UUID;
        }

        public InfoBean getInfo() {
            return info;
        }

        public CustomInfoBean getCustom_info() {
            return custom_info;
        }

        /**
         * adv_group is the group id as text; group is the free group text sent on register.
         */
        public static class InfoBean {
            private String name;
            private String group;
            private String adv_group;

            public String getName() {
                return name;
            }

            public String getGroup() {
                return group;
            }

            public String getAdv_group() {
                return adv_group;
            }
        }

        public static class CustomInfoBean {
            private String id;
            private String id2;
            /**
             * A primitive int, so it reads 0 when the key is missing rather than null.
             */
            private int wiegand_bits;
            private String wiegand_card_no;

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
}
