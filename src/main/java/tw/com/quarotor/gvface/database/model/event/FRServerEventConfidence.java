/*
 * Realm-stored record pairing an identifier and a name with a numeric score; each constructor
 * fills every field, and there are getters but no setters.
 */
package tw.com.quarotor.gvface.database.model.event;

import io.realm.RealmObject;

public class FRServerEventConfidence extends RealmObject {
    private String UUID;
    private String name;
    private double score;

    /*Realm的object必須有空的constructor 否則在讀取物件時會crash*/
    public FRServerEventConfidence() {
        this.UUID = "";
        this.name = "";
        this.score = 0;
    }

    /**
     * Stores the given values as they are, with no null checks and no range check on score.
     */
    public FRServerEventConfidence(String UUID, String name, double score) {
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
