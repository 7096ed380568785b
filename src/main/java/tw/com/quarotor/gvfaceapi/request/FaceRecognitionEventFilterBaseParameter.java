/*
 * Abstract base for the event-query requests. It holds a FilterBean that Gson writes under the key
 * filter, and subclasses add the command, the time range and the paging. FilterBean carries
 * optional text criteria plus two flags fixed by its constructor.
 */
package tw.com.quarotor.gvfaceapi.request;

public abstract class FaceRecognitionEventFilterBaseParameter extends BaseRequestParameter {
    /**
     * If a null filter is passed in, the filter key is left out of the JSON entirely.
     */
    private FilterBean filter;

    public FaceRecognitionEventFilterBaseParameter(FilterBean filter) {
        this.filter = filter;
    }

    public FilterBean getFilter() {
        return filter;
    }

    public static class FilterBean {
        private String name;
        private String adv_group;
        private String id;
        private String id2;
        private String wiegand_card_no;
        // Others
        private boolean without_snapshot;
        private boolean ignore_leave_event;

        /**
         * Any criterion passed as null is left out of the JSON, because Gson skips null fields by
         * default. without_snapshot is always false and ignore_leave_event always true, and both
         * are written even though no getter exposes them.
         */
        public FilterBean(String name, String adv_group, String id, String id2, String wiegand_card_no) {
            this.name = name;
            this.adv_group = adv_group;
            this.id = id;
            this.id2 = id2;
            this.wiegand_card_no = wiegand_card_no;
            this.without_snapshot = false;
            this.ignore_leave_event = true;
        }

        public String getName() {
            return name;
        }

        public String getAdv_group() {
            return adv_group;
        }

        public String getId() {
            return id;
        }

        public String getId2() {
            return id2;
        }

        public String getWiegand_card_no() {
            return wiegand_card_no;
        }
    }
}
