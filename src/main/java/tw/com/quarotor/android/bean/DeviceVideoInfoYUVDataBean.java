package tw.com.quarotor.android.bean;

import java.io.Serializable;

/**
 * The decoded video frame that a PlaybackListInfoBean may carry. Nothing in the app fills or
 * reads one; it is Serializable so that the bean holding it stays Serializable.
 */
public class DeviceVideoInfoYUVDataBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
