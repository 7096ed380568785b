/*
 * Wraps a face-recognition device's HTTP API in blocking methods that each return a typed result
 * object. The constructor builds an OkHttp client with 15-second timeouts and an interceptor that
 * appends the account, password and fixed fields to every form-encoded POST body. When HTTPS is
 * requested, it also installs a socket factory and hostname verifier that defer to the platform
 * defaults, and Retrofit turns the GvFaceApi interface into the gvFaceApi proxy. Most public
 * methods ask a request-parameter helper for a request string, run the matching gvFaceApi call on
 * the calling thread, and turn HTTP errors or I/O failures into a result carrying an error code.
 * The constructor must finish before any API method runs, since every method reads gvFaceApi.
 */
package tw.com.quarotor.gvfaceapi;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tw.com.quarotor.gvfaceapi.request.ClearAllEventRequestParameter;
import tw.com.quarotor.gvfaceapi.request.ConnectDeviceRequestParameter;
import tw.com.quarotor.gvfaceapi.request.DeviceTimestampAndTimeZoneRequestParameter;
import tw.com.quarotor.gvfaceapi.request.DeviceTypeRequestParameter;
import tw.com.quarotor.gvfaceapi.request.FaceNameListRequestParameter;
import tw.com.quarotor.gvfaceapi.request.FaceRecognitionEnableRequestParameter;
import tw.com.quarotor.gvfaceapi.request.FaceRecognitionEventByLongPollingParameter;
import tw.com.quarotor.gvfaceapi.request.FaceRecognitionEventFilterBaseParameter;
import tw.com.quarotor.gvfaceapi.request.FaceRecognitionStatusRequestParameter;
import tw.com.quarotor.gvfaceapi.request.FaceRecongitionEventCameraIndexRequestParameter;
import tw.com.quarotor.gvfaceapi.request.FaceRecongitionEventRequestParameter;
import tw.com.quarotor.gvfaceapi.request.GetDeviceInfoRequestParameter;
import tw.com.quarotor.gvfaceapi.request.GroupListRequestParameter;
import tw.com.quarotor.gvfaceapi.request.RegisterUserFaceBatchRequestParameter;
import tw.com.quarotor.gvfaceapi.request.RegisterUserFaceParameter;
import tw.com.quarotor.gvfaceapi.request.RegisterUserFaceRequestParameter;
import tw.com.quarotor.gvfaceapi.request.RemoveUserFaceBatchRequestParameter;
import tw.com.quarotor.gvfaceapi.request.RemoveUserFaceRequestParameter;
import tw.com.quarotor.gvfaceapi.request.UpdateUserFaceRequestParameter;
import tw.com.quarotor.gvfaceapi.request.UserFaceImageRequestParameter;
import tw.com.quarotor.gvfaceapi.request.UserInfoBaseParameter;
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

public class FaceHttpApiClient {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Static, so all instances share it, and each new FaceHttpApiClient replaces it before
     * building its own OkHttp client.
     */
    private static SSLSocketClient sslSocketClient = null;
    /**
     * Kept after construction so getDeviceInfoApi can fetch the same Gson converter to decode
     * error bodies.
     */
    private Retrofit retrofitsAdapter = null;
    /**
     * Retrofit proxy for GvFaceApi. It stays null until the constructor assigns it, and every API
     * method calls through it.
     */
    private GvFaceApi gvFaceApi = null;
    /**
     * Static and replaced by each constructor call. A Retrofit instance keeps the client it was
     * built with, so older instances still use their own client.
     */
    private static OkHttpClient okHttpsClient = null;
    private final int DEFAUT_TIME_OUT_SEC = 15;
    /**
     * Read only while the constructor builds the client, so changing it afterwards does not alter
     * the timeouts already in effect.
     */
    private int timeOutSec = DEFAUT_TIME_OUT_SEC;

    /**
     * Creates one client bound to a single host and port. The account and password given here are
     * sent with every form POST this instance makes.
     */
    public FaceHttpApiClient(@NonNull String strHost, int iPort, @NonNull String strAccount, @NonNull String strPassword, boolean isUseHttps) {
        // TextUtils.isEmpty is true for both null and "", so a null argument throws here despite
        // @NonNull. The exception carries no message, and iPort is not checked.
        if (TextUtils.isEmpty(strHost) || TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strPassword)) {
            throw new RuntimeException();
        }
        // Created on both the HTTPS and the HTTP path. Its socket factory and verifier are read
        // only by the HTTPS builder below.
        sslSocketClient = new SSLSocketClient();

        //request and response info display
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // With level NONE the interceptor passes requests through without logging. It is added
        // before the credentials interceptor, so a higher level would log each request as it was
        // before username and password were appended.
        loggingInterceptor.setLevel(level);

        //account and password added to every POST form body
        AccountAndPasswordInterceptor accountAndPasswordInterceptor = new AccountAndPasswordInterceptor(strAccount, strPassword);
        if (isUseHttps) {
            // Read, connect and write timeouts all use timeOutSec. retryOnConnectionFailure lets
            // OkHttp retry some failed connection attempts on its own before execute() gives up.
            okHttpsClient = new OkHttpClient.Builder()
                    .readTimeout(timeOutSec, TimeUnit.SECONDS)
                    .connectTimeout(timeOutSec, TimeUnit.SECONDS)
                    .writeTimeout(timeOutSec, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .sslSocketFactory(sslSocketClient.getSSLSocketFactory())
                    .hostnameVerifier(sslSocketClient.getHostnameVerifier())
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(accountAndPasswordInterceptor)
                    .build();
            if (retrofitsAdapter == null) {
                retrofitsAdapter = new Retrofit.Builder()
                        .baseUrl("https://" + strHost +  ":" + iPort)
                        .client(okHttpsClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                // Each GvFaceApi method becomes a Call that the API methods below execute
                // synchronously.
                gvFaceApi = retrofitsAdapter.create(GvFaceApi.class);
            }
        } else {
            // Plain HTTP client with the same timeouts and interceptors. It has no custom socket
            // factory or verifier, so OkHttp's defaults apply.
            okHttpsClient = new OkHttpClient.Builder()
                    .readTimeout(timeOutSec, TimeUnit.SECONDS)
                    .connectTimeout(timeOutSec, TimeUnit.SECONDS)
                    .writeTimeout(timeOutSec, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(accountAndPasswordInterceptor)
                    .build();
            if (retrofitsAdapter == null) {
                retrofitsAdapter = new Retrofit.Builder()
                        .baseUrl("http://" + strHost +  ":" + iPort)
                        .client(okHttpsClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                gvFaceApi = retrofitsAdapter.create(GvFaceApi.class);
            }
        }
    }

    /**
     * Application interceptor that adds the login and fixed module fields to form posts. Being
     * static, it holds only the two strings given to it.
     */
    public static class AccountAndPasswordInterceptor implements Interceptor {
        private final String account;
        private final String password;

        public AccountAndPasswordInterceptor(@NonNull String account, String password) {
            this.account = account;
            this.password = password;
        }

        @NonNull
        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
            // add param
            Request originalRequest = chain.request();
            // Rebuilds the URL and request without changes, so reqBuild starts out equal to the
            // original request.
            HttpUrl httpUrl = originalRequest.url().newBuilder().build();
            Request reqBuild = originalRequest.newBuilder().url(httpUrl).build();
            // A GET, a multipart body or a JSON body skips this block and is forwarded unchanged.
            if (reqBuild.method().equals("POST") && reqBuild.body() instanceof FormBody) {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                FormBody formBody = (FormBody) reqBuild.body();

                // Copies the existing pairs with their already-encoded names and values, so they
                // are not percent-encoded a second time.
                for (int i = 0; i < formBody.size(); i++) {
                    formBodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                }
                // add() percent-encodes account and password, while the two fixed fields are added
                // as literal encoded text. The new fields follow the original ones, so a body a=1
                // becomes a=1&username=…&password=…&modulename=…&charset=utf-8. A form that
                // already had a username field ends up sending it twice.
                formBody =
                        formBodyBuilder
                                .add("username", account)
                                .add("password", password)
                                .addEncoded("modulename", "com.ralleria.enrollservice")
                                .addEncoded("charset", "utf-8").build();

                // newBuilder keeps the URL and headers, and post() swaps in the extended body.
                reqBuild = reqBuild.newBuilder().post(formBody).build();
            }
            // Passes the possibly rewritten request to the rest of the chain and returns the
            // network response unchanged.
            return chain.proceed(reqBuild);
        }
    }

    /**
     * Supplies the TLS pieces for the HTTPS client. Both pieces defer every decision to the
     * platform defaults.
     */
    private class SSLSocketClient {

        //https ssl certificate client
        public SSLSocketFactory getSSLSocketFactory() {
            try {
                // Any failure here, such as the protocol being unavailable or init rejecting its
                // arguments, is wrapped in a RuntimeException. An HTTPS constructor call then
                // fails with an unchecked exception.
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, getTrustManager(), new SecureRandom());
                return sslContext.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        //https ssl certificate client
        private TrustManager[] getTrustManager() throws GeneralSecurityException {
            // init with a null KeyStore makes the factory use the platform's default trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The platform's default algorithm gives one trust manager, an X509TrustManager.
            final X509TrustManager defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            // Each method forwards to the default manager, so whether a certificate chain is
            // accepted is decided by the platform. A rejected chain throws CertificateException,
            // which aborts the handshake.
            return new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String s) throws CertificateException {
                        defaultTrustManager.checkClientTrusted(chain, s);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String s) throws CertificateException {
                        defaultTrustManager.checkServerTrusted(chain, s);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return defaultTrustManager.getAcceptedIssuers();
                    }
                }
            };
        }
        //https ssl certificate client
        public HostnameVerifier getHostnameVerifier() {
            // The default verifier is looked up on every call. A default later replaced through
            // HttpsURLConnection.setDefaultHostnameVerifier therefore applies to later handshakes.
            return new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };
        }
    }

    /**
     * Sends the connect request and returns its decoded result. execute() blocks the calling
     * thread, so on Android this must run off the main thread, where network I/O raises
     * NetworkOnMainThreadException.
     */
    public ConnectDeviceResult connectDeviceApi() {
        // The helper builds the whole request string, which is passed as the single argument of
        // the GvFaceApi call.
        String strRequestData = ConnectDeviceRequestParameter.createConnectDeviceRequestData();
        Call<ConnectDeviceResult> caller = gvFaceApi.connectDeviceApi(strRequestData);
        try {
            // Network failures and timeouts surface from execute() as IOException and are handled
            // by the catch below.
            Response<ConnectDeviceResult> response = caller.execute();
            if (response != null) {
                // A non-2xx status with an error body gives a fresh result whose code is
                // HTTP_REQUEST_EXCEPTION. The error body's content is discarded.
                if (!response.isSuccessful() && response.errorBody() != null) {
                    ConnectDeviceResult result = new ConnectDeviceResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            // A 2xx status returns the Gson-decoded body. A non-2xx status without an error body
            // also reaches this line, where Retrofit's body() is null.
            return response.body();
        } catch (IOException e) {
            // After printing the trace, control falls through to build the fallback result below.
            e.printStackTrace();
        }
        // Fallback result for any IOException, carrying the same code as an HTTP error, so callers
        // cannot tell the two apart.
        ConnectDeviceResult result = new ConnectDeviceResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Same request and error mapping as connectDeviceApi, using the device-type helper and
     * endpoint.
     */
    public DeviceTypeResult deviceTypeApi() {
        String strRequestData = DeviceTypeRequestParameter.createDeviceTypeRequestData();
        Call<DeviceTypeResult> caller = gvFaceApi.deviceTypeApi(strRequestData);
        try {
            Response<DeviceTypeResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    DeviceTypeResult result = new DeviceTypeResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DeviceTypeResult result = new DeviceTypeResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Fetches the group list with the same flow as connectDeviceApi. Only 2xx responses return
     * decoded data.
     */
    public GroupListResult groupListApi() {
        String strRequestData = GroupListRequestParameter.createGroupListRequestData();
        Call<GroupListResult> caller = gvFaceApi.groupListApi(strRequestData);
        try {
            Response<GroupListResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    GroupListResult result = new GroupListResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GroupListResult result = new GroupListResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Reads the device timestamp and time zone. HTTP errors and I/O failures both give
     * HTTP_REQUEST_EXCEPTION.
     */
    public DeviceTimestampAndTimeZoneResult deviceTimestampAndTimeZoneApi() {
        String strRequestData = DeviceTimestampAndTimeZoneRequestParameter.createDeviceTimestampAndTimeZoneRequestData();
        Call<DeviceTimestampAndTimeZoneResult> caller = gvFaceApi.deviceTimestampAndTimeZoneApi(strRequestData);
        try {
            Response<DeviceTimestampAndTimeZoneResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    DeviceTimestampAndTimeZoneResult result = new DeviceTimestampAndTimeZoneResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DeviceTimestampAndTimeZoneResult result = new DeviceTimestampAndTimeZoneResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Unlike the other methods, this one separates a server error status and a timeout from other
     * failures.
     */
    public FaceNameListResult faceNameListApi() {
        String strRequestData = FaceNameListRequestParameter.createFaceNameListRequestRequestData();
        Call<FaceNameListResult> caller = gvFaceApi.faceNameListApi(strRequestData);
        try {
            Response<FaceNameListResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    FaceNameListResult result = new FaceNameListResult();
                    // Only a status exactly equal to Constants.HTTP_ERROR_CODE_5XX maps to
                    // HTTP_INTERNAL_SERVER_ERROR; any other error status maps to
                    // HTTP_REQUEST_EXCEPTION.
                    if (response.code() == Constants.HTTP_ERROR_CODE_5XX) {
                        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_INTERNAL_SERVER_ERROR);
                    } else {
                        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    }
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            FaceNameListResult result = new FaceNameListResult();
            // Tests the exception message for an exact match. A null message fails the equals
            // check, so it falls into HTTP_REQUEST_EXCEPTION along with every other I/O failure.
            if ("timeout".equals(e.getMessage())) {
                result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_TIMEOUT);
            } else {
                result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
            }
            // Returns from inside the catch, so this method never reaches a trailing fallback the
            // way the others do.
            return result;
        }
    }

    /**
     * Registers one user from an id, an info bean and a list of face-data strings, all folded into
     * one request string by the helper.
     */
    public RegisterUserFaceResult registerUserFaceApi(String strUserId, UserInfoBaseParameter.InfoBean infoBean, List<String> listFaceData) {
        String strRequestData = RegisterUserFaceRequestParameter.createRegisterUserFaceRequestRequestData(strUserId, infoBean, listFaceData);
        // The literal "keep-alive" is passed as the first argument of the GvFaceApi call, ahead of
        // the request data.
        Call<RegisterUserFaceResult> caller = gvFaceApi.registerUserFaceApi("keep-alive", strRequestData);
        try {
            Response<RegisterUserFaceResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    RegisterUserFaceResult result = new RegisterUserFaceResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RegisterUserFaceResult result = new RegisterUserFaceResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Registers several users in one request. The helper turns the whole list into one request
     * string, and "keep-alive" is passed as in registerUserFaceApi.
     */
    public RegisterUserFaceBatchResult registerUserFaceBatchApi(List<RegisterUserFaceParameter> listUserInfo) {
        String strRequestData = RegisterUserFaceBatchRequestParameter.createRegisterUserFaceRequestRequestData(listUserInfo);
        Call<RegisterUserFaceBatchResult> caller = gvFaceApi.registerUserFaceBatchApi("keep-alive", strRequestData);
        try {
            Response<RegisterUserFaceBatchResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    RegisterUserFaceBatchResult result = new RegisterUserFaceBatchResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RegisterUserFaceBatchResult result = new RegisterUserFaceBatchResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Removes several users in one request. The list entries are the same parameter type used by
     * removeUserFaceApi's helper.
     */
    public RemoveUserFaceBatchResult removeUserFaceBatchApi(List<RemoveUserFaceRequestParameter> listUserInfo) {
        String strRequestData = RemoveUserFaceBatchRequestParameter.createRemoveUserFaceBatchRequestData(listUserInfo);
        Call<RemoveUserFaceBatchResult> caller = gvFaceApi.removeUserFaceBatchApi(strRequestData);
        try {
            Response<RemoveUserFaceBatchResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    RemoveUserFaceBatchResult result = new RemoveUserFaceBatchResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RemoveUserFaceBatchResult result = new RemoveUserFaceBatchResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Removes one user by id. The id goes through the helper, not directly into the call.
     */
    public RemoveUserFaceResult removeUserFaceApi(String strUserId) {
        String strRequestData = RemoveUserFaceRequestParameter.createRemoveUserFaceRequestRequestData(strUserId);
        Call<RemoveUserFaceResult> caller = gvFaceApi.removeUserFaceApi(strRequestData);
        try {
            Response<RemoveUserFaceResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    RemoveUserFaceResult result = new RemoveUserFaceResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RemoveUserFaceResult result = new RemoveUserFaceResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Updates only the user's info bean; no face data is sent.
     */
    public UpdateUserFaceResult updateUserFaceApi(String strUserId, UserInfoBaseParameter.InfoBean infoBean) {
        String strRequestData = UpdateUserFaceRequestParameter.createUpdateUserFaceRequestRequestData(strUserId, infoBean);
        Call<UpdateUserFaceResult> caller = gvFaceApi.updateUserFaceApi(strRequestData);
        try {
            Response<UpdateUserFaceResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    UpdateUserFaceResult result = new UpdateUserFaceResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        UpdateUserFaceResult result = new UpdateUserFaceResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Requests the stored face image for one user id. HTTP errors and I/O failures both give
     * HTTP_REQUEST_EXCEPTION.
     */
    public UserFaceImageResult userFaceImageApi(String strUserId) {
        String strRequestData = UserFaceImageRequestParameter.createUserFaceImageRequestData(strUserId);
        Call<UserFaceImageResult> caller = gvFaceApi.userFaceImageApi(strRequestData);
        try {
            Response<UserFaceImageResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    UserFaceImageResult result = new UserFaceImageResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        UserFaceImageResult result = new UserFaceImageResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Queries recognition events in a time window, with paging, an optional filter, an auth token
     * and a sort string.
     */
    public FaceRecongitionEventResult faceRecongitionEventApi(long lstartTimeUnixMs, long lendTimeUnixMs,
                                                              int iCameraIndex, int iPage, int iPageSize,
                                                              FaceRecognitionEventFilterBaseParameter.FilterBean filter, String authToken, String strSort) {
        String strRequestData;
        Call<FaceRecongitionEventResult> caller;
        // Only -1 selects the request form without a camera index. Any other value, including
        // other negatives, uses the camera-index form; for example 2 passes 2 to that helper.
        if (iCameraIndex == -1) {
            strRequestData = FaceRecongitionEventRequestParameter.createFaceRecongitionEventRequestData(lstartTimeUnixMs, lendTimeUnixMs, iPage, iPageSize, filter);
            // Both branches call the same endpoint with the same token and sort; only the request
            // string differs.
            caller = gvFaceApi.faceRecognitionEventApi(strRequestData, authToken, strSort);
        } else {
            strRequestData = FaceRecongitionEventCameraIndexRequestParameter.createFaceRecongitionEventCameraIndexRequestData(lstartTimeUnixMs, lendTimeUnixMs, iCameraIndex, iPage, iPageSize, filter);
            caller = gvFaceApi.faceRecognitionEventApi(strRequestData, authToken, strSort);
        }
        try {
            Response<FaceRecongitionEventResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    FaceRecongitionEventResult result = new FaceRecongitionEventResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FaceRecongitionEventResult result = new FaceRecongitionEventResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Builds its request data from a helper with no arguments and waits on the long-polling
     * endpoint.
     */
    public FaceRecongitionEventResult faceRecognitionByLongPollingEventApi() {
        String strRequestData = FaceRecognitionEventByLongPollingParameter.createFaceRecognitionEventByLongPollingData();
        // Passes the fixed values 1 and 15 as the second and third arguments, after the request
        // data.
        Call<FaceRecongitionEventResult> caller = gvFaceApi.faceRecognitionByLongPollingEventApi(strRequestData, 1, 15);
        try {
            Response<FaceRecongitionEventResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    FaceRecongitionEventResult result = new FaceRecongitionEventResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FaceRecongitionEventResult result = new FaceRecongitionEventResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Clears the device's stored events. HTTP errors and I/O failures give HTTP_REQUEST_EXCEPTION.
     */
    public ClearAllEventResult clearAllEventApi() {
        String strRequestData = ClearAllEventRequestParameter.createClearAllEventRequestData();
        Call<ClearAllEventResult> caller = gvFaceApi.clearAllEventApi(strRequestData);
        try {
            Response<ClearAllEventResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    ClearAllEventResult result = new ClearAllEventResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ClearAllEventResult result = new ClearAllEventResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    public ClearAllUserResult clearAllUserApi() {
        // Uses the same request-data helper as clearAllEventApi, so changing that helper changes
        // both requests. Only the endpoint differs.
        String strRequestData = ClearAllEventRequestParameter.createClearAllEventRequestData();
        Call<ClearAllUserResult> caller = gvFaceApi.clearAllUserApi(strRequestData);
        try {
            Response<ClearAllUserResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    ClearAllUserResult result = new ClearAllUserResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ClearAllUserResult result = new ClearAllUserResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Reads whether face recognition is running, with the same error mapping as the other methods.
     */
    public FaceRecognitionStatusResult faceRecognitionStatusApi() {
        String strRequestData = FaceRecognitionStatusRequestParameter.createFaceRecognitionStatusRequestData();
        Call<FaceRecognitionStatusResult> caller = gvFaceApi.faceRecognitionStatusApi(strRequestData);
        try {
            Response<FaceRecognitionStatusResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    FaceRecognitionStatusResult result = new FaceRecognitionStatusResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FaceRecognitionStatusResult result = new FaceRecognitionStatusResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * The boolean is turned into request data by the helper. Enabling and disabling go through the
     * same endpoint.
     */
    public FaceRecognitionEnableResult faceRecognitionEnableApi(boolean isEnable) {
        String strRequestData = FaceRecognitionEnableRequestParameter.createFaceRecognitionEnableRequestRequestData(isEnable);
        Call<FaceRecognitionEnableResult> caller = gvFaceApi.faceRecognitionEnableApi(strRequestData);
        try {
            Response<FaceRecognitionEnableResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    FaceRecognitionEnableResult result = new FaceRecognitionEnableResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FaceRecognitionEnableResult result = new FaceRecognitionEnableResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Unlike the other methods, this one decodes an error body into the result instead of
     * replacing it with a fixed code.
     */
    public GetDeviceInfoResult getDeviceInfoApi() {
        String strRequestData = GetDeviceInfoRequestParameter.createGetDeviceInfoRequestData();
        Call<GetDeviceInfoResult> caller = gvFaceApi.getDeviceInfoApi(strRequestData);
        try {
            Response<GetDeviceInfoResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    try {
                        // Reuses the Gson converter that Retrofit uses for successful bodies, so
                        // the device's error JSON fills a GetDeviceInfoResult. The empty
                        // annotation array is passed because there are no method annotations to
                        // match.
                        Converter<ResponseBody, GetDeviceInfoResult> errorConverter =
                                retrofitsAdapter.responseBodyConverter(GetDeviceInfoResult.class, new Annotation[0]);
                        return errorConverter.convert(response.errorBody());
                    } catch (IOException ex) {
                        GetDeviceInfoResult result = new GetDeviceInfoResult();
                        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                        return result;
                    }
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GetDeviceInfoResult result = new GetDeviceInfoResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Sends the arguments straight to GvFaceApi without a request-parameter helper, adding the
     * device locale and the platform string "android".
     */
    public RegisterFcmResult registerFcm(String clientToken, String clientId, String userId, String appName) {
        // Joins language and country with a dash, for example zh and TW give "zh-TW". A locale
        // with no country gives a trailing dash, for example "en-".
        String locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

        Call<RegisterFcmResult> caller = gvFaceApi.registerFcm(clientToken, clientId, userId, locale, appName, "android");
        try {
            Response<RegisterFcmResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    RegisterFcmResult result = new RegisterFcmResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RegisterFcmResult result = new RegisterFcmResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }

    /**
     * Sends only the client token and shares RegisterFcmResult with registerFcm. HTTP errors and
     * I/O failures give HTTP_REQUEST_EXCEPTION.
     */
    public RegisterFcmResult unRegisterFcm(String clientToken) {
        Call<RegisterFcmResult> caller = gvFaceApi.unRegisterFcm(clientToken);
        try {
            Response<RegisterFcmResult> response = caller.execute();
            if (response != null) {
                if (!response.isSuccessful() && response.errorBody() != null) {
                    RegisterFcmResult result = new RegisterFcmResult();
                    result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
                    return result;
                }
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RegisterFcmResult result = new RegisterFcmResult();
        result.setResultCodeEnum(Constants.RESPONSE_RESULT_CODE.HTTP_REQUEST_EXCEPTION);
        return result;
    }
}
