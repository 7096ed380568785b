package com.ralleria.facegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralleria.facegate.service.EnrollManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tw.com.quarotor.gvface.R;

/** The face-gate part's start and its main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        FaceGateHost.reset();
    }

    @Test
    public void startShowsTheMenuWhoseButtonsOpenLoginPhoneListAndAbout() {
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(start.isFinishing());
        Intent serviceIntent = shadowOf(start).getNextStartedService();
        assertEquals(EnrollManagerService.class.getName(), serviceIntent.getComponent().getClassName());

        Intent menuIntent = shadowOf(start).getNextStartedActivity();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, menuIntent).setup().get();
        ShadowLooper.idleMainLooper();

        // Not logged in yet: the device button leads to the login page.
        menu.findViewById(R.id.imb_device_mainmenu_normal).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(R.id.imb_phone_mainmenu_normal).performClick();
        Intent phone = shadowOf(menu).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("phone", phone.getStringExtra("list_where"));

        menu.findViewById(R.id.btn_about_main_menu).performClick();
        assertEquals(AppInfoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
