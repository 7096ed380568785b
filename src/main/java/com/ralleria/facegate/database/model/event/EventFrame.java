/*
 * Realm-persisted frame record holding a frame string and a long timestamp, with get and set
 * access to both; the no-argument constructor starts them as an empty string and zero.
 */
package com.ralleria.facegate.database.model.event;

import io.realm.RealmObject;

public class EventFrame extends RealmObject {

    /**
     * Must match the timeStamp field's name for string-based Realm lookups or sorts.
     */
    public static final String EVENT_FRAME_PARAMETER_TIMESTAMP = "timeStamp";

    String frame;
    long timeStamp;

    public EventFrame() {
        this.frame = "";
        this.timeStamp = 0;
    }

    public EventFrame(long timeStamp, String frame) {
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
