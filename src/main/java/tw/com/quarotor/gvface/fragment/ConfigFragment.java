/*
 * Inflates the settings layout, shows the app version and makes three rows open other screens. The
 * privacy policy and terms of service rows both open WebViewConfigActivity, which is told which
 * page to show by a WebViewConfigTypeValue. The open source licences row opens
 * LicensesPageActivity.
 */
package tw.com.quarotor.gvface.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.activity.LicensesPageActivity;
import tw.com.quarotor.gvface.activity.WebViewConfigActivity;
import tw.com.quarotor.gvface.application.MainApplication;

/**
 * The settings page: shows the app version and opens the privacy policy, the terms of service and
 * the open source licences.
 */
public class ConfigFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private TextView tvAppVersion;
    private ViewGroup vgPrivacyPolicy;
    private ViewGroup vgTermsOfService;
    private ViewGroup vgOpenSourceLicenses;

    /**
     * Android re-creates fragments through their public no-argument constructor, so this
     * constructor has to remain.
     */
    public ConfigFragment() {
    }

    /**
     * Gives the same result as the constructor: no argument bundle is set, so the fragment has no
     * saved input to restore.
     */
    public static ConfigFragment newInstance() {
        return new ConfigFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_config, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews fills the fields that setListeners uses. If the two calls were swapped,
        // setListeners would find those fields still null.
        findViews(view);
        setListeners();
    }

    private void findViews(View view) {
        tvAppVersion = view.findViewById(R.id.tv_app_version);
        vgPrivacyPolicy = view.findViewById(R.id.vg_privacy_policy);
        vgTermsOfService = view.findViewById(R.id.vg_terms_of_service);
        vgOpenSourceLicenses = view.findViewById(R.id.vg_open_source_licenses);

        // The version text is set once, each time the view is created.
        tvAppVersion.setText(MainApplication.getAppVersion());
    }

    private void setListeners() {
        vgPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two web pages differ only in the enum value passed to
                // WebViewConfigActivity.newIntent.
                startActivity(WebViewConfigActivity.newIntent(getActivity(), WebViewConfigActivity.WebViewConfigTypeValue.PRIVACYPOLICY));
            }
        });

        vgTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebViewConfigActivity.newIntent(getActivity(), WebViewConfigActivity.WebViewConfigTypeValue.TERMSOFSERVICE));
            }
        });

        vgOpenSourceLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent with no extras opens the licences screen.
                startActivity(new Intent(getActivity(), LicensesPageActivity.class));
            }
        });
    }
}
