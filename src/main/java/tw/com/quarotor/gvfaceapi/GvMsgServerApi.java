/*
 * Declares two endpoints that Retrofit turns into Call objects. Both paths start with '/', so
 * Retrofit resolves them from the host root and drops any path in the base URL.
 */
package tw.com.quarotor.gvfaceapi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import tw.com.quarotor.gvfaceapi.request.gvmsg.CreateDeviceRequestParameter;
import tw.com.quarotor.gvfaceapi.response.gvmsg.CreateDeviceResult;
import tw.com.quarotor.gvfaceapi.response.gvmsg.GetVersionResult;

public interface GvMsgServerApi {
    /**
     * Interface fields are implicitly public, static and final.
     */
    String HEADER_CONNECTION = "Connection";

    @GET("/")
    Call<GetVersionResult> getVersion();

    @Headers("Content-Type: application/json")
    @POST("/api/device")
    Call<CreateDeviceResult> createDeviceResultApi(
            @Header("server_uuid") String appUUid,
            @Body CreateDeviceRequestParameter requestParameter);
}
