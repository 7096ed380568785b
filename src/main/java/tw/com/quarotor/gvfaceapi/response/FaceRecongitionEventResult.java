/*
 * Holds the parsed reply of an event query: page describes which slice of the matching events came
 * back, and each TimeslotBean is one moment with its snapshot and the faces found in it. Only
 * FacesBean.customInfo maps a key to a differently named field, through
 * @SerializedName("custom_info"); every other field takes the key of its own name. A long-poll
 * reply carries no page, so getPage can then return null.
 */
package tw.com.quarotor.gvfaceapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to an event query (with page) or to a long poll (timeslot only). Times are epoch
 * milliseconds and pictures are Base64 JPEG.
 */
public class FaceRecongitionEventResult extends BaseResult {
    /**
     * Null when the reply has no page key, as on a long poll.
     */
    private PageBean page;
    private List<TimeslotBean> timeslot;

    public FaceRecongitionEventResult() {
    }

    public PageBean getPage() {
        return page;
    }

    public List<TimeslotBean> getTimeslot() {
        return timeslot;
    }

    public static class PageBean {
        /**
         * Primitive ints read 0 when a key is missing, which looks the same as an empty first
         * page.
         */
        private int offset;
        private int limit;
        private int total_count;

        public int getOffset() {
            return offset;
        }

        public int getLimit() {
            return limit;
        }

        public int getTotal_count() {
            return total_count;
        }
    }

    public static class TimeslotBean {
        private long timestamp;
        private String snapshot;
        /**
         * Stays null when a time slot has no faces key.
         */
        private List<FacesBean> faces;

        public long getTimestamp() {
            return timestamp;
        }

        public String getSnapshot() {
            return snapshot;
        }

        public List<FacesBean> getFaces() {
            return faces;
        }

        public static class FacesBean {
            private String name;
            private String UUID;
            private String cam_name;
            private String enroll_pic;
            /**
             * SerializedName maps the JSON key custom_info onto customInfo; Expose only matters to
             * a Gson built with excludeFieldsWithoutExposeAnnotation.
             */
            @SerializedName("custom_info")
            @Expose
            private CustomInfoBean customInfo;

            public String getName() {
                return name;
            }

            public String getUUID() {
                return UUID;
            }

            public String getCam_name() {
                return cam_name;
            }

            public String getEnroll_pic() {
                return enroll_pic;
            }

            public CustomInfoBean getCustomInfo() {
                return customInfo;
            }

            /**
             * group_id 10000 marks a face the device did not recognise.
             */
            public static class CustomInfoBean {
                /**
                 * A primitive, so a missing key reads 0, not the 10000 that marks an unrecognised
                 * face.
                 */
                private int group_id;
                private String group_name;
                private String id;
                private String id2;
                private int wiegand_bits;
                private String wiegand_card_no;

                public int getGroup_id() {
                    return group_id;
                }

                public String getGroup_name() {
                    return group_name;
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
    }
}
