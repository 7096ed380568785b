/*
 * Realm-persisted record pairing a string identifier and a name with a double score; the
 * no-argument constructor fills empty strings and zero, and only getters are provided.
 */
package com.ralleria.facegate.database.model.event;

import io.realm.RealmObject;

public class EventConfidence extends RealmObject {

    private String UUID;
    private String name;
    private double score;

    public EventConfidence() {
        UUID = "";
        name = "";
        score = 0;
    }

    public EventConfidence(String UUID, String name, double score) {
        this.UUID = UUID;
        this.name = name;
        this.score = score;
    }

    public String getUUID() {
        return UUID;
    }

    public String getName() {
        return name;
    }

    public double getScore() {
        return score;
    }
}
