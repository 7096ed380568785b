/*
 * Shows a single web page inside the app, with a back-arrow toolbar. newIntent packs a realm key
 * and a URL into the extras, and onCreate requires both to be non-empty. onCreate then builds the
 * toolbar, finds the WebView, and configures and loads it in setupWebView. Links tapped in the
 * page load in the same WebView, and load errors are only logged.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tw.com.quarotor.gvface.R;

public class WebViewActivity extends AppCompatActivity {

    private String TAG = this.getClass().getSimpleName();

    /**
     * This key is public so callers can read the URL extra. The realm key uses a plain string
     * literal, which newIntent and onCreate must both match.
     */
    public static final String BUNDLE_KEY_WEB_VIEW_URL = "WebViewUrl";

    private String geoDeviceRealmKey;
    private String webViewUrl;

    private WebView webView;

    /****************************************************************************************************
     *                            Activity Life Cycle Start
     ****************************************************************************************************/

    public static Intent newIntent(Context context, String geoDeviceRealmKey, String webViewUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("GeoDeviceRealmKey", geoDeviceRealmKey);
        bundle.putString(BUNDLE_KEY_WEB_VIEW_URL, webViewUrl);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            geoDeviceRealmKey = bundle.getString("GeoDeviceRealmKey");
            webViewUrl = bundle.getString(BUNDLE_KEY_WEB_VIEW_URL);

            // A missing or empty extra aborts creation with an exception before any view is set
            // up.
            if (TextUtils.isEmpty(geoDeviceRealmKey) || TextUtils.isEmpty(webViewUrl)) {
                throw new RuntimeException();
            }
        }

        setToolbar();
        findViews();
        setupWebView(webViewUrl);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /****************************************************************************************************
     *                            Activity Life Cycle End
     ****************************************************************************************************/

    private void findViews() {
        webView = findViewById(R.id.webview);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setupWebView(final String url) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled so that pages relying on scripts and local
        // storage can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        webView.requestFocusFromTouch();
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        // fit webpage
        webView.getSettings().setUseWideViewPort(true);
        // setInitialScale takes a percentage. A value of 1 asks for the smallest allowed scale,
        // which together with the wide viewport above shows the page zoomed out to the screen
        // width.
        webView.setInitialScale(1);

        webView.requestFocus();

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String view_url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(view_url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors are only logged. The user sees whatever the WebView renders for the
                // failed load.
                Log.d(TAG, "onReceivedError : " + error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d(TAG, "onReceivedHttpError is for connect url fail");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "on Page Finished");
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }
        };
        webView.setWebViewClient(webViewClient);

        // Loading comes last so that the settings and client above apply to the first page.
        webView.loadUrl(url);
    }
}
