/*
 * Describes the disks reported for one query: an hdd_result code, a queryId and a list of HddInfo,
 * each with its own list of HddPartitions. All three classes are serializable holders whose
 * setters store references directly. The outer class is marked Cloneable, so Object.clone makes a
 * field-by-field copy in which hdd_info_list is the same list object.
 */
package tw.com.quarotor.android.bean;

import java.io.Serializable;
import java.util.List;

public class QueryDeviceHddBean implements Cloneable, Serializable {
    private static final long serialVersionUID = 4121409242642771250L;
    /**
     * Has no initializer, so it is null until setHdd_info_list runs, and readers must handle null.
     */
    private List<HddInfo> hdd_info_list;
    private long queryId;
    /**
     * Primitive int, so it reads 0 until it is set.
     */
    private int hdd_result;

    public List<HddInfo> getHdd_info_list() {
        return hdd_info_list;
    }

    public void setHdd_info_list(List<HddInfo> hdd_info_list) {
        this.hdd_info_list = hdd_info_list;
    }

    public int getHdd_result() {
        return hdd_result;
    }

    public void setHdd_result(int hdd_result) {
        this.hdd_result = hdd_result;
    }

    public long getQueryId() {
        return queryId;
    }

    public void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    public static class HddInfo implements Serializable {
        private static final long serialVersionUID = 3281154158834588166L;
        /**
         * The id and both sizes are int and default to 0; this class does not fix the unit of the
         * sizes.
         */
        private int disk_id = 0;
        private String disk_type;
        private int disk_total_size = 0;
        private int disk_total_free_size = 0;

        /**
         * Null until setPartitions is called, so an HddInfo can carry null here rather than an
         * empty list.
         */
        private List<HddPartitions> partitions;

        public int getDisk_id() {
            return disk_id;
        }

        public void setDisk_id(int disk_id) {
            this.disk_id = disk_id;
        }

        public String getDisk_type() {
            return disk_type;
        }

        public void setDisk_type(String disk_type) {
            this.disk_type = disk_type;
        }

        public int getDisk_total_size() {
            return disk_total_size;
        }

        public void setDisk_total_size(int disk_total_size) {
            this.disk_total_size = disk_total_size;
        }

        public int getDisk_total_free_size() {
            return disk_total_free_size;
        }

        public void setDisk_total_free_size(int disk_total_free_size) {
            this.disk_total_free_size = disk_total_free_size;
        }

        public List<HddPartitions> getPartitions() {
            return partitions;
        }

        /**
         * Keeps the caller's list reference rather than a copy.
         */
        public void setPartitions(List<HddPartitions> partitions) {
            this.partitions = partitions;
        }
    }

    /**
     * Mirrors the layout of HddInfo: an id, a name that stays null until set, and total and free
     * sizes that default to 0.
     */
    public static class HddPartitions implements Serializable {
        private static final long serialVersionUID = 2401715891973007428L;
        private int partition_id = 0;
        private String partition_name;
        private int partition_total_size = 0;
        private int partition_total_free_size = 0;

        public String getPartition_name() {
            return partition_name;
        }

        public void setPartition_name(String partition_name) {
            this.partition_name = partition_name;
        }

        public int getPartition_id() {
            return partition_id;
        }

        public void setPartition_id(int partition_id) {
            this.partition_id = partition_id;
        }

        public int getPartition_total_size() {
            return partition_total_size;
        }

        public void setPartition_total_size(int partition_total_size) {
            this.partition_total_size = partition_total_size;
        }

        public int getPartition_total_free_size() {
            return partition_total_free_size;
        }

        public void setPartition_total_free_size(int partition_total_free_size) {
            this.partition_total_free_size = partition_total_free_size;
        }
    }
}
