/*
 * Stores a local person in Realm under the id primary key. The face photos are a list of
 * PhotoRealm objects, and the devices the person went to are a list of links to GeoDeviceRealm
 * objects, so one stored device can be linked from many persons. All fields are plain values that
 * are read and written through getters and setters.
 */
package tw.com.quarotor.gvface.database.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A person kept on the phone with face photos, and the devices the person was uploaded to.
 */
public class LocalPersonRealm extends RealmObject {
    /**
     * Realm allows only one object per id, so saving a person whose id is already stored has to
     * update that person rather than insert a new one.
     */
    @PrimaryKey
    private String id;
    private String name;
    private int groupId;
    private String note1;
    private String note2;
    private String wiegandNo;
    private int wiegandType;
    /**
     * Realm does not fill these times itself, so the code that saves a person has to set them.
     */
    private long createdTime;
    private long lastUpdateTime;
    private RealmList<PhotoRealm> photos;
    /**
     * These are links, not copies: deleting a GeoDeviceRealm also removes it from this list in
     * every person.
     */
    private RealmList<GeoDeviceRealm> geoDevices;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getNote1() {
        return note1;
    }

    public void setNote1(String note1) {
        this.note1 = note1;
    }

    public String getNote2() {
        return note2;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public String getWiegandNo() {
        return wiegandNo;
    }

    public void setWiegandNo(String wiegandNo) {
        this.wiegandNo = wiegandNo;
    }

    public int getWiegandType() {
        return wiegandType;
    }

    public void setWiegandType(int wiegandType) {
        this.wiegandType = wiegandType;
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

    public RealmList<PhotoRealm> getPhotos() {
        return photos;
    }

    public void setPhotos(RealmList<PhotoRealm> photos) {
        this.photos = photos;
    }

    public RealmList<GeoDeviceRealm> getGeoDevices() {
        return geoDevices;
    }
}
