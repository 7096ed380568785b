/*
 * Collects the app's shared keys, limits and lookup tables: string keys for bundles, preferences
 * and server request fields, photo and upload limits, HTML-wrapped dialog texts, and two enums.
 * The dialog strings are built from string resources through MainApplication's context when the
 * class is first initialised, so that context must exist before any member of Constants is
 * touched, and the texts keep the locale of that moment. SYNC_TYPE maps sync states to integer
 * codes and back. WIEGAND_TYPE pairs each card format with a number and a list index, and checks
 * typed card numbers against the format's mask and field limits.
 */
package tw.com.quarotor.gvface.common;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.application.MainApplication;

public class Constants {

    /**
     * Tag
     */
    public static final String TAG = "Constants";
    /**
     * Flurry Agent Key
     */
    public static final String FLURRYAGENT_KEY = "YOUR_FLURRY_API_KEY";
    /**
     * Constants Object for device
     */
    //當人臉上傳時，下參數為部分上傳的，當無選擇nameList時，一律會預設該值
    public static final String NAME_LIST = "namelist";
    /**
     * Constants Object for Subble component
     */
    public static final String TITLE = "title";
    public static final String BODY = "body";
    /**
     * 人臉上傳時，group列表
     */
    public static final String GROUP = "group";
    /**
     * Each value from here to LIST_IN_DEVICE is itself the key, so the code that writes a key and
     * the code that reads it must agree on the same text.
     */
    public static final String NAME = "name";
    public static final String SUCCESS = "SUCCESS"; //後端資料的大寫 SUCCESS
    public static final String USER_INFO = "info";
    public static final String EVENT_UUID = "event_uuid"; //event_uuid : str uuid for seshat id canary
    public static final String SERVER_UUID = "server_uuid"; //server_uuid : server uuid for Seshat id canary
    public static final String CUSTIOM_INFO = "custom_info"; //event that save own info
    public static final String EVENT_TIMESTAMP_UTC = "event_timestamp_utc"; //event_timestamp_utc: event occurred time stamp
    public static final String EVENT_TYPE = "event_type"; //event_type: 定義於 xml's document
    public static final String SNAPSHOT_URL = "snapshot_url"; //snapshot_url: 200 OK
    public static final String CAMERA_PICTURE_DATA = "camera_picture_data";
    public static final String NAME_UUID = "UUID";
    public static final String LIST_IN_DEVICE = "device";

    /**
     * Constants Object for cgi
     */
    public static final String HTTP_PRIFIX = "http://";
    public static final String HTTPS_PRIFIX = "https://";
    public static final String BRAND_OF_GV_FR_SERVER = "FR Server";
    public static final String CGI_APIBODY_HEAD = "apibody";
    /**
     * CGI_PATH begins with the same directory text as CGI_BIN, so a change to one has to be made
     * to the other.
     */
    public static final String CGI_PATH = "/cgibin/ApiProxy.cgi";
    public static final String CGI_BIN = "/cgibin/";
    public static final String CGI_SEMICOLON = ":";
    public static final String CGI_MODULE = "modulename";
    public static final String CGI_MODULE_NAME = "com.ralleria.enrollservice";
    public static final String CGI_PASSWORD = "password";
    public static final String CGI_CHARSET = "charset";
    public static final String CGI_CHARSET_UTF_8 = "utf-8";
    public static final String CGI_USERNAME = "username";
    public static final String CGI_POLLING_USE = "longpolling";
    public static final String CGI_POLLING_TIME = "longpollingtime";

    /**
     * Constants for 一般使用
     */
    public static final String PUBLIC_PICTURE_FOLDER_QUERY_EVENT = "GVFacePhoto"; //所有專案照片都會存在此資料夾
    public static final String NEXT_SELECT_LOCAL_PERSON_FRAGMENT = "NextSelectLocalPersonFragment";
    public static final String UPDATE_SELECT_LOCAL_PERSON_CALLBACK = "UpdateSelectLocalPersonCallback";

    /**
     * Constants Object for UI Change
     */
    public static final String UI_SEMICOLON = ":";
    public static final String UI_IP = "IP :";
    public static final String UI_PORT = "Port :";

    public static final String PICTURE_LIMIT = "picture_number_limited";

    /**
     * 表示註冊照片資料夾
     */
    public static final String PICTURE_PRIFIX = "pictures";

    public static final String ID1 = "id";
    public static final String ID2 = "id2";
    public static final String FAIL_PIC_NUMBER = "pic_number";
    public static final String STR_DIALOG_FAIL_TITLE = "";

    /**
     * ArrayList總長度
     */
    public static final int MAX_NOTIFICATION_SIZE = 100;

    /**
     * BackEndGVFR Capability
     */
    public static final int MAX_SELECT_UPLOAD_FACE_INFO_NUMBER = 10; //單次選單筆時最多能選10個而已
    public static final int MAX_PICTURE_NUMBER = 3; //單次選單筆時最多能上傳3張照片

    //此應用只抓取groudName為
    //normal 0
    //white  1
    //black  2
    //三種屬性的所有person
    public static final List<String> DEFAULT_GROUP_LISTS = Arrays.asList("normal", "white", "black");

    //以上3種應該上傳該key值到後端
    public static final HashMap<String, String> DEFAULT_GROUP_HASH_MAP = new HashMap<String, String>() {
        {
            // Each key is one entry of DEFAULT_GROUP_LISTS, and each value is that entry's
            // position in the list written as a string, so the list and this map must be edited
            // together. The map is filled by an instance initialiser of an anonymous HashMap
            // subclass; only the reference is final, so entries can still be changed at run time.
            put("normal", "0");
            put("white", "1");
            put("black", "2");
        }
    };

    //參數為setUserGroupEnum useage
    public static final int GROUP_ID_UNKNOWN = 10000;

    /**
     * Constant of SharePreference
     */
    public static final String ORGANIZATION = "organization";
    public static final String ADV_GROUP = "adv_group";
    /**
     * Each title wraps its resource text in a black font tag and ends with <br/>, so the result is
     * HTML markup and a body can follow on the next line. getAppContext() runs during class
     * initialisation; if it fails here, loading Constants fails with an initialiser error.
     */
    public static final String STR_DIALOG_WARNING_TITLE =
        "<font color=#000000>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_warning_title) + "</font><br/>";

    public static final String STR_DIALOG_DONE_TITLE =
        "<font color=#000000>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_done_title) + "</font><br/>";


    public static final String STR_DIALOG_UPLOAD_RESULT_TITLE =
        "<font color=#000000>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_upload_result_title) + "</font><br/>";

    public static final String STR_DIALOG_PERMISSION_TITLE =
        "<font color=#000000>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_title_permission) + "</font><br/>";

    public static final String STR_DIALOG_UPLOAD_MODIFY_WELL_TITLE =
        "<font color=#000000>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_upload_modify_well_title) + "</font><br/>";

    public static final String STR_DIALOG_SUCCESS_TITLE =
        "<font color=#000000>" + MainApplication.getAppContext().getResources().getString(R.string.g_success) + "</font><br/>";

    /**
     * Content strings use a grey font colour. The four from here to STR_DIALOG_WARING_CONTENT and
     * the last two have no trailing <br/>; the others end with one.
     */
    public static final String STR_DIALOG_TOTAL_FACE_CONTENT =
        "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_total_face) + "</font>";
    public static final String STR_DIALOG_SUCCESS_FACE_CONTENT =
        "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_success_face) + "</font>";
    public static final String STR_DIALOG_WARING_EXIT_CONTENT =
        "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_waring_exit_content) + "</font>";
    public static final String STR_DIALOG_WARING_CONTENT =
        "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_waring_content) + "</font>";
    public static final String STR_DIALOG_DONE_CONTENT =
        "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_done_content) + "</font><br/>";

    public static final String STR_DIALOG_FAIL_CONTENT =
        "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_message_upload_result_fail_content) + "</font><br/>";
    public static final String STR_DIALOG_ERROR_CONTENT = "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R.string
        .dialog_message_upload_result_error_content) + "</font><br/>";
    public static final String STR_DIALOG_NOT_TAKE_A_PHOTO_FAILED_CONTENT = "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R
        .string.dialog_message_not_take_a_photo_failed) + "</font><br/>";
    public static final String STR_DIALOG_NOT_ENTER_USER_NAME_FAILED_CONTENT = "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString
        (R.string.dialog_message_not_enter_user_name_failed) + "</font><br/>";
    public static final String STR_DIALOG_PERMISSION_ALWAYS_FAILED_CONTENT = "<font color=#544E4E>"
        + MainApplication.getAppContext().getResources().getString(R
        .string.message_permission_always_failed) + "</font><br/>";
    public static final String STR_DIALOG_UPLOAD_MODIFY_WELL_CONTENT = "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R
        .string.dialog_message_upload_modify_well_content) + "</font><br/>";
    public static final String STR_DIALOG_EVENT_TYPE_DETAIL_SAVE_PHOTO_TO_GALLERY_CONTENT = "<font color=#544E4E>" + MainApplication.getAppContext()
        .getResources().getString(R.string.query_event_type_detail_save_photo_to_gallery) + "</font><br/>";
    /**
     * Uses the same resource as STR_DIALOG_SUCCESS_TITLE and differs only in colour and the
     * missing line break.
     */
    public static final String STR_DIALOG_SUCCESS_CONTENT =
        "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R.string.g_success) + "</font>";
    public static final String STR_DIALOG_SLAVE_HIDE_CONTENT =
        "<font color=#544E4E>" + MainApplication.getAppContext().getResources().getString(R.string.dialog_msg_slave_is_hide_please_trans_to_master) +
            "</font>";

    public static final String BUNDLE_KEY_UPLOAD_FACE_RESULT_LISTS = "UploadFaceResultListsKey";
    public static final String BUNDLE_KEY_IS_UPDATE_LOCAL_PERSON_DATA = "isUpdateLocalPersonData";
    public static final String BUNDLE_KEY_GEO_DEVICE_REALM = "GeoDeviceRealmKey";

    public static final int MAX_LENGTH_OF_LONGER_SIDE = 300;
    public static final int PHOTO_THRESHOLD_WIDTH = 500;
    public static final int PHOTO_THRESHOLD_HEIGHT = 500;
    public static final int PHOTO_MATH_SIZE = 1024;
    public static final int PHOTO_COMPRESS_QUALITY = 100;
    /**
     * 51200 equals 50 × 1024, a multiple of PHOTO_MATH_SIZE.
     */
    public static final int PHOTO_FILE_MAX_SIZE = 51200;

    public static final String JPG_FORMAT = ".jpg";

    public static final String CHANNEL_ID_NOTIFICATION_MESSAGE = "Notification Message";

    /**
     * Each state has a fixed integer code: 0 for success, 1 while syncing, negative codes for the
     * three failure kinds and 99 when closed. getEnum relies on these codes being unique so that
     * it returns a single constant.
     */
    public enum SYNC_TYPE {

        SYNC_DONE_SUCCESS(0),

        SYNC_ING(1),

        SYNC_DONE_UUID_FAIL(-1),

        SYNC_DONE_CONNECT_FAIL(-2),

        SYNC_DONE_TOKEN_FAIL(-3),

        SYNC_CLOSE(99);


        private final int value;

        SYNC_TYPE(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans values() for the constant whose code equals i. For example, getEnum(-2) gives
         * SYNC_DONE_CONNECT_FAIL, but getEnum(5) gives null, so callers must check the result.
         */
        public static SYNC_TYPE getEnum(int i) {

            SYNC_TYPE[] syncType = SYNC_TYPE.values();
            for (SYNC_TYPE sT : syncType) {
                if (i == sT.getValue()) {
                    return sT;
                }
            }
            return null;
        }

        /**
         * Finds the constant that getEnum maps back to st and returns that constant's code. Every
         * constant maps back to itself, so any non-null st yields st.getValue(), and SYNC_CLOSE
         * gives 99. Only null falls through the loop and gets 1.
         */
        public static int getIndexEnum(SYNC_TYPE st) {

            SYNC_TYPE[] syncType = SYNC_TYPE.values();
            for (SYNC_TYPE sT : syncType) {
                if (getEnum(sT.getValue()).equals(st)) {
                    return sT.getValue();
                }
            }
            return 1;
        }

    }

    /**
     * Each format pairs the number in its name (value) with an index that runs 0 to 6 in
     * declaration order. getEnum looks a format up by that number, never by the index.
     */
    public enum WIEGAND_TYPE {

        WIEGAND_26(26, 0),
        HID_32(32, 1),
        GEO_34(34, 2),
        HID_35(35, 3),
        HID_37(37, 4),
        HID_40(40, 5),
        GEO_64(64, 6);

        private final int value;
        private final int index;
        private final char MASK_CHAR = '#';

        WIEGAND_TYPE(int newValue, int newIndex) {
            value = newValue;
            index = newIndex;
        }

        public int getValue() {
            return value;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Unlike SYNC_TYPE.getEnum, this never returns null. An unknown number is logged as an
         * error and mapped to WIEGAND_26, so getEnum(33) yields WIEGAND_26.
         */
        @NonNull
        public static WIEGAND_TYPE getEnum(int i) {

            WIEGAND_TYPE[] wiegandTypes = WIEGAND_TYPE.values();
            for (WIEGAND_TYPE wT : wiegandTypes) {
                if (i == wT.getValue()) {
                    return wT;
                }
            }
            Log.e(TAG, "注意!!!!!wiegand 轉換有問題!!! 所以用預設值!!!!!");
            return WIEGAND_26;
        }

        /**
         * Each # stands for one digit. HID_32 and GEO_34 keep the default ten-digit mask, with a
         * dash after five digits. WIEGAND_26 splits 3+5, HID_35 4+7 and HID_37 5+6. HID_40 is ten
         * digits with no dash, and GEO_64 is sixteen digits in groups of four separated by spaces.
         */
        @NonNull
        public String getMask() {

            String str = "#####-#####";
            // Numbers are unique, so looking this format up again by its own number returns this
            // same constant.
            WIEGAND_TYPE wT = getEnum(this.value);
            switch (wT) {
                case WIEGAND_26:
                    str = "###-#####";
                    break;
                case HID_32:
                    break;
                case GEO_34:
                    break;
                case HID_35:
                    str = "####-#######";
                    break;
                case HID_37:
                    str = "#####-######";
                    break;
                case HID_40:
                    str = "##########";
                    break;
                case GEO_64:
                    str = "#### #### #### ####";
                    break;
                default:
                    throw new RuntimeException("未知的 Wiegand Type");
            }

            return str;
        }

        /**
         * 回傳驗證結果,
         * first 為flag，first是true代表ok，false代表Error
         * second 為charSequence，字眼代錯誤的內容是什麼
         *
         * @param characterSequence 要驗證的 wiegand 號碼
         * @return 驗證結果
         */
        public Pair<Boolean, String> validateValue(String characterSequence) {

            // Checks run from loose to strict: the digit count against the mask, then the exact
            // pattern, then the numeric range of each field. The first failure returns false with
            // a localised message, and characterSequence must be non-null. For WIEGAND_26,
            // "123-45678" has 8 digits like the mask, matches the pattern, splits into 123 and
            // 45678, and passes.
            int maskSize = 0;
            int countNum = 0;
            WIEGAND_TYPE wiegandType = WIEGAND_TYPE.getEnum(this.value);
            if (wiegandType.equals(GEO_64)) {
                // GEO_64 groups digits with spaces and the other formats use dashes, so only that
                // separator is stripped before counting. For example, "12-345678" counts 8 like
                // "123-45678" and passes this step, then fails the pattern check.
                maskSize = getMask().replace(" ", "").length();
                countNum = characterSequence.replace(" ", "").length();
            } else {
                maskSize = getMask().replace("-", "").length();
                countNum = characterSequence.replace("-", "").length();
            }

            if (countNum != maskSize) {
                return new Pair<>(false, MainApplication.getAppContext().getResources().getString(R.string.wiegand_num_format_error_not_complete));
            }

            // The pattern built below contains no spaces, and Long.valueOf needs plain digits, so
            // spaces are removed from GEO_64 input here.
            if (wiegandType.equals(GEO_64)) {
                characterSequence = characterSequence.replace(" ", "");
            }

            // Input must be digits with the dash where the mask puts it, so every valueOf below
            // parses and authCode[1] exists. HID_40 and GEO_64 have no dash and parse the whole
            // string instead.
            if (!characterSequence.matches(getMask().replace(" ", "").replace("#", "[0-9]"))) {
                return new Pair<>(false, MainApplication.getAppContext().getResources().getString(R.string.wiegand_num_format_error_not_complete));
            }
            String[] authCode = characterSequence.split("-");
            switch (wiegandType) {
                case WIEGAND_26:

                    // Bounds are powers of two minus one. WIEGAND_26 allows 255 (2^8 − 1) and then
                    // 65535 (2^16 − 1), so "255-65535" passes and "256-00000" fails. No field has
                    // more than seven digits, so Integer.valueOf stays in range.
                    if (Integer.valueOf(authCode[0]) > 255 || Integer.valueOf(authCode[1]) > 65535) {
                        return new Pair<>(false, MainApplication.getAppContext().getResources().getString(R.string.wiegand_num_format_error_26));
                    }
                    break;
                case GEO_64:

                    // Sixteen digits always fit in a long, so Long.valueOf cannot overflow here.
                    if (Long.valueOf(characterSequence) > 9999999999999999L) {
                        return new Pair<>(false, MainApplication.getAppContext().getResources().getString(R.string.wiegand_num_format_error_64));
                    }
                    break;
                case HID_32:

                    // HID_32 and GEO_34 share the same bounds, 65535 for each five-digit field,
                    // and differ only in the error message.
                    if (Integer.valueOf(authCode[0]) > 65535 || Integer.valueOf(authCode[1]) > 65535) {
                        return new Pair<>(false, MainApplication.getAppContext().getResources().getString(R.string.wiegand_num_format_error_32));
                    }
                    break;
                case GEO_34:

                    if (Integer.valueOf(authCode[0]) > 65535 || Integer.valueOf(authCode[1]) > 65535) {
                        return new Pair<>(false, MainApplication.getAppContext().getResources().getString(R.string.wiegand_num_format_error_34));
                    }
                    break;
                case HID_35:

                    // HID_35 allows 4095 (2^12 − 1) in the first field and 1048575 (2^20 − 1) in
                    // the second, so "4095-1048575" passes and "4096-0000001" fails.
                    if (Integer.valueOf(authCode[0]) > 4095 || Integer.valueOf(authCode[1]) > 1048575) {
                        return new Pair<>(false, MainApplication.getAppContext().getResources().getString(R.string.wiegand_num_format_error_35));
                    }
                    break;
                case HID_37:

                    // HID_37 allows 65535 in its first field and 524287 (2^19 − 1) in its
                    // six-digit second field.
                    if (Integer.valueOf(authCode[0]) > 65535 || Integer.valueOf(authCode[1]) > 524287) {
                        return new Pair<>(false, MainApplication.getAppContext().getResources().getString(R.string.wiegand_num_format_error_37));
                    }
                    break;
                case HID_40:

                    // The ten digits are parsed as a long because 9999999999 exceeds int. The
                    // limit is 4294967295 (2^32 − 1), so "4294967296" is rejected.
                    if (Long.valueOf(characterSequence) > 4294967295L) {
                        return new Pair<>(false, MainApplication.getAppContext().getResources().getString(R.string.wiegand_num_format_error_40));
                    }
                    break;
                default:
                    throw new RuntimeException("未知的 Wiegand Type");
            }

            // Reaching here means every check for the format passed. The second element is then
            // the literal "ok", not a resource string.
            return new Pair<>(true, "ok");
        }
    }
}
