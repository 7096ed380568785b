package tw.com.quarotor.gvface.beans;

import java.io.Serializable;

/**
 * The face of one queried recognition event, handed to the event detail screen: who it was, the
 * group and notes stored for that person on the device, the snapshot (Base64) and the event date.
 * geoDeviceRealmId is the key of the device the event came from.
 */
public class QueryEventDetailBean implements Serializable {
    private String geoDeviceRealmId;
    private String name;
    private String group_name;
    private int group_id;
    private String noteOne;
    private String noteTwo;
    private int weigandType;
    private String weigandNumber;
    private String snapshot;
    private String date;

    public QueryEventDetailBean() {
    }

    public String getGeoDeviceRealmId() {
        return geoDeviceRealmId;
    }

    public void setGeoDeviceRealmId(String geoDeviceRealmId) {
        this.geoDeviceRealmId = geoDeviceRealmId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getNoteOne() {
        return noteOne;
    }

    public void setNoteOne(String noteOne) {
        this.noteOne = noteOne;
    }

    public String getNoteTwo() {
        return noteTwo;
    }

    public void setNoteTwo(String noteTwo) {
        this.noteTwo = noteTwo;
    }

    public int getWeigandType() {
        return weigandType;
    }

    public void setWeigandType(int weigandType) {
        this.weigandType = weigandType;
    }

    public String getWeigandNumber() {
        return weigandNumber;
    }

    public void setWeigandNumber(String weigandNumber) {
        this.weigandNumber = weigandNumber;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
