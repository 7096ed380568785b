/*
 * Wraps a Retrofit proxy of GvMsgServerApi in two blocking calls: one reads the server version and
 * one posts device details. The constructor uses isHttps to pick a plain or a TLS OkHttp client,
 * builds one Gson-converting Retrofit adapter on that client, and creates the proxy that both
 * calls use. For TLS, the inner SSLSocketClient supplies a socket factory and a hostname verifier,
 * and both hand every check to the platform defaults. Each call returns the parsed body only for a
 * 2xx status, and null in every other case, including after an I/O error.
 */
package tw.com.quarotor.gvfaceapi;

import java.io.IOException;
import java.security.GeneralSecurityException;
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

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tw.com.quarotor.gvfaceapi.request.gvmsg.CreateDeviceRequestParameter;
import tw.com.quarotor.gvfaceapi.response.gvmsg.CreateDeviceResult;
import tw.com.quarotor.gvfaceapi.response.gvmsg.GetVersionResult;

public class GvMsgHttpApiClient {
    private final String TAG = getClass().getSimpleName();
    /**
     * These fields are static, so every construction replaces them for all instances, but an
     * instance's Retrofit adapter keeps the client it was built with.
     */
    private static OkHttpClient okHttpClient, okHttpsClient;
    private static SSLSocketClient sslSocketClient;
    /**
     * Set only by whichever constructor branch runs. Both API methods go through it.
     */
    private GvMsgServerApi gvMsgServerApi;
    private Retrofit retrofitAdapter = null;
    private Retrofit retrofitsAdapter = null;

    /**
     * Retrofit rejects a url whose path does not end in '/', and that exception escapes this
     * constructor. Only the branch chosen by isHttps builds a client and an adapter. The other
     * client field keeps its earlier value and the other adapter stays null.
     */
    public GvMsgHttpApiClient(String url, boolean isHttps) {
        sslSocketClient = new SSLSocketClient();
        // With level NONE the interceptor is in the chain but writes no log lines.
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(logLevel);
        if (isHttps) {
            // The read timeout is 10 minutes and the connect and write timeouts are 5 minutes
            // each. retryOnConnectionFailure lets OkHttp retry a request after a connection
            // failure without telling the caller.
            okHttpsClient = new OkHttpClient
                    .Builder()
                    .readTimeout(10, TimeUnit.MINUTES)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .retryOnConnectionFailure(true)
                    .sslSocketFactory(sslSocketClient.getSSLSocketFactory())
                    .hostnameVerifier(sslSocketClient.getHostnameVerifier())
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            // On a freshly created object this field is still null, so this block runs on every
            // construction.
            if (retrofitsAdapter == null) {
                retrofitsAdapter = new Retrofit
                        .Builder()
                        .baseUrl(url)
                        .client(okHttpsClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                // Calls made through the proxy use this adapter's base URL, its OkHttp client, and
                // Gson to convert request bodies and responses.
                gvMsgServerApi = retrofitsAdapter.create(GvMsgServerApi.class);
            }
        } else {
            // Uses the same timeouts and retry setting as the TLS branch, but without the custom
            // socket factory and verifier, so any TLS here uses OkHttp's own defaults.
            okHttpClient = new OkHttpClient
                    .Builder()
                    .readTimeout(10, TimeUnit.MINUTES)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            if (retrofitAdapter == null) {
                retrofitAdapter = new Retrofit
                        .Builder()
                        .baseUrl(url)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                gvMsgServerApi = retrofitAdapter.create(GvMsgServerApi.class);
            }
        }
    }

    /**
     * execute() blocks the calling thread until the response arrives. A non-2xx status and an I/O
     * failure both end in null; an I/O failure also prints its stack trace. Because of this, a
     * null result alone does not tell the caller which case happened.
     */
    public GetVersionResult getVersion() {
        Call<GetVersionResult> call = this.gvMsgServerApi.getVersion();
        try {
            Response<GetVersionResult> response = call.execute();
            GetVersionResult result = null;
            if (response != null) {
                if (response.isSuccessful()) {
                    // body() can itself be null, for example on a 204 response with no content.
                    result = response.body();
                }
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * appUid is sent as the server_uuid header. Only the message token in the JSON body comes from
     * the caller; app version, locale, name and OS version are fixed strings. Results are handled
     * the same way as in getVersion.
     */
    public CreateDeviceResult createDeviceResultApi(String appUid, String deviceToken) {
        CreateDeviceRequestParameter requestParameter = new CreateDeviceRequestParameter();
        requestParameter.setAppVersion("2.0 beta");
        requestParameter.setCurrentI18n("en");
        requestParameter.setName("Test Android Phone");
        requestParameter.setOSVersion("8.0");
        requestParameter.setMessageToken(deviceToken);

        Call<CreateDeviceResult> call = this.gvMsgServerApi.createDeviceResultApi(appUid, requestParameter);
        try {
            Response<CreateDeviceResult> response = call.execute();
            CreateDeviceResult result = null;
            if (response != null) {
                if (response.isSuccessful()) {
                    result = response.body();
                }
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This is a non-static inner class, so it needs an enclosing instance, which the constructor
     * provides when it creates one.
     */
    private class SSLSocketClient {

        /**
         * Each call builds a new SSLContext. Any failure, such as an unavailable protocol name, is
         * rethrown unchecked and escapes the constructor.
         */
        public SSLSocketFactory getSSLSocketFactory() {
            try {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // A null key manager array makes JSSE fall back to its installed default key
                // manager.
                sslContext.init(null, getTrustManager(), new SecureRandom());

                return sslContext.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Wraps the platform's default X509 trust manager in one that forwards every method
         * unchanged, so certificate checks give the same results as the default trust store would.
         */
        private TrustManager[] getTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The platform's default algorithm gives one trust manager, an X509TrustManager.
            final X509TrustManager defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            return new TrustManager[]{

                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            defaultTrustManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            defaultTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return defaultTrustManager.getAcceptedIssuers();
                        }
                    }
            };
        }

        /**
         * Returns a verifier that passes each host and session to HttpsURLConnection's default
         * verifier, which is looked up again on every call.
         */
        public HostnameVerifier getHostnameVerifier() {
            return new HostnameVerifier() {

                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };
        }
    }

}
