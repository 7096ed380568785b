/*
 * Checked exception family for API and device failures. Every instance carries a UUID string,
 * empty by default, and a result code that defaults to UNKNOWN_ERROR. Subclasses only choose which
 * of the two fields to fill.
 */
package tw.com.quarotor.gvface.myexception;

import tw.com.quarotor.gvfaceapi.Constants;

public class MyException extends Exception {

    public String UUID = "";
    public Constants.RESPONSE_RESULT_CODE resultCode = Constants.RESPONSE_RESULT_CODE.UNKNOWN_ERROR;

    public static class ApiResponseNotSuccessTokenException extends MyException{

        public ApiResponseNotSuccessTokenException(String UUID){
            super.UUID = UUID;
        }

        public ApiResponseNotSuccessTokenException(){}
    }

    /**
     * Each constructor sets just one field and leaves the other at its default. A code-based
     * instance therefore has an empty UUID, and a UUID-based one reports UNKNOWN_ERROR.
     */
    public static class ApiResponseNotSuccessException extends MyException{

        public ApiResponseNotSuccessException(Constants.RESPONSE_RESULT_CODE resultCode){
            super.resultCode = resultCode;
        }

        public ApiResponseNotSuccessException(String UUID){
            super.UUID = UUID;
        }

        public ApiResponseNotSuccessException(){}
    }

    public static class DeviceNotMatchException extends MyException{

        public DeviceNotMatchException(String UUID){
            super.UUID = UUID;
        }

        public DeviceNotMatchException(){}
    }

    /**
     * These two add no constructors, so they carry only the default UUID and result code.
     */
    public static class DeviceNotInDbException extends MyException{}

    public static class DeviceAlreadyInDbException extends MyException{}
}
