package tw.com.quarotor.gvfaceapi.response.gvmsg;

/**
 * Reply to POST /api/device on the message server. Nothing in it is read; a parsed body means
 * the phone was created.
 */
public class CreateDeviceResult {
}
