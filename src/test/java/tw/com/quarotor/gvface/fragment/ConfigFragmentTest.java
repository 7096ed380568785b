/*
 * Opens MainActivity on an emptied device database and picks the settings item in the drawer. It
 * then checks the settings page: the version text, the two web pages that its rows open, and the
 * licences screen. Each row click only records an intent on the activity's shadow. The test
 * therefore builds the target activity from that intent and reads what it loaded or shows.
 */
package tw.com.quarotor.gvface.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.activity.LicensesPageActivity;
import tw.com.quarotor.gvface.activity.MainActivity;
import tw.com.quarotor.gvface.activity.WebViewConfigActivity;
import tw.com.quarotor.gvface.database.GvRealmConfiguration;

/** The drawer's settings page: app version, privacy and terms pages, open source licences. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFragmentTest {

    @Before
    public void setUp() {
        // Empties the device database, so MainActivity starts with no stored devices.
        GvRealmConfiguration.deleteFRServerDeviceInfoRealm();
    }

    @Test
    public void theSettingsPageShowsTheVersionAndOpensItsPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_view_setting, 0);
        // Runs the page switch queued by the drawer action before the page's views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1.0.0", ((TextView) main.findViewById(R.id.tv_app_version)).getText().toString());

        main.findViewById(R.id.vg_privacy_policy).performClick();
        assertEquals("https://www.vendor.example/privacy.php", loadedUrl(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.vg_terms_of_service).performClick();
        assertEquals("https://www.vendor.example/terms.php", loadedUrl(shadowOf(main).getNextStartedActivity()));

        main.findViewById(R.id.vg_open_source_licenses).performClick();
        // The licences row started LicensesPageActivity, and it is built from that recorded
        // intent.
        LicensesPageActivity licences = Robolectric.buildActivity(LicensesPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        String text = ((TextView) licences.findViewById(R.id.tv_description)).getText().toString();
        // The text is passed as the failure message, so a failing run shows what the licences
        // screen held.
        assertTrue(text, text.contains("RxJava 2") && text.contains("Apache License, Version 2.0"));
    }

    /**
     * Builds WebViewConfigActivity from the recorded intent. It returns the URL that Robolectric's
     * WebView shadow recorded as last loaded, since the shadow fetches nothing.
     */
    private static String loadedUrl(Intent intent) {
        WebViewConfigActivity page = Robolectric.buildActivity(WebViewConfigActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
