/*
 * Carries one boxed Boolean success flag, which stays null until setSuccess is called.
 */
package tw.com.quarotor.gvface.eventbus;

public class ConnectDeviceResultEvent {

    private Boolean isSuccess;

    public Boolean getSuccess() {
        return isSuccess;
    }
    public void setSuccess(Boolean success) {
        isSuccess = success;
    }
}
