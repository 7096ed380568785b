/*
 * Base of each response class shown, carrying a result code, a status mapped to the JSON key
 * status, and a command string, while subclasses add their own payload fields.
 */
package tw.com.quarotor.gvfaceapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tw.com.quarotor.gvfaceapi.Constants;

public class BaseResult {
    /**
     * response code
     */
    private Constants.RESPONSE_RESULT_CODE resultCodeEnum = Constants.RESPONSE_RESULT_CODE.OK;

    /**
     * NOT_UPLOAD stays in place when the JSON has no status key, since Gson leaves fields that are
     * absent from the input at their initial value.
     */
    @SerializedName("status")
    @Expose
    private Constants.RESPONSE_RESULT_STATUS_CODE status =
            Constants.RESPONSE_RESULT_STATUS_CODE.NOT_UPLOAD;

    public Constants.RESPONSE_RESULT_CODE getResultCodeEnum() {
        return resultCodeEnum;
    }

    public void setResultCodeEnum(Constants.RESPONSE_RESULT_CODE resultCodeEnum) {
        this.resultCodeEnum = resultCodeEnum;
    }

    private String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Constants.RESPONSE_RESULT_STATUS_CODE getResultStatus() {
        return status;
    }

    public void setRseultStatus(Constants.RESPONSE_RESULT_STATUS_CODE status) {
        this.status = status;
    }
}
