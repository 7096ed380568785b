/*
 * Connect-device result that adds one boolean, filter_tag, mapped by its field name and false
 * until set.
 */
package tw.com.quarotor.gvfaceapi.response;

public class ConnectDeviceResult extends BaseResult {
    private boolean filter_tag;

    public boolean isFilter_tag() {
        return filter_tag;
    }

    public void setFilter_tag(boolean filter_tag) {
        this.filter_tag = filter_tag;
    }
}
