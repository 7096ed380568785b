/*
 * Shows an about screen with a fixed version label and a close control, plus a contact section
 * whose email and web actions hand off to other apps through intents. onCreate binds the views and
 * sends their clicks to the single onClick, which dispatches by view id to the two intent helpers
 * or to finish.
 */
package com.ralleria.facegate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quarotor.gvface.BuildConfig;
import tw.com.quarotor.gvface.R;

public class AppInfoActivity extends Activity implements View.OnClickListener {
    private TextView tvAppVersion, tvClose;
    private LinearLayout llContactSection;
    private TextView tvEmailUs, tvBuyDevices;
    private ImageView ivLogo;

    /**
     * The recipient address and web address read by the two intent helpers; each is turned into a
     * Uri only when its control is clicked.
     */
    private String mailToSend = "";
    private String webToGo = "";

    private static final String SEND_EMAIL = "Send Email";
    private static final String MAIL_TO = "mailto:";
    private static final String GV_EMAIL = "support@vendor-one.example";
    private static final String AVC_EMAIL = "sales@vendor-two.example";
    private static final String GV_WEB = "http://www.vendor-one.example/";
    private static final String AVC_WEB = "http://vendor-two.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        tvAppVersion = findViewById(R.id.tv_app_version);
        tvClose = findViewById(R.id.tv_aia_operator);
        llContactSection = findViewById(R.id.ll_contact_section);
        tvEmailUs = findViewById(R.id.tv_email_to_us);
        tvBuyDevices = findViewById(R.id.tv_buy_device);
        ivLogo = findViewById(R.id.iv_logo);

        tvEmailUs.setOnClickListener(this);
        tvBuyDevices.setOnClickListener(this);
        tvClose.setOnClickListener(this);

        // The version label comes from this literal, not from build metadata, so it changes only
        // when this text is edited.
        tvAppVersion.setText("1.0.1");
        // Both the named flavor and every other flavor reach the same branch, so the contact
        // section, with its email and buy links, stays hidden in all builds.
        switch (BuildConfig.FLAVOR) {
            case "gv_smart_retail":
            default:
                llContactSection.setVisibility(View.GONE);
                break;
        }
    }

    private void intentToSendEmail() {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        // The mailto: scheme plus the address forms the data Uri; with ACTION_SENDTO, only apps
        // that handle that scheme are offered.
        emailIntent.setData(Uri.parse(MAIL_TO  + mailToSend));
        final String subject = "";
        final String text = "";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        // The chooser titled SEND_EMAIL lets the user pick a mail app each time instead of using a
        // default.
        startActivity(Intent.createChooser(emailIntent, SEND_EMAIL));
    }

    private void intentToBuyDevice() {
        Intent URLIntent = new Intent(Intent.ACTION_VIEW);
        URLIntent.setData(Uri.parse(webToGo));
        startActivity(URLIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_aia_operator:

                finish();
                break;
            case R.id.tv_email_to_us:
                intentToSendEmail();
                break;
            case R.id.tv_buy_device:
                intentToBuyDevice();
                // Unlike the email action, opening the web page also closes this screen.
                finish();
                break;
            default:
                break;
        }
    }
}
