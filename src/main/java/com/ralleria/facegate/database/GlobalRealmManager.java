/*
 * Builds four fixed Realm configurations, each with its own file and module: device records, two
 * separate user stores that share one model module, and event slots. Each store has one open
 * method and one delete method, and both use the same shared configuration, built once when the
 * class loads. Every open method first tries a plain Realm.getInstance. If Realm throws a
 * RealmFileException, the method deletes that file and opens it once more. So an unreadable file
 * is swapped for an empty one, and a second failure reaches the caller.
 */
package com.ralleria.facegate.database;

import com.ralleria.facegate.database.module.DeviceModule;
import com.ralleria.facegate.database.module.EventModule;
import com.ralleria.facegate.database.module.UserModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmFileException;

public final class GlobalRealmManager {
    /**
     * All schema versions start at zero, and every config calls deleteRealmIfMigrationNeeded. So
     * if a model changes or a version is raised, that file's stored data is wiped instead of
     * migrated.
     */
    private final static long CURRENT_DEVICE_INFO_SCHEMA_VERSION = 0;
    /**
     * Both user configs read this one constant, so raising it changes userinfo_device.realm and
     * userinfo_phone.realm together.
     */
    private final static long CURRENT_USER_INFO_SCHEMA_VERSION = 0;
    private final static long CURRENT_EVENT_SLOT_SCHEMA_VERSION = 0;
    private final static RealmConfiguration sDeviceInfoConfig = new RealmConfiguration.Builder()
            .name("deviceinfo.realm")
            .modules(new DeviceModule())
            .schemaVersion(CURRENT_DEVICE_INFO_SCHEMA_VERSION)
            .deleteRealmIfMigrationNeeded()
            .build();
    private final static RealmConfiguration sUserInfoInDeviceConfig = new RealmConfiguration.Builder()
            .name("userinfo_device.realm")
            .modules(new UserModule())
            .schemaVersion(CURRENT_USER_INFO_SCHEMA_VERSION)
            .deleteRealmIfMigrationNeeded()
            .build();

    /**
     * Uses the same UserModule as the config above but a different file name, so records saved
     * through one instance never show up in the other.
     */
    private final static RealmConfiguration sUserInfoInPhoneConfig = new RealmConfiguration.Builder()
            .name("userinfo_phone.realm")
            .modules(new UserModule())
            .schemaVersion(CURRENT_USER_INFO_SCHEMA_VERSION)
            .deleteRealmIfMigrationNeeded()
            .build();

    private final static RealmConfiguration sEventSlotsConfig = new RealmConfiguration.Builder()
            .name("eventslot.realm")
            .modules(new EventModule())
            .schemaVersion(CURRENT_EVENT_SLOT_SCHEMA_VERSION)
            .deleteRealmIfMigrationNeeded()
            .build();

    public static Realm getDeviceInfoRealmInstance() {
        try {
            return Realm.getInstance(sDeviceInfoConfig);
        } catch (RealmFileException ex) {
            // This recovery drops every record in the file. The retry below is not wrapped in a
            // try, so if it fails again the exception goes to the caller.
            deleteDeviceInfoRealm();
            return Realm.getInstance(sDeviceInfoConfig);
        }
    }

    public static Realm getUserInfoInDeviceRealmInstance() {
        try {
            return Realm.getInstance(sUserInfoInDeviceConfig);
        } catch (RealmFileException ex) {
            // Same delete-and-retry as for device info, applied to this user file only.
            deleteUserInDeviceInfoRealm();
            return Realm.getInstance(sUserInfoInDeviceConfig);
        }
    }

    public static Realm getUserInfoInPhoneRealmInstance() {
        try {
            return Realm.getInstance(sUserInfoInPhoneConfig);
        } catch (RealmFileException ex) {
            deleteUserInPhoneInfoRealm();
            return Realm.getInstance(sUserInfoInPhoneConfig);
        }
    }

    public static Realm getEventSlotsRealmInstance() {
        try {
            return Realm.getInstance(sEventSlotsConfig);
        } catch (RealmFileException ex) {
            deleteEventSlotsRealm();
            return Realm.getInstance(sEventSlotsConfig);
        }
    }

    /**
     * Realm throws if any instance of this file is still open, so callers must close theirs before
     * deleting.
     */
    public static void deleteDeviceInfoRealm() {
        Realm.deleteRealm(sDeviceInfoConfig);
    }

    public static void deleteUserInDeviceInfoRealm() {
        Realm.deleteRealm(sUserInfoInDeviceConfig);
    }

    public static void deleteUserInPhoneInfoRealm() {
        Realm.deleteRealm(sUserInfoInPhoneConfig);
    }

    public static void deleteEventSlotsRealm() {
        Realm.deleteRealm(sEventSlotsConfig);
    }
}
