/*
 * Holds the enums and string keys used by the device API client. Each of the three enums pairs a
 * @SerializedName text, which Gson matches when it reads a JSON value into a constant, with an int
 * value that getEnum and getIndexEnum search by. The string constants name the form fields, module
 * name, command names and query keys that make up request bodies for the proxy path and the mobile
 * registration calls.
 */
package tw.com.quarotor.gvfaceapi;

import com.google.gson.annotations.SerializedName;

public class Constants {

    /**
     * Upload result status. Gson maps texts such as "SUCCESS" or "fail_pic_unqualified" to
     * constants, and the int runs from -1 for NOT_UPLOAD to 2.
     */
    public enum RESPONSE_RESULT_STATUS_CODE {
        @SerializedName("not_upload") NOT_UPLOAD(-1),
        @SerializedName("SUCCESS") SUCCESS(0),
        @SerializedName("fail_cardno_duplicate") FAIL_CARDNO_DUPLICATE(1),
        @SerializedName("fail_pic_unqualified") FAIL_PIC_UNQUALIFIED(2);
        private final int value;
        RESPONSE_RESULT_STATUS_CODE(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        /**
         * Linear search by numeric value that returns null for any unmatched number; e.g.
         * getEnum(5) gives null, so callers must check before using the result.
         */
        public static RESPONSE_RESULT_STATUS_CODE getEnum(int value) {
            for (RESPONSE_RESULT_STATUS_CODE enumEntry : values()) {
                if(value == enumEntry.getValue())
                    return enumEntry;
            }
            return null;
        }
        /**
         * For a non-null constant, the scan stops at the entry that getEnum maps back to it, which
         * returns the constant's own value; e.g. FAIL_PIC_UNQUALIFIED gives 2. A null argument
         * matches nothing and returns -1, the same number NOT_UPLOAD yields.
         */
        public static int getIndexEnum(RESPONSE_RESULT_STATUS_CODE enumEntry) {
            for (RESPONSE_RESULT_STATUS_CODE enumEntry2 : values()) {
                if (getEnum(enumEntry2.getValue()).equals(enumEntry))
                    return enumEntry2.getValue();
            }
            return -1;

        }
    }

    /**
     * Request outcome codes whose serialized names are the numeric text, so JSON "1" reads as OK
     * and "-2" reads as HTTP_TIMEOUT.
     */
    public enum RESPONSE_RESULT_CODE {
        @SerializedName("-3") HTTP_INTERNAL_SERVER_ERROR(-3),
        @SerializedName("-2") HTTP_TIMEOUT(-2),
        @SerializedName("-1") HTTP_REQUEST_EXCEPTION(-1),
        @SerializedName("0") UNKNOWN_ERROR(0),
        @SerializedName("1") OK(1);
        private final int value;
        RESPONSE_RESULT_CODE(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        /**
         * Same search as the status enum: an unmatched value such as 2 returns null.
         */
        public static RESPONSE_RESULT_CODE getEnum(int value) {
            for (RESPONSE_RESULT_CODE enumEntry : values()) {
                if(value == enumEntry.getValue())
                    return enumEntry;
            }
            return null;
        }
        public static int getIndexEnum(RESPONSE_RESULT_CODE enumEntry) {
            for (RESPONSE_RESULT_CODE enumEntry2 : values()) {
                if (getEnum(enumEntry2.getValue()).equals(enumEntry))
                    return enumEntry2.getValue();
            }
            return -1;
        }
    }

    /**
     * Face quality codes. The values are not contiguous (-666, -1, 0 to 8, 100), so lookups search
     * by value rather than by ordinal; e.g. getEnum(100) gives REACH_MAX_ENROLLMENT_LIMITATION,
     * and getEnum(9) gives null.
     */
    public enum RESPONSE_FACE_QUALIFIED_CODE {
        @SerializedName("-666") INIT_PHOTO(-666),
        @SerializedName("-1") NOT_QUALIFY(-1),
        @SerializedName("0") OK(0),
        @SerializedName("1") QUALIFY_IS_TOO_LOW(1),
        @SerializedName("2") QUALIFY_IS_TOO_BLUR(2),
        @SerializedName("3") FACE_IS_TOO_SMALL(3),
        @SerializedName("4") FACE_IS_NOT_IN_CENTER(4),
        @SerializedName("5") FACE_IS_TOO_BRIGHT(5),
        @SerializedName("6") FACE_IS_TOO_DARK(6),
        @SerializedName("7") FACE_IS_NOT_FRONT(7),
        @SerializedName("8") FACE_NOT_FOUND(8),
        @SerializedName("100") REACH_MAX_ENROLLMENT_LIMITATION(100);
        private final int value;
        RESPONSE_FACE_QUALIFIED_CODE(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        public static RESPONSE_FACE_QUALIFIED_CODE getEnum(int value) {
            for (RESPONSE_FACE_QUALIFIED_CODE enumEntry : values()) {
                if(value == enumEntry.getValue())
                    return enumEntry;
            }
            return null;
        }
        public static int getIndexEnum(RESPONSE_FACE_QUALIFIED_CODE enumEntry) {
            for (RESPONSE_FACE_QUALIFIED_CODE enumEntry2 : values()) {
                if (getEnum(enumEntry2.getValue()).equals(enumEntry))
                    return enumEntry2.getValue();
            }
            return -1;
        }
    }

    /*****************/
    /*   HTTP        */

    public static final int HTTP_ERROR_CODE_4XX = 400;
    /**
     * Lower bounds of the HTTP 4xx and 5xx status ranges.
     */
    public static final int HTTP_ERROR_CODE_5XX = 500;
    public static final String HTTP_TIME_OUT = "timeout";


    /*****************/
    /*   Mobile  CGI */
    public static final String CGI_PATH = "/cgibin/ApiProxy.cgi";
    /**
     * Form field names sent by GvFaceApi.registerFcm, and, for the message token, by unRegisterFcm
     * as well.
     */
    public static final String CGI_MOBILE_NAME ="mobile_name";
    public static final String CGI_MOBILE_OS_VERSION ="mobile_os_version";
    public static final String CGI_MOBILE_APP_VERSION ="mobile_app_version";
    public static final String CGI_MOBILE_I18N ="mobile_i18n";
    public static final String CGI_MOBILE_FCM_TOKEN ="mobile_message_token";
    public static final String CGI_MOBILE_PLATFORM ="mobile_platform";


    /*****************/
    /*    SERVER  */
    public static final String REQUEST_SERVER_TYPE = "get_server_type";

    /*****************/
    /*   DEVICE CGI  */

    public static final String CGI_MODULE_NAME       = "com.ralleria.enrollservice";
    /**
     * Field names for the credentials that faceRecognitionEventApi sends alongside the body.
     */
    public static final String CGI_USERNAME          = "username";
    public static final String CGI_PASSWORD          = "password";
    /**
     * Field names for the two int parameters of faceRecognitionByLongPollingEventApi.
     */
    public static final String CGI_LONG_POLLING = "longpolling";
    public static final String CGI_LONG_POLLING_TIME = "longpollingtime";

    // DataKey
    public static final String CGI_MODULE             = "modulename";
    /**
     * The form field that every proxy call in GvFaceApi places its request body in.
     */
    public static final String CGI_APIBODY_HEAD         = "apibody";
    public static final String COMMAND               = "command";
    public static final String NAME_LIST             = "namelist";
    public static final String CGI_CHARSET            = "charset";
    public static final String CGI_CHARSET_UTF_8      = "utf-8";


    /**
     * Same text as the serialized name of FAIL_CARDNO_DUPLICATE, so it can be compared with raw
     * response text.
     */
    public static final String WIEGAND_CARD_NUMBER_ERROR = "fail_cardno_duplicate";

    //     CGI Command
    public static final String REQUEST_SET_CONFIDENCE_LEVEL               = "set_confidence";
    /**
     * Command names carried inside the request body. The proxy URL is the same for all of them, so
     * the command alone selects the operation.
     */
    public static final String REQUEST_GET_CONFIDENCE_LEVEL               = "get_confidence";
    public static final String REQUEST_QUERY_DEIVCE_TIME_AND_TIMEZONE     = "get_timestamp_and_timezone";
    public static final String REQUEST_GET_DEVICE_INFO                    = "get_device_info";
    public static final String REQUEST_FACE_IMAGE                         = "face_images";
    public static final String REQUEST_QUERY_EVENT                        = "face_recognition_event";
    public static final String REQUEST_QUERY_EVENT_WITH_FACE_SNAPSHOT     = "face_recognition_event_with_face_snapshot";
    public static final String REQUEST_REGISTER_USER                      = "register_user";
    public static final String REQUEST_REGISTER_USER_BATCH                = "register_user_batch";
    public static final String REQUEST_REMOVE_USER                        = "remove_user";
    public static final String REQUEST_REMOVE_USER_BATCH                  = "remove_user_batch";
    public static final String REQUEST_UPDATE_USER                        = "update_user";
    public static final String REQUEST_FDFR_STATUS                        = "face_recognition_status";
    public static final String REQUEST_FDFR_ENABLE                        = "face_recognition_enable";
    public static final String REQUEST_CLEAR_ALL_USER                      = "clear_all_user";
    public static final String REQUEST_CLEAR_ALL_EVENT                      = "clear_all_event";

    /**
     * Paired read and write commands for the event filter.
     */
    public static final String REQUEST_GET_EVENT_FILTER                      = "get_event_filter";
    public static final String REQUEST_SET_EVENT_FILTER                      = "set_event_filter";

    public static final String REQUEST_GROUP_LISTS                          = "group_list";


    // Request CGI API BODY
    public static final String REQUEST_FACE_IMAGE_LIMIT = "limit";


    // Request CGI Query Data
    public static final String EVENT_TIME_SLOT_START = "timeslot_start";
    /**
     * Query keys for paging events. EVENT_PAGE_LIMIT has the same text, "limit", as
     * REQUEST_FACE_IMAGE_LIMIT.
     */
    public static final String EVENT_TIME_SLOT_END = "timeslot_end";
    public static final String EVENT_PAGE = "page";
    public static final String EVENT_PAGE_LIMIT = "limit";
    public static final String EVENT_PAGE_OFFSET = "offset";
}
