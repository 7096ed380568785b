/*
 * Holds the string keys, request command names, fixed values and error texts shared across the
 * app, plus one piece of mutable shared state: the device group list. That list starts empty and
 * is filled by resetDeviceGroupLists or setDeviceGroupLists. getDeviceGroupLists hands out the
 * live list itself, so every holder sees later resets and sets. All other members are constants;
 * the two default group collections are built once, when the class loads.
 */
package com.ralleria.facegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Constant.java is used for defining constants
 * including request data, errors, Cgi contents
 *
 */

public class Constant {


    public static final String PICTURE_PRIFIX = "pictures";
    public static final String HTTP_PRIFIX = "http://";
    public static final String HTTPS_PRIFIX = "https://";

    public static final String CUSTIOM_INFO = "custom_info";
    public static final String ALL_GROUP = "ALL";
    public static final String CAMERA_ID = "camera_id";
    public static final String GROUP = "group";
    public static final String ROOT_NOTE2_N = "note2";
    public static final String ID1_N = "ID1";
    public static final String ID2_N = "ID2";
    public static final String NAME = "name";
    public static final String ORGANIZATION = "organization";
    public static final String GROUP_NORMAL = "normal";
    public static final String GROUP_WHITE = "white";
    public static final String GROUP_BLACK = "black";
    public static final String ADV_GROUP = "adv_group";
    public static final String NOTE2_KEY_MAP_STR = "note2KeyMapStr";
    public static final String NOTE2_KEY_VALUE_STR = "note2ValueMapStr";
    public static final String NO_CAMERA_ID = "NoCameraId";
    public static final String FAIL_PIC_NUMBER = "pic_number";
    public static final String NOTE2_KEY_VALUE_EMPTY = "note2ValueMapStr_alex_sample";
    public static final int    LIMIT_NUMBER = 50;
    public static final String NAME_LIST="namelist";
    public static final String TOTAL_COUNT = "total_count";
    public static final String UUID_NOT_FOUND = "fail_uuid_not_exist";
    public static final String UNKNOWN_FACE = "Unknown";

    public static final String CONFIDENCE_LEVEL = "confidence_level";
    public static final String CONFIDENCE_LEVEL_SETTING = "confidence";

    /**
     * Confidence levels run from 0 to 2 in increasing order; CONFIDENCE_DISABLE sits far outside
     * that range, so it can never equal a real level.
     */
    public static final int CONFIDENCE_LOW = 0;
    public static final int CONFIDENCE_MID = 1;
    public static final int CONFIDENCE_HIGH = 2;
    public static final int CONFIDENCE_DISABLE = 400;

    public static final int FRAGMENT_DEVICE_LOGIN = 0;
    public static final int FRAGMENT_DEVICE_LIST = 1;

    public static final String FRAGMENT_TAG_BLANK = "blank";
    public static final String FRAGMENT_TAG_DEVICE_LIST = "deviceList";
    public static final String FRAGMENT_TAG_LOGIN = "deviceLogin";
    public static final String FRAGMENT_TAG_USERLIST = "UserList";
    public static final String FRAGMENT_TAG_EVENTSETTING = "EventSetting";
    public static final String FRAGMENT_TAG_LOCAL  = "local";
    public static final String FRAGMENT_TAG_REMOTE = "remote";

    public static final String NAME_UUID = "UUID";
    public static final String FDFR_ENABLE = "enable";

    public static final String BRAND_OF_ADVAN = "advan";
    public static final String BRAND_OF_GV = "gv";
    public static final String BRAND_OF_NO_BRAND = "no_brand";

    public static final String RE_ENROLL = "re_enroll";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "fail";

    public static final String START_TIMESTAMP = "start_timestamp";
    public static final String END_TIMESTAMP = "end_timestamp";

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException. So resetDeviceGroupLists copies its items into the mutable
     * list rather than using it directly.
     */
    public static final List<String> DEFAULT_GROUP_LISTS = Arrays.asList("normal", "white", "black");
    /**
     * Maps each default group name to its position in DEFAULT_GROUP_LISTS as a string; for
     * example, white is at index 1 and maps to "1". final fixes only the reference, so entries can
     * still be put or removed.
     */
    public static final HashMap<String, String> DEFAULT_GROUP_HASH_MAP = new HashMap<String, String>(){{
        put("normal", "0");
        put("white", "1");
        put("black", "2");
    }};

    /**
     * Shared by the whole process; it is a plain ArrayList, so concurrent callers get no
     * synchronization from this class.
     */
    private static List<String> deviceGroupLists = new ArrayList<>();

    /**
     * Restores the three defaults, clearing first so repeated calls never duplicate them: after
     * two calls the list is still normal, white, black.
     */
    public static void resetDeviceGroupLists(){
        deviceGroupLists.clear();
        deviceGroupLists.addAll(Constant.DEFAULT_GROUP_LISTS);
    }

    /**
     * Returns the live list, not a copy; changes made through it, or by a later set or reset, are
     * seen by every caller holding it.
     */
    public static List<String> getDeviceGroupLists(){
        return deviceGroupLists;
    }

    /**
     * Replaces the contents in place rather than swapping the list object, so references from
     * earlier get calls stay valid. Duplicates in the argument are kept as given, and a null
     * argument throws from addAll.
     */
    public static void setDeviceGroupLists(List<String> getLists){
        deviceGroupLists.clear();
        deviceGroupLists.addAll(getLists);
    }

    public static final String REQUEST_FACE_IMAGE = "face_images";
    public static final String REQUEST_FACE_IMAGE_LIMIT = "limit";
    public static final String REQUEST_FDFR_ENABLE = "face_recognition_enable";
    public static final String REQUEST_FDFR_STATUS = "face_recognition_status";
    public static final String REQUEST_REGISTER_USER = "register_user";
    public static final String REQUEST_UPDATE_USER = "update_user";
    public static final String REQUEST_GET_CONFIDENCE_LEVEL = "get_confidence";
    public static final String REQUEST_SET_CONFIDENCE_LEVEL = "set_confidence";
    public static final String REQUEST_QUERY_DEIVCE_TIME_AND_TIMEZONE = "get_timestamp_and_timezone";
    public static final String REQUEST_QUERY_EVENT = "face_recognition_event";
    public static final String REQUEST_REMOVE_USER = "remove_user";
    public static final String REQUEST_SERVER_TYPE = "get_server_type";
    public static final String REQUEST_GROUP_LISTS = "group_list";
    public static final String REQUEST_GET_EVENT_FILTER = "get_event_filter";
    /**
     * An alias with the same string as REQUEST_GET_EVENT_FILTER, so either name yields the
     * identical command text.
     */
    public static final String REQUEST_TEST = REQUEST_GET_EVENT_FILTER;
    public static final String REQUEST_SET_EVENT_FILTER = "set_event_filter";

    public static final String LIST_IN_DEVICE = "device";
    public static final String LIST_IN_PHONE = "phone";
    public static final String LIST_OF_WHERE = "list_where";

    public static final String CGI_POLLING_USE = "longpolling";
    public static final String CGI_POLLING_TIME = "longpollingtime";
    public static final String TIMESTAMP = "timestamp";

    public static final String EVENT_CONFIDENCE_SCORE = "score";
    public static final String EVENT_FACES = "faces";
    public static final String EVENT_PAGE = "page";
    public static final String EVENT_PAGE_LIMIT = "limit";
    public static final String EVENT_PAGE_OFFSET = "offset";
    public static final String EVENT_QUERY_FILTER = "filter";
    public static final String EVENT_RECT = "rect";
    public static final String EVENT_RECT_BOTTOM = "bottom";
    public static final String EVENT_RECT_LEFT = "left";
    public static final String EVENT_RECT_RIGHT = "right";
    public static final String EVENT_RECT_TOP = "top";
    public static final String EVENT_SNAPSHOT = "snapshot";
    public static final String EVENT_TIME_SLOTS = "timeslot";
    public static final String EVENT_TIME_SLOT_START = "timeslot_start";
    public static final String EVENT_TIME_SLOT_END = "timeslot_end";
    public static final String RESULTS = "results";

    public static final String USER_INFO = "info";
    public static final String ID2 = "id2";
    public static final String ID1 = "id";
    public static final String TIMEZONE_RAW = "timezone_raw";

    public static final String PERCENTAGE = "percentage";
    public static final String PERCENTAGE_MAX = "percentage_max";

    public static final String FIRST_CREATE = "first_create";
    /**
     * The CGI_ constants go together: the path addresses the proxy endpoint, and the other keys
     * and values name the module, charset, request body and credentials sent to it.
     */
    public static final String CGI_PATH = "/cgibin/ApiProxy.cgi";
    public static final String CGI_MODULE = "modulename";
    public static final String CGI_MODULE_NAME = "com.ralleria.enrollservice";
    public static final String CGI_CHARSET = "charset";
    public static final String CGI_CHARSET_UTF_8 = "utf-8";
    public static final String CGI_APIBODY_HEAD = "apibody";
    public static final String CGI_USERNAME = "username";
    public static final String CGI_PASSWORD = "password";
    public static final int MAX_LENGTH_OF_LONGER_SIDE = 300;
    /**
     * Ten seconds in milliseconds: 10 × 1000.
     */
    public static final int MILLISECOND_OF_TEN_SECOND = 10000;
    /**
     * Both timestamp spans use the same scale of 10,000 units per second: 100000 / 10 and 600000 /
     * 60 each give 10,000, which differs from the millisecond constant above.
     */
    public static final int TIMESTAMP_OF_TEN_SECOND = 100000;
    public static final int TIMESTAPM_OF_ONE_MINUTE = 600000;


    public static final String STATUS = "status";
    public static final String COMMAND = "command";

    /**
     * These are fixed error texts; matching them with String.equals needs exact case and spacing.
     */
    public static final String CONNECTION_AUTHORIZATION_FAIL = "Authorization Failed";
    public static final String CONNECTION_BAD_REQUEST = "Bad request";
    public static final String CONNECTION_JSON_ERROR = "Invalid JSON";
    public static final String CONNECTION_SERVICE_API_NOT_FOUND = "Service or API not found";
    public static final String CONNECTION_SERVICE_INTERNAL_ERROR = "Service internal error";

    public static final String PICTURE_LIMIT = "picture_number_limited";
    public static final String REGISTER_FAIL_PIC_OVER_AMOUNT = "fail_pic_overamount";
    public static final String REGISTER_FAIL_USER_OVER_AMOUNT = "fail_user_overamount";
    public static final String REGISTER_FAIL_PIC_OVER_SIZE = "fail_pic_oversize";
    public static final String REGISTER_FAIL_DATABASE_OVER_SIZE = "fail_db_oversize";
    public static final String REGISTER_FAIL_PIC_UNQUALIFIED = "fail_pic_unqualified";

    /**
     * Includes the leading dot, so a base name is appended directly: face + JPG_FORMAT gives
     * face.jpg.
     */
    public static final String JPG_FORMAT = ".jpg";

    public static final int MAX_BYTE_OF_NAME_STRING = 26;
    /**
     * With at most 6 per round and 20 in total, reaching the limit takes four rounds: 6 + 6 + 6 +
     * 2.
     */
    public static final int MAX_PICTURE_PER_ROUND = 6;
    public static final int MAX_PICTURE_NUMBER = 20;
    /**
     * These three integer codes are distinct: LOCAL_EVENT and DATA_EVENT differ by one, and
     * DATA_USER sits a thousand higher, so none of them collide.
     */
    public static final int LOCAL_EVENT = 1001;
    public static final int DATA_EVENT = 1000;
    public static final int DATA_USER = 2000;
    public static final String IGNORE_LEAVE_EVENT = "ignore_leave_event";
    public static final String REQUEST_CLEAR_ALL_EVENT = "clear_all_event";
    public static final String REQUEST_CLEAR_ALL_USER = "clear_all_user";
}
