/*
 * Shows one of two fixed web pages, a privacy policy or the terms of service, chosen by an int
 * type in the intent extras. newIntent stores the enum's value, onCreate maps it back with
 * getEnum, and findView loads the matching page. Any other value loads nothing.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.quarotor.gvface.R;

public class WebViewConfigActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();
    private WebView webView = null;
    private WebViewConfigTypeValue urlType;
    public static final String BUNDLE_DATA_KEY_TYPE = "type";

    /**
     * Each constant carries the int stored in the intent. getEnum maps an int back to a constant
     * and falls back to Unknown when none matches.
     */
    public enum WebViewConfigTypeValue {
        PRIVACYPOLICY(0), TERMSOFSERVICE(1), Unknown(-1);

        private final int mValue;

        WebViewConfigTypeValue(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static WebViewConfigTypeValue getEnum(int value) {
            for (WebViewConfigTypeValue item : WebViewConfigTypeValue.values()) {
                if (value == item.getValue()) {
                    return item;
                }
            }

            return Unknown;
        }

        /**
         * getEnum of a constant's own value returns that constant, so this returns the argument's
         * value. For example, TERMSOFSERVICE gives 1 and Unknown gives -1. It returns 0 only when
         * no constant equals the argument.
         */
        public static int getIndexEnum(WebViewConfigTypeValue values) {
            for (WebViewConfigTypeValue item : WebViewConfigTypeValue.values()) {
                if (getEnum(item.getValue()).equals(values)) {
                    return item.getValue();
                }
            }
            return 0;
        }
    }

    public static Intent newIntent(Context context, WebViewConfigTypeValue type) {
        // Returns null instead of an intent when either argument is null, so callers must check
        // the result before starting it.
        if(context == null || type == null)
            return null;

        Intent intent = new Intent();

        intent.setClass(context, WebViewConfigActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_DATA_KEY_TYPE, WebViewConfigTypeValue.getIndexEnum(type));
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_config_activity);

        Bundle b = this.getIntent().getExtras();
        // The literal matches BUNDLE_DATA_KEY_TYPE. A missing key reads as 0, which maps to
        // PRIVACYPOLICY.
        int type = b.getInt("type");
        this.urlType = WebViewConfigTypeValue.getEnum(type);

        findView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findView() {
        webView = findViewById(R.id.webview);

        // Unknown matches neither branch, so the WebView stays empty.
        if (WebViewConfigTypeValue.PRIVACYPOLICY.equals(urlType)) {
            webView.loadUrl("https://www.vendor.example/privacy.php");
        } else if (WebViewConfigTypeValue.TERMSOFSERVICE.equals(urlType)) {
            webView.loadUrl("https://www.vendor.example/terms.php");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(true);
    }
}
