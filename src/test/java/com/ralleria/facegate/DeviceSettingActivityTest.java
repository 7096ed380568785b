/*
 * Runs DeviceSettingActivity against the device that StandInFaceGate starts and logs into before
 * each test, and confirms each change by asking the device itself through gate.ask. The test takes
 * a control becoming enabled again as the sign that the device has answered, so every step waits
 * on that through waitFor before asserting. One test walks the page in order: address and member
 * counts shown, confidence raised, recognition switched off, events cleared, users cleared.
 */
package com.ralleria.facegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.quarotor.gvface.StandInDevice.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.Toast;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.StandInDevice;

/**
 * The device settings of a logged-in face-gate session, against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSettingActivityTest {
    private StandInFaceGate gate;

    @Before
    public void setUp() throws Exception {
        // Started and logged in afresh for each test and stopped in tearDown, so no enrolled face
        // or event carries over between tests.
        gate = StandInFaceGate.startAndLogin();
    }

    @After
    public void tearDown() {
        gate.stop();
    }

    /**
     * Builds the screen from the intent and blocks until btn_clear_all_user is enabled, which the
     * test takes as the settings having arrived from the device.
     */
    private static DeviceSettingActivity open(Intent intent) {
        DeviceSettingActivity activity = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        waitFor("settings loaded", () -> activity.findViewById(R.id.btn_clear_all_user).isEnabled());
        return activity;
    }

    /**
     * Presses the positive button of the latest dialog, the confirmation that each clear button
     * opens.
     */
    private static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns an empty string when no toast has been shown; otherwise the text is read from
        // the toast's custom view.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.tv_avc_toast_text)).getText().toString();
    }

    @Test
    public void showsTheDeviceSetsRecognitionAndConfidenceAndClearsEventsAndUsers() throws Exception {
        // The third argument places the face in a list: with "1", "2" and "0" the page must show
        // total 3, white list 1 and black list 1.
        gate.enroll("u-white", "Ann", "1");
        gate.enroll("u-black", "Bob", "2");
        gate.enroll("u-normal", "Cid", "0");
        // One event for an enrolled face gives the events tab content before the settings are
        // opened from its title bar.
        gate.server.makeEvent("u-white", StandInDevice.jpeg(64, 64, 0xcc3333));
        Activity page = StandInFaceGate.eventsTab();
        page.findViewById(R.id.tv_device_title_text_close).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();

        DeviceSettingActivity activity = open(intent);
        TextView ip = activity.findViewById(R.id.tv_device_ip);
        TextView members = activity.findViewById(R.id.tv_member_information);
        assertEquals("Device IP: 127.0.0.1:" + gate.server.getPort(), ip.getText().toString());
        assertEquals("Members: total 3, white list 1, black list 1", members.getText().toString());
        int white = activity.getColor(R.color.avc_color_pure_white);
        assertEquals(white, ((TextView) activity.findViewById(R.id.tv_confidence_middle)).getCurrentTextColor());

        activity.findViewById(R.id.tv_confidence_high).performClick();
        waitFor("confidence set", () -> activity.findViewById(R.id.tv_confidence_high).isEnabled());
        // Checked on the device itself: after tapping high, get_confidence reports 60.
        assertTrue(gate.ask("{\"command\":\"get_confidence\"}").contains("\"confidence\":60"));

        activity.findViewById(R.id.tv_switch_off).performClick();
        waitFor("recognition switched", () -> activity.findViewById(R.id.tv_switch_off).isEnabled());
        // makeEvent throws IllegalStateException once recognition is off, so reaching fail means
        // the switch never reached the device.
        try {
            gate.server.makeEvent(null, StandInDevice.jpeg(64, 64, 0x33cc33));
            fail("the device still recognises faces");
        } catch (IllegalStateException expected) {
        }
        // A second screen loads the settings from the device again, so its state shows what the
        // device stored rather than what the first screen last drew.
        DeviceSettingActivity reopened = open(intent);
        assertTrue(reopened.findViewById(R.id.tv_switch_on).getBackground() instanceof ColorDrawable);
        assertNotEquals(white, ((TextView) reopened.findViewById(R.id.tv_confidence_high)).getCurrentTextColor());

        activity.findViewById(R.id.btn_clear_all_event).performClick();
        confirm();
        waitFor("events cleared", () -> activity.findViewById(R.id.btn_clear_all_event).isEnabled());
        assertEquals("Success", toastText());
        // A range from 0 to Long.MAX_VALUE covers every timestamp, so total_count 0 means no event
        // is left.
        assertTrue(gate.ask("{\"command\":\"face_recognition_event\",\"timeslot_start\":0,\"timeslot_end\":"
                + Long.MAX_VALUE + "}").contains("\"total_count\":0"));

        activity.findViewById(R.id.btn_clear_all_user).performClick();
        confirm();
        waitFor("users cleared", () -> activity.findViewById(R.id.btn_clear_all_user).isEnabled());
        // The member line is refreshed after clearing, and the device's own namelist comes back
        // empty.
        assertEquals("Members: total 0, white list 0, black list 0", members.getText().toString());
        assertTrue(gate.ask("{\"command\":\"namelist\"}").contains("\"namelist\":[]"));
    }
}
