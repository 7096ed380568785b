/*
 * Batch face-registration result. The status_detail array becomes a list of StatusDetail entries,
 * each with its own camera id, picture number, quality codes, UUID and status, while BaseResult
 * keeps the overall status for the whole batch.
 */
package tw.com.quarotor.gvfaceapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tw.com.quarotor.gvfaceapi.Constants;

public class RegisterUserFaceBatchResult extends BaseResult {

    /**
     * One element of the status_detail array. It has the same fields as RegisterUserFaceResult
     * plus a status of its own, and it does not extend BaseResult.
     */
    public static class StatusDetail {
        @SerializedName("camera_id")
        @Expose
        private String cameraId;
        @SerializedName("pic_number")
        @Expose
        private String picNumber;
        /**
         * The list stays null rather than empty when an entry lacks the qualified key, so
         * null-check it before iterating.
         */
        @SerializedName("qualified")
        @Expose
        private List<Constants.RESPONSE_FACE_QUALIFIED_CODE> qualified = null;
        /**
         * UUID has no Gson annotations, so it is mapped under the name UUID by default, or skipped
         * when Gson includes only Expose fields.
         */
        private String UUID;


        /**
         * Each entry's status defaults to NOT_UPLOAD when that entry has no status key.
         */
        @SerializedName("status")
        @Expose
        private Constants.RESPONSE_RESULT_STATUS_CODE status =
                Constants.RESPONSE_RESULT_STATUS_CODE.NOT_UPLOAD;

        public StatusDetail() {
        }


        public String getUUID() {
            return UUID;
        }

        public void setUUID(String uuid) {
            UUID = uuid;
        }

        public String getCameraId() {
            return cameraId;
        }

        public void setCameraId(String cameraId) {
            this.cameraId = cameraId;
        }

        public String getPicNumber() {
            return picNumber;
        }

        public void setPicNumber(String picNumber) {
            this.picNumber = picNumber;
        }

        public List<Constants.RESPONSE_FACE_QUALIFIED_CODE> getQualified() {
            return qualified;
        }

        public void setQualified(List<Constants.RESPONSE_FACE_QUALIFIED_CODE> qualified) {
            this.qualified = qualified;
        }

        public Constants.RESPONSE_RESULT_STATUS_CODE getStatus() {
            return status;
        }

        public void setStatus(Constants.RESPONSE_RESULT_STATUS_CODE status) {
            this.status = status;
        }
    }

    @SerializedName("status_detail")
    @Expose
    private List<StatusDetail> userFaceResult;

    public RegisterUserFaceBatchResult() {
        super();
    }

    public List<StatusDetail> getUserFaceResult() {
        return userFaceResult;
    }

    public void setUserFaceResult(List<StatusDetail> userFaceResult) {
        this.userFaceResult = userFaceResult;
    }
}
