/*
 * Batch face-removal result whose status_detail array maps to StatusDetail entries. Each entry
 * pairs a UUID with its own status, kept separate from the overall status in BaseResult.
 */
package tw.com.quarotor.gvfaceapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tw.com.quarotor.gvfaceapi.Constants;

public class RemoveUserFaceBatchResult extends BaseResult {

    public static class StatusDetail {
        /**
         * Defaults to NOT_UPLOAD for an entry whose JSON has no status key.
         */
        @SerializedName("status")
        @Expose
        private Constants.RESPONSE_RESULT_STATUS_CODE status =
                Constants.RESPONSE_RESULT_STATUS_CODE.NOT_UPLOAD;

        /**
         * UUID is unannotated, so Gson maps it under the name UUID, or skips it when only Expose
         * fields are included.
         */
        private String UUID;

        public StatusDetail() {
        }


        public String getUUID() {
            return UUID;
        }

        public void setUUID(String uuid) {
            UUID = uuid;
        }

        public Constants.RESPONSE_RESULT_STATUS_CODE getStatus() {
            return status;
        }

        public void setStatus(Constants.RESPONSE_RESULT_STATUS_CODE status) {
            this.status = status;
        }
    }

    /**
     * Null when status_detail is absent from the response.
     */
    @SerializedName("status_detail")
    @Expose
    private List<StatusDetail> userFaceResult;

    public RemoveUserFaceBatchResult() {
        super();
    }

    public List<StatusDetail> getUserFaceResult() {
        return userFaceResult;
    }

    public void setUserFaceResult(List<StatusDetail> userFaceResult) {
        this.userFaceResult = userFaceResult;
    }
}
