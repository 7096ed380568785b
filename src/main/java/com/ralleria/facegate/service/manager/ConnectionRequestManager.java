/*
 * Sends JSON commands to a device as HTTP form posts through two shared OkHttp clients, one for
 * plain HTTP and one for HTTPS, picked per request by DeviceInfo.isHttps. Both clients are built
 * once in the private constructor behind a double-checked singleton, and the HTTPS client takes
 * its socket factory and hostname verifier from the inner SSLSocketClient, which defer to the
 * platform defaults. directConnect blocks and returns the body or an error text, while
 * asyncConnect queues the call and reports through an AvcCallBack.
 */
package com.ralleria.facegate.service.manager;

import android.util.Log;

import com.ralleria.facegate.database.model.DeviceInfo;
import com.ralleria.facegate.utils.callback.AvcCallBack;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionRequestManager {

    private static final String TAG = "ConnectionRequest";
    /**
     * Static, but assigned only in the constructor, so they exist once getInstance has run;
     * directConnect and asyncConnect rely on that.
     */
    private static OkHttpClient okHttpClient = null;
    private static OkHttpClient okHttpsClient = null;
    private static SSLSocketClient sslSocketClient = null;
    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile ConnectionRequestManager sInstance = null;

    private ConnectionRequestManager() {
        Log.e(TAG, "ConnectionRequestManager");
        sslSocketClient = new SSLSocketClient();
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.MINUTES) //set read timeout
                .connectTimeout(5, TimeUnit.MINUTES) //set connect timeout
                .writeTimeout(5, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .build();
        // Same timeouts and retry setting as the plain client; only the TLS socket factory and
        // hostname verifier differ.
        okHttpsClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.MINUTES) //set read timeout
                .connectTimeout(5, TimeUnit.MINUTES) //set connect timeout
                .writeTimeout(5, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .sslSocketFactory(sslSocketClient.getSSLSocketFactory())
                .hostnameVerifier(sslSocketClient.getHostnameVerifier())
                .build();
    }

    public static ConnectionRequestManager getInstance() {

        if (sInstance == null) {
            synchronized (ConnectionRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new ConnectionRequestManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Blocks the calling thread, so it must not run on the Android main thread, where network
     * calls are rejected. Returns the body on 200, a fixed error text for other codes, or "fail"
     * when building or sending the request throws, for example an IOException from an unreachable
     * host.
     */
    public String directConnect(String jData, DeviceInfo info) {
        String result = "fail";
        try {
            // Every call carries the account, password and a fixed module name next to the JSON
            // command in the apibody field.
            FormBody body = new FormBody.Builder()
                    .add("apibody", jData)
                    .add("username", info.getAccount())
                    .add("password", info.getPassword())
                    .add("modulename", "com.ralleria.enrollservice")
                    .add("charset", "utf-8")
                    .build();
            Request request = new Request.Builder()
                    .url(info.getUrl())
                    .post(body)
                    .build();
            Response response = null;
            if (info.isHttps()) {
                response = okHttpsClient.newCall(request).execute();
            } else {
                response = okHttpClient.newCall(request).execute();
            }
            int ret = response.code();
            switch (ret) {
                case 200:
                    // string() reads the whole body and closes it, which is why the close below is
                    // needed only for other codes.
                    result = response.body().string();
                    break;
                case 400:
                    result = "Bad request";
                    break;
                case 403:
                    result = "Authorization Failed";
                    break;
                case 404:
                    result = "Service or API not found";
                    break;
                default:
                    // Any code not listed above, such as 401 or 500, is reported with this same
                    // text.
                    result = "Service internal error";
                    break;
            }
            if (ret != 200) {
                response.close();
            }
            Log.d("RETCODE", "ret = " + ret + ", receive = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void asyncConnect(String jData, DeviceInfo info, AvcCallBack callBack) {
        asyncConnect(jData, info, false, 0, callBack);
    }
    /**
     * The request is queued on OkHttp's dispatcher, and the callback runs on one of its worker
     * threads, not the caller's. Long polling adds longpolling=1 and longpollingtime as decimal
     * text, so a timeout of 30 sends "30".
     */
    public void asyncConnect(String jData, DeviceInfo info, boolean isLongPolling, int timeout, AvcCallBack callback) {

        try {
            FormBody.Builder builder = new FormBody.Builder()
                    .add("apibody", jData)
                    .add("username", info.getAccount())
                    .add("password", info.getPassword())
                    .add("modulename", "com.ralleria.enrollservice")
                    .add("charset", "utf-8");
            if(isLongPolling){
                builder.add("longpolling", "1");
                builder.add("longpollingtime", timeout + "");
            }

            FormBody body = builder.build();
            Request request = new Request.Builder()
                    .url(info.getUrl())
                    .post(body)
                    .build();
            Call call = null;
            if (info.isHttps()) {
                call = okHttpsClient.newCall(request);
            } else {
                call = okHttpClient.newCall(request);
            }

            // A transport failure calls fail() alone, while any HTTP response calls success() or
            // fail() and then finish().
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(!call.isCanceled()){
                        call.cancel();
                    }
                    e.printStackTrace();
                    callback.fail("Service internal error");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int ret = response.code();
                    Log.d("GET RETCODE", "ret = " + ret);
                    String result = "";
                    if (ret == 200) {
                        result = response.body().string();
                    }
                    // Closed after the body is read and before the callback runs, so callbacks
                    // receive only the string, never the open response.
                    response.close();
                    if(!call.isCanceled()){
                        call.cancel();
                    }
                    if (ret == 200) {
                        callback.success(result);
                    } else {
                        callback.fail(ret == 400 ? "Bad request" : ret == 403 ? "Authorization Failed"
                                : ret == 404 ? "Service or API not found" : "Service internal error");
                    }
                    callback.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when building or queuing the request throws, for example on a malformed URL;
            // fail() then runs synchronously on the caller's thread.
            callback.fail("Service internal error");
        }
    }

    /**
     * Builds the TLS parts for the HTTPS client; both defer to the platform's own trust store and
     * hostname verifier and add no rules of their own.
     */
    public class SSLSocketClient {
        public SSLSocketFactory getSSLSocketFactory() {
            try {
                // Any failure here is rethrown unchecked, so it surfaces from the
                // ConnectionRequestManager constructor and therefore from getInstance.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, getTrustManager(), new SecureRandom());
                return sc.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private TrustManager[] getTrustManager() throws Exception {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The platform's default algorithm gives one trust manager, an X509TrustManager.
            final X509TrustManager platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            // Wraps the platform manager in an anonymous class that forwards each of the three
            // checks unchanged.
            return new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            platformTrustManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            platformTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return platformTrustManager.getAcceptedIssuers();
                        }
                    }
            };
        }

        public HostnameVerifier getHostnameVerifier() {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Looks up the default verifier on every call, so a later change to
                    // HttpsURLConnection's default takes effect here too.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
        }
    }

}
