/*
 * Opens About from MainMenuActivity and checks the screen it leads to: the version text, the
 * contact section hidden in this build flavour, and that tapping tv_aia_operator finishes the
 * activity. The menu click only records the intent, so the test builds AppInfoActivity from that
 * intent itself.
 */
package com.ralleria.facegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.com.quarotor.gvface.R;

/**
 * About, from the face-gate main menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInfoActivityTest {

    @Test
    public void showsTheVersionWithoutTheContactSectionOfThisFlavourAndCloses() throws Exception {
        // Resets FaceGateHost before the menu is built, so the menu starts from the same state in
        // every run.
        FaceGateHost.reset();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_about_main_menu).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // The click must aim at AppInfoActivity, checked by class name before that screen is built
        // from the intent.
        assertEquals(AppInfoActivity.class.getName(), next.getComponent().getClassName());

        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class, next).setup().get();
        assertEquals("1.0.1", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.ll_contact_section).getVisibility());
        about.findViewById(R.id.tv_aia_operator).performClick();
        assertTrue(about.isFinishing());
    }
}
