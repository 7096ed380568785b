package tw.com.quarotor.gvfaceapi.response.gvmsg;

/**
 * Reply to GET / on the message server. Nothing in it is read; a parsed body means the server
 * answers.
 */
public class GetVersionResult {
}
