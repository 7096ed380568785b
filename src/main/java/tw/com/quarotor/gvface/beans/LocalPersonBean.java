/*
 * Carries the same person fields as LocalPersonRealm, but in plain Java lists of PhotoBean and
 * GeoDeviceBean instead of Realm lists. It adds one field that the Realm model lacks, the status
 * the device gave for the last upload. Each field is read and written through its own getter and
 * setter, and no value is checked.
 */
package tw.com.quarotor.gvface.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tw.com.quarotor.gvfaceapi.Constants;

/**
 * A person kept on the phone, with face photos and the devices the person was uploaded to, and
 * the device's answer to the last upload.
 */
public class LocalPersonBean implements Serializable {
    private String id;
    private String name;
    /**
     * groupId is an int, so a person whose group was never set reads as 0.
     */
    private int groupId;
    private String note1;
    private String note2;
    private String wiegandNo;
    /**
     * wiegandType likewise reads as 0 until it is set.
     */
    private int wiegandType;
    private long createdTime;
    private long lastUpdateTime;
    private List<PhotoBean> photos;
    private List<GeoDeviceBean> geoDevices;
    /**
     * The constructor does not set this field, so it stays null until setUploadResultStatus is
     * called, and readers must allow for null.
     */
    private Constants.RESPONSE_RESULT_STATUS_CODE uploadResultStatus;

    public LocalPersonBean() {
        // Lists start empty, never null, the way PhotoBean starts with an empty string.
        photos = new ArrayList<>();
        geoDevices = new ArrayList<>();
    }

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

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public List<PhotoBean> getPhotos() {
        // Returns the bean's own list, not a copy, so adding to or removing from it changes this
        // person's photos.
        return photos;
    }

    public void setPhotos(List<PhotoBean> photos) {
        // Stores the caller's list reference as it is. The empty list from the constructor is
        // replaced, and passing null here makes getPhotos return null.
        this.photos = photos;
    }

    public List<GeoDeviceBean> getGeoDevices() {
        return geoDevices;
    }

    public void setGeoDevices(List<GeoDeviceBean> geoDevices) {
        // Stores the reference as it is, like setPhotos, so a null passed here makes getGeoDevices
        // return null.
        this.geoDevices = geoDevices;
    }

    public Constants.RESPONSE_RESULT_STATUS_CODE getUploadResultStatus() {
        return uploadResultStatus;
    }

    public void setUploadResultStatus(Constants.RESPONSE_RESULT_STATUS_CODE uploadResultStatus) {
        this.uploadResultStatus = uploadResultStatus;
    }
}
