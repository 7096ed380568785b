/*
 * Realm module whose schema lists only the DeviceInfo model class.
 */
package com.ralleria.facegate.database.module;

import com.ralleria.facegate.database.model.DeviceInfo;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {DeviceInfo.class})
public class DeviceModule {
}
