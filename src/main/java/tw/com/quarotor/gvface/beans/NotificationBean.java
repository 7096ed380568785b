/*
 * Holds one recognition event as a plain object with the same fields as NotificationRealm: the
 * pushed title and body, the event's type, UUID and time, the UUID of the server that sent it, the
 * snapshot as a URL and as Base64 text, a read flag and the phone-side timestamps. Fields are set
 * one by one through setters, and nothing is validated.
 */
package tw.com.quarotor.gvface.beans;

import java.io.Serializable;

/**
 * One pushed recognition event. eventTime is the event's POSIX time in seconds; createdTime and
 * lastUpdateTime are the phone's milliseconds.
 */
public class NotificationBean implements Serializable {
    private String title;
    private String body;
    private long eventTime;
    private int eventType;
    private String eventUUID;
    private String frServerUUID;
    private String snapshotUrl;
    private String snapshotBase64;
    private long createdTime;
    private long lastUpdateTime;
    /**
     * A boolean field starts false, so a new bean counts as unread until setRead(true) is called.
     */
    private boolean isRead;

    /**
     * Leaves every field at Java's default: strings null, times and event type 0, and unread.
     */
    public NotificationBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getEventTime() {
        return eventTime;
    }

    /**
     * Because eventTime is in seconds and the other two times are in milliseconds, multiply it by
     * 1000 before comparing. For example, eventTime 5 matches a createdTime of 5000.
     */
    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getEventUUID() {
        return eventUUID;
    }

    public void setEventUUID(String eventUUID) {
        this.eventUUID = eventUUID;
    }

    public String getFrServerUUID() {
        return frServerUUID;
    }

    public void setFrServerUUID(String frServerUUID) {
        this.frServerUUID = frServerUUID;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public String getSnapshotBase64() {
        return snapshotBase64;
    }

    public void setSnapshotBase64(String snapshotBase64) {
        this.snapshotBase64 = snapshotBase64;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * The getter is named isRead and the setter setRead, following the JavaBeans naming for
     * booleans. A tool that maps by bean properties therefore sees a property called "read", not
     * "isRead".
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
