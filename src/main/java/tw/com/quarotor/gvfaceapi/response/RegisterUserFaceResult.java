/*
 * Single face-registration result with a camera id, picture number, list of quality codes and
 * UUID, plus the status inherited from BaseResult. The batch result's StatusDetail holds the same
 * fields for each entry.
 */
package tw.com.quarotor.gvfaceapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tw.com.quarotor.gvfaceapi.Constants;

public class RegisterUserFaceResult extends BaseResult {
    @SerializedName("camera_id")
    @Expose
    private String cameraId;
    @SerializedName("pic_number")
    @Expose
    private String picNumber;
    /**
     * Stays null when the qualified key is missing from the response.
     */
    @SerializedName("qualified")
    @Expose
    private List<Constants.RESPONSE_FACE_QUALIFIED_CODE> qualified = null;
    /**
     * UUID has no SerializedName or Expose, so Gson matches it only by its field name, and not at
     * all when only Expose fields are included.
     */
    private String UUID;




    public RegisterUserFaceResult() {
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
}
