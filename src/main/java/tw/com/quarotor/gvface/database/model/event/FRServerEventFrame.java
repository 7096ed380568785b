/*
 * Realm-stored frame string tagged with a timestamp; it has no identifier field, and its two
 * fields are package-private rather than private.
 */
package tw.com.quarotor.gvface.database.model.event;

import io.realm.RealmObject;

public class FRServerEventFrame extends RealmObject {
    /**
     * Matches the timeStamp field name, for use wherever Realm takes field names as strings.
     */
    public static final String EVENT_FRAME_PARAMETER_TIMESTAMP = "timeStamp";
    long timeStamp;
    String frame;
    public FRServerEventFrame() {
        this.frame = "";
        this.timeStamp = 0;
    }

    public FRServerEventFrame(long timeStamp, String frame) {
        this.timeStamp = timeStamp;
        this.frame = frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getFrame() {
        return frame;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
