package tw.com.quarotor.gvfaceapi.response;

/**
 * Reply to "get_server_type". Adds no fields; an FR server echoes the command in BaseResult's
 * command.
 */
public class DeviceTypeResult extends BaseResult {

    public DeviceTypeResult() {
    }
}
