package tw.com.quarotor.gvface.database.model;

import io.realm.RealmObject;

/**
 * One face group of a device. Group ids repeat across devices, so the id is not a primary key.
 */
public class FaceGroupRealm extends RealmObject {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
