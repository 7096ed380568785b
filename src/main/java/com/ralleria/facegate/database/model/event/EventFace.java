/*
 * Realm-persisted face record with an identifier, a name, a snapshot string, a timestamp and an
 * optional link to one EventConfidence. Constructors set any value they don't take to an empty
 * string, zero or no confidence. Snapshot, timestamp and confidence can be changed after
 * construction. cascadeDelete removes the linked confidence together with the face.
 */
package com.ralleria.facegate.database.model.event;

import io.realm.RealmObject;

public class EventFace extends RealmObject {
    /**
     * Must stay equal to the name of the timeStamp field so that string-based Realm lookups or
     * sorts on that field resolve.
     */
    public static final String EVENT_FACE_PARAMETER_TIMESTAMP = "timeStamp";

    private String UUID;
    private String name;
    private String snapshot;
    private EventConfidence confidence;
    private long timeStamp;

    public EventFace() {
        UUID = "";
        name = "";
        snapshot = "";
        timeStamp = 0;
        confidence = null;
    }

    public EventFace(String UUID, String name) {
        this.UUID = UUID;
        this.name = name;
        this.snapshot = "";
        this.timeStamp = 0;
        this.confidence = null;
    }

    public EventFace(String UUID, String name, long timeStamp) {
        this.UUID = UUID;
        this.name = name;
        this.snapshot = "";
        this.timeStamp = timeStamp;
        this.confidence = null;
    }


    public EventFace(String UUID, String name, String snapshot) {
        this.UUID = UUID;
        this.name = name;
        this.snapshot = snapshot;
        this.timeStamp = 0;
        this.confidence = null;
    }

    /**
     * The linked confidence is deleted first, because a managed Realm object can no longer be read
     * once it has been removed. Both deletions require a managed object inside an open write
     * transaction.
     */
    public void cascadeDelete() {
        if (this.getConfidences() != null) {
            this.getConfidences().deleteFromRealm();
        }
        this.deleteFromRealm();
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

    public void setConfidence(EventConfidence confidence) {
        this.confidence = confidence;
    }

    /**
     * Returns the single linked confidence, or null when none has been set.
     */
    public EventConfidence getConfidences() {
        return confidence;
    }


    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
