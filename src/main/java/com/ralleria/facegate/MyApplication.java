/*
 * Initializes the Realm database library once, when the app process starts.
 */
package com.ralleria.facegate;

import android.app.Application;

import io.realm.Realm;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
