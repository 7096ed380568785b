/*
 * Result of clearing all events; it uses only BaseResult's code, status and command.
 */
package tw.com.quarotor.gvfaceapi.response;

public class ClearAllEventResult extends BaseResult {
}
