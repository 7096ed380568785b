/*
 * Builds the JSON for an event query on one camera index. It uses the same command string as
 * FaceRecongitionEventRequestParameter and adds cam_idx to the time range, paging and inherited
 * filter. The factory passes its arguments through unchanged, and none is range-checked here.
 */
package tw.com.quarotor.gvfaceapi.request;

public class FaceRecongitionEventCameraIndexRequestParameter extends FaceRecognitionEventFilterBaseParameter {
    private final String command;
    private PageBean page;
    private long timeslot_start;
    private long timeslot_end;
    private int cam_idx;

    /**
     * offset and limit go into a nested page object; for example, offset 20 and limit 10 give
     * "page":{"offset":20,"limit":10}. A cam_idx of 0 is still written, because Gson keeps
     * primitive values.
     */
    public FaceRecongitionEventCameraIndexRequestParameter(long timeslot_start, long timeslot_end, int cam_idx, int offset, int limit, FilterBean filterBean) {
        super(filterBean);
        command = "face_recognition_event_with_face_snapshot";
        page = new PageBean(offset, limit);
        this.timeslot_start = timeslot_start;
        this.timeslot_end = timeslot_end;
        this.cam_idx = cam_idx;
    }

    public static String createFaceRecongitionEventCameraIndexRequestData(long timeslot_start, long timeslot_end, int cam_idx, int offset, int limit, FaceRecognitionEventFilterBaseParameter.FilterBean filterBean) {
        FaceRecongitionEventCameraIndexRequestParameter parameter = new FaceRecongitionEventCameraIndexRequestParameter(timeslot_start, timeslot_end, cam_idx, offset, limit, filterBean);
        return BaseRequestParameter.getJsonString(parameter);
    }

    /**
     * This is a separate type from the PageBean in FaceRecongitionEventRequestParameter, though it
     * has the same two fields.
     */
    public static class PageBean {
        private int offset;
        private int limit;

        public PageBean(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        public int getOffset() {
            return offset;
        }

        public int getLimit() {
            return limit;
        }
    }
}
