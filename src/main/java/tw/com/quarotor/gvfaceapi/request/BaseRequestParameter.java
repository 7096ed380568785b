/*
 * Gson-serializes a request subclass, inherited private fields included, and throws a
 * RuntimeException if the resulting text does not contain the substring command.
 */
package tw.com.quarotor.gvfaceapi.request;

import com.google.gson.Gson;

public abstract class BaseRequestParameter {

    protected static String getJsonString(BaseRequestParameter parameter) {
        String jsonString = new Gson().toJson(parameter);
        if (!jsonString.contains("command")) {
            throw new RuntimeException("cgi command 沒有設定 command 值!! 快處理一下吧~~");
        }
        return jsonString;
    }
}
