/*
 * Retrofit interface that declares the HTTP calls to the device and to the mobile message
 * registration endpoints. Every device operation is a form-encoded POST to one proxy path with the
 * request text in the apibody field, and the return type only chooses which result class the
 * response is converted into. Two event calls add extra form fields, and the two user registration
 * calls also send a Connection header whose value the caller supplies. Paths have no leading
 * slash, so Retrofit resolves them under the base URL's path. Each method returns a Call that does
 * nothing until it is executed or enqueued.
 */
package tw.com.quarotor.gvfaceapi;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import tw.com.quarotor.gvfaceapi.response.ClearAllEventResult;
import tw.com.quarotor.gvfaceapi.response.ClearAllUserResult;
import tw.com.quarotor.gvfaceapi.response.ConnectDeviceResult;
import tw.com.quarotor.gvfaceapi.response.DeviceTimestampAndTimeZoneResult;
import tw.com.quarotor.gvfaceapi.response.DeviceTypeResult;
import tw.com.quarotor.gvfaceapi.response.FaceNameListResult;
import tw.com.quarotor.gvfaceapi.response.FaceRecognitionEnableResult;
import tw.com.quarotor.gvfaceapi.response.FaceRecognitionStatusResult;
import tw.com.quarotor.gvfaceapi.response.FaceRecongitionEventResult;
import tw.com.quarotor.gvfaceapi.response.GetDeviceInfoResult;
import tw.com.quarotor.gvfaceapi.response.GroupListResult;
import tw.com.quarotor.gvfaceapi.response.RegisterFcmResult;
import tw.com.quarotor.gvfaceapi.response.RegisterUserFaceBatchResult;
import tw.com.quarotor.gvfaceapi.response.RegisterUserFaceResult;
import tw.com.quarotor.gvfaceapi.response.RemoveUserFaceBatchResult;
import tw.com.quarotor.gvfaceapi.response.RemoveUserFaceResult;
import tw.com.quarotor.gvfaceapi.response.UpdateUserFaceResult;
import tw.com.quarotor.gvfaceapi.response.UserFaceImageResult;

public interface GvFaceApi {
    /**
     * Header name bound by the two user registration calls; the value is passed in per request.
     */
    public static final String HEADER_CONNECTION = "Connection";

    /** API Proxy **/
    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<ConnectDeviceResult> connectDeviceApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<DeviceTimestampAndTimeZoneResult> deviceTimestampAndTimeZoneApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<GetDeviceInfoResult> getDeviceInfoApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<UserFaceImageResult> userFaceImageApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    /**
     * Sends the username and password as separate form fields next to the body, using the keys
     * from Constants.
     */
    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<FaceRecongitionEventResult> faceRecognitionEventApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody, @Field(Constants.CGI_USERNAME)String userName,@Field(Constants.CGI_PASSWORD)String passwd);

    /**
     * Both ints are form-encoded as decimal text under the long polling keys, and the response
     * type is the same as for the plain event query.
     */
    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<FaceRecongitionEventResult> faceRecognitionByLongPollingEventApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody, @Field(Constants.CGI_LONG_POLLING)int longPolling , @Field(Constants.CGI_LONG_POLLING_TIME)int longPollingTime);

    /**
     * A Connection header value is set per request here, unlike the other proxy calls.
     */
    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<RegisterUserFaceResult> registerUserFaceApi(@Header(HEADER_CONNECTION) String connection, @Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    /**
     * Batch variant that takes the same header and body arguments as the single registration call.
     */
    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<RegisterUserFaceBatchResult> registerUserFaceBatchApi(@Header(HEADER_CONNECTION) String connection, @Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<RemoveUserFaceResult> removeUserFaceApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<RemoveUserFaceBatchResult> removeUserFaceBatchApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<UpdateUserFaceResult> updateUserFaceApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<FaceRecognitionStatusResult> faceRecognitionStatusApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<FaceRecognitionEnableResult> faceRecognitionEnableApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<ClearAllUserResult> clearAllUserApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<ClearAllEventResult> clearAllEventApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    /**
     * Uses the same proxy path as the other calls, so only the command inside the body separates a
     * name list request from the others.
     */
    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<FaceNameListResult> faceNameListApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<GroupListResult> groupListApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);

    /**
     * Last proxy call. The registration and unregistration calls that follow post to separate
     * register.php and unregister.php paths with individual mobile fields instead of an apibody,
     * and both are converted into RegisterFcmResult.
     */
    @FormUrlEncoded
    @POST("cgibin/ApiProxy.cgi")
    Call<DeviceTypeResult> deviceTypeApi(@Field(Constants.CGI_APIBODY_HEAD) String cgiAPIBody);



    /**註冊 FCM **/
    @FormUrlEncoded
    @POST("api/mobile/register.php")
    Call<RegisterFcmResult> registerFcm(@Field(Constants.CGI_MOBILE_NAME) String mobileName,
                                        @Field(Constants.CGI_MOBILE_OS_VERSION) String mobileOsVersion,
                                        @Field(Constants.CGI_MOBILE_APP_VERSION) String mobileAppVersion,
                                        @Field(Constants.CGI_MOBILE_I18N) String mobile_i18n,
                                        @Field(Constants.CGI_MOBILE_FCM_TOKEN) String mobileFcmToken,
                                        @Field(Constants.CGI_MOBILE_PLATFORM) String mobilePlatform);


    /**登出 FCM **/
    @FormUrlEncoded
    @POST("api/mobile/unregister.php")
    Call<RegisterFcmResult> unRegisterFcm(@Field(Constants.CGI_MOBILE_FCM_TOKEN) String mobileFcmToken);

}
