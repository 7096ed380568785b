/*
 * Result holding the group list as a string-to-string map under the name group_list. The map is
 * null until set or parsed, so check it before iterating.
 */
package tw.com.quarotor.gvfaceapi.response;

import java.util.Map;

public class GroupListResult extends BaseResult {
    private Map<String, String> group_list;

    public Map<String, String> getGroup_list() {
        return group_list;
    }

    public void setGroup_list(Map<String, String> group_list) {
        this.group_list = group_list;
    }
}
