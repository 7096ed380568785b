/*
 * Stand-in for com.flurry.android.FlurryAgent, the Flurry analytics SDK. No served version has the
 * static init(Context, String) that the app calls, and the analytics servers are not reached here.
 * This one keeps the sessions on the device and writes what it records to the log: a session
 * starts when an activity starts after the app was away longer than the continue-session time, and
 * an uncaught exception is recorded before the previous handler gets it.
 */
package com.flurry.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled = true;
    private static int logLevel = Log.WARN;
    private static long continueSessionMillis = 10000L;
    private static boolean captureUncaughtExceptions = true;

    private static String apiKey;
    private static Application application;
    private static boolean exceptionHandlerInstalled;
    private static int startedActivities;
    private static long lastStopTime = -1L;
    private static int sessionCount;

    private FlurryAgent() {
    }

    /**
     * Starts the agent for this application with the key; a later call keeps the first key.
     */
    public static synchronized void init(Context context, String key) {
        if (apiKey != null && application == context.getApplicationContext()) {
            log(Log.WARN, "already initialized with key " + apiKey + ", ignoring " + key);
            return;
        }
        apiKey = key;
        application = (Application) context.getApplicationContext();
        startedActivities = 0;
        lastStopTime = -1L;
        application.registerActivityLifecycleCallbacks(new SessionCallbacks(application));
        if (captureUncaughtExceptions && !exceptionHandlerInstalled) {
            exceptionHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    // Real Flurry also reports uncaught exceptions to its servers as errors; this
                    // stub only writes them to the log before passing them to the previous
                    // handler.
                    log(Log.ERROR, "uncaught exception in " + thread.getName() + ": " + throwable);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
        log(Log.INFO, "initialized with key " + key);
    }

    private static void log(int level, String message) {
        if (logEnabled && level >= logLevel) {
            Log.println(level, TAG, message);
        }
    }

    private static final class SessionCallbacks implements Application.ActivityLifecycleCallbacks {
        private final Application owner;

        SessionCallbacks(Application owner) {
            this.owner = owner;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (FlurryAgent.class) {
                if (owner != application) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                if (startedActivities == 0 && (lastStopTime < 0 || now - lastStopTime > continueSessionMillis)) {
                    sessionCount++;
                    // Real Flurry reports each session to its analytics servers; this stub only
                    // counts the session and logs it.
                    log(Log.INFO, "session " + sessionCount + " started in " + activity.getClass().getSimpleName());
                }
                startedActivities++;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (FlurryAgent.class) {
                if (owner != application || startedActivities == 0) {
                    return;
                }
                startedActivities--;
                if (startedActivities == 0) {
                    lastStopTime = SystemClock.elapsedRealtime();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Sets the agent's options, then starts it as init does.
     */
    public static class Builder {
        private boolean logEnabled = true;
        private int logLevel = Log.WARN;
        private long continueSessionMillis = 10000L;
        private boolean captureUncaughtExceptions = true;

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            this.captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            this.continueSessionMillis = millis;
            return this;
        }

        public Builder withLogLevel(int level) {
            this.logLevel = level;
            return this;
        }

        public void build(Context context, String key) {
            synchronized (FlurryAgent.class) {
                FlurryAgent.logEnabled = logEnabled;
                FlurryAgent.logLevel = logLevel;
                FlurryAgent.continueSessionMillis = continueSessionMillis;
                FlurryAgent.captureUncaughtExceptions = captureUncaughtExceptions;
            }
            init(context, key);
        }
    }
}
