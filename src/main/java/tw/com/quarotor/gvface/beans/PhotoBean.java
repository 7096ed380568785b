package tw.com.quarotor.gvface.beans;

import android.graphics.Bitmap;

import java.io.Serializable;

import tw.com.quarotor.gvfaceapi.Constants;

/**
 * Holds one photo's quality result, its Base64 text and its bitmap. The bitmap is only the
 * screen's decoded copy: it is not serialised (Gson, Serializable) with the bean.
 */
public class PhotoBean implements Serializable {

    private Constants.RESPONSE_FACE_QUALIFIED_CODE resultCode;
    private String base64Str;
    private transient Bitmap bmp;

    public PhotoBean(){
        // A new bean starts as INIT_PHOTO with an empty string and no bitmap until the setters
        // replace them.
        resultCode = Constants.RESPONSE_FACE_QUALIFIED_CODE.INIT_PHOTO;
        base64Str = "";
        bmp = null;
    }


    public String getBase64Str() {
        return base64Str;
    }

    public void setBase64Str(String base64Str) {
        this.base64Str = base64Str;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public Constants.RESPONSE_FACE_QUALIFIED_CODE getResultCode() {
        return resultCode;
    }

    public void setResultCode(Constants.RESPONSE_FACE_QUALIFIED_CODE resultCode) {
        this.resultCode = resultCode;
    }
}
