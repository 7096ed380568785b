/*
 * Serves as a launch step. It configures the analytics agent with logging and uncaught-exception
 * capture, opens the main menu, and starts EnrollManagerService. It then finishes itself in
 * onStart, so it never stays on screen or in the back stack.
 */
package com.ralleria.facegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralleria.facegate.service.EnrollManagerService;
import com.flurry.android.FlurryAgent;

import tw.com.quarotor.gvface.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mian);

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10L)
                .withLogLevel(Log.VERBOSE)
                .build(this, getString(R.string.FLURRY_KEY));

        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);

        // Enroll
        intent = new Intent(this, EnrollManagerService.class);
        // The service is started rather than only bound, so it keeps running while later screens
        // bind and unbind.
        startService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        finish();
    }

}
