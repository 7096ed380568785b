package tw.com.quarotor.gvfaceapi.response;

/**
 * Reply to register.php and unregister.php. Adds no fields; the outcome lies only in BaseResult.
 */
public class RegisterFcmResult extends BaseResult {

    public RegisterFcmResult() {
    }
}
