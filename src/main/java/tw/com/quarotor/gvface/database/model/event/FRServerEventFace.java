/*
 * Realm-stored face entry holding an identifier, a name, a snapshot string, a timestamp and an
 * optional link to one FRServerEventConfidence record. The constructors differ only in whether
 * they take snapshot or timeStamp, and the remaining fields default to empty strings, zero and a
 * null confidence. Setters fill those fields in later, and cascadeDelete removes the linked
 * confidence together with the entry.
 */
package tw.com.quarotor.gvface.database.model.event;

import io.realm.RealmObject;

public class FRServerEventFace extends RealmObject {
    /**
     * Matches the timeStamp field name, so it can stand for that field wherever Realm takes field
     * names as strings.
     */
    public static final String EVENT_FACE_PARAMETER_TIMESTAMP = "timeStamp";
    private String UUID;
    private String name;
    private String snapshot;
    private FRServerEventConfidence confidence;
    private long timeStamp;

    /*Realm的object必須有空的constructor 否則在讀取物件時會crash*/
    public FRServerEventFace() {
        this.UUID = "";
        this.name = "";
        this.snapshot = "";
        this.timeStamp = 0;
        this.confidence = null;
    }

    public FRServerEventFace(String UUID, String name) {
        this.UUID = UUID;
        this.name = name;
        this.snapshot = "";
        this.timeStamp = 0;
        this.confidence = null;
    }

    public FRServerEventFace(String UUID, String name, String snapshot) {
        this.UUID = UUID;
        this.name = name;
        this.snapshot = snapshot;
        this.timeStamp = 0;
        this.confidence = null;
    }

    public FRServerEventFace(String UUID, String name, long timeStamp) {
        this.UUID = UUID;
        this.name = name;
        this.snapshot = "";
        this.timeStamp = timeStamp;
        this.confidence = null;
    }

    /**
     * Like any deleteFromRealm call, this must run inside a Realm write transaction. The
     * confidence is read and deleted first because a deleted managed object's fields can no longer
     * be read.
     */
    public void cascadeDelete() {
        if (confidence != null) {
            confidence.deleteFromRealm();
        }
        deleteFromRealm();
    }

    public String getUUID() {
        return UUID;
    }

    public String getName() {
        return name;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public void setConfidence(FRServerEventConfidence confidence) {
        this.confidence = confidence;
    }

    /**
     * Returns the single linked confidence, or null when none was set.
     */
    public FRServerEventConfidence getConfidences() {
        return confidence;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
