/*
 * Holds one playback list result as plain serializable data: a result code, a device id, a type
 * string, a list of RpbEventListData entries, an optional DeviceVideoInfoYUVDataBean and a
 * fileBase flag. The getters and setters only store and return references, so callers share the
 * list and the nested objects rather than copies. Each RpbEventListData entry carries a start
 * time, a preview image URL, a file location and a file path, plus two values that start as null.
 */
package tw.com.quarotor.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaybackListInfoBean implements Serializable {
    private static final long serialVersionUID = 1868198821176631663L;

    /**
     * Defaults to -1 until setCode is called.
     */
    private int code = -1;
    private long deviceId;
    private String type = "";
    /**
     * Starts as an empty list, so it can be iterated right after construction without a null
     * check; the setter accepts any reference, including null.
     */
    private List<RpbEventListData> eventListData = new ArrayList<>();
    /**
     * Has no initializer, so it stays null until its setter is called.
     */
    private DeviceVideoInfoYUVDataBean deviceVideoInfoYUVDataBean;
    private boolean fileBase;

    public List<RpbEventListData> getEventListData() {
        return eventListData;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through
     * getEventListData.
     */
    public void setEventListData(List<RpbEventListData> eventListData) {
        this.eventListData = eventListData;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isFileBase() {
        return fileBase;
    }

    public void setFileBase(boolean fileBase) {
        this.fileBase = fileBase;
    }

    public DeviceVideoInfoYUVDataBean getDeviceVideoInfoYUVDataBean() {
        return deviceVideoInfoYUVDataBean;
    }

    public void setDeviceVideoInfoYUVDataBean(DeviceVideoInfoYUVDataBean deviceVideoInfoYUVDataBean) {
        this.deviceVideoInfoYUVDataBean = deviceVideoInfoYUVDataBean;
    }

    public static class RpbEventListData implements Serializable {
        private static final long serialVersionUID = 9120609241286657857L;
        /**
         * startTime defaults to 0 and the strings default to empty, while the boxed
         * isDstRollbackEvent and videoLengthSec start as null.
         */
        private Integer startTime = 0;
        private String preViewImageUrl = "";
        private Boolean isDstRollbackEvent = null;
        private String fileLoc = "";
        private String filePath = "";
        private Integer videoLengthSec = null;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getPreViewImageUrl() {
            return preViewImageUrl;
        }

        public void setPreViewImageUrl(String preViewImageUrl) {
            this.preViewImageUrl = preViewImageUrl;
        }

        public Integer getStartTime() {
            return startTime;
        }

        public void setStartTime(Integer startTime) {
            this.startTime = startTime;
        }

        /**
         * Returns the boxed value, which is null unless it was set; unboxing it straight into a
         * boolean would throw NullPointerException.
         */
        public Boolean getIsDstRollbackEvent() {
            return isDstRollbackEvent;
        }

        public void setIsDstRollbackEvent(Boolean dstRollbackEvent) {
            isDstRollbackEvent = dstRollbackEvent;
        }

        public String getFileLoc() {
            return fileLoc;
        }

        public void setFileLoc(String fileLoc) {
            this.fileLoc = fileLoc;
        }

        public Integer getVideoLengthSec() {
            return videoLengthSec;
        }

        public void setVideoLengthSec(Integer videoLengthSec) {
            this.videoLengthSec = videoLengthSec;
        }
    }
}
