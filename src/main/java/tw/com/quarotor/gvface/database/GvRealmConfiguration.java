/*
 * Defines the two Realm configurations used by the app: the disk file "geo.realm" for general
 * data, and an in-memory Realm limited to FRServerUserModule. Each accessor opens an instance and,
 * on RealmFileException, deletes that configuration's files and retries once. Both use
 * deleteRealmIfMigrationNeeded, so a schema change wipes stored data instead of migrating it.
 */
package tw.com.quarotor.gvface.database;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmFileException;

import tw.com.quarotor.gvface.database.module.FRServerUserModule;

public final class GvRealmConfiguration {
    /**
     * The other version constants derive from this one.
     */
    private static final long CURRENT_DEVICE_INFO_SCHEMA_VERSION = 0L;
    private static final long CURRENT_USER_INFO_SCHEMA_VERSION = CURRENT_DEVICE_INFO_SCHEMA_VERSION;
    private static final long CURRENT_EVENT_SLOT_SCHEMA_VERSION = CURRENT_DEVICE_INFO_SCHEMA_VERSION;

    // 一般資料庫
    private static final RealmConfiguration gvFaceConfig = new RealmConfiguration.Builder()
            .name("geo.realm")
            .schemaVersion(CURRENT_DEVICE_INFO_SCHEMA_VERSION)
            .deleteRealmIfMigrationNeeded()
            .build();

    // for FR server 在 device save的 user info (in-memory)
    private static final RealmConfiguration frServerUserInfoInDeviceConfig = new RealmConfiguration.Builder()
            .name("gv.user.info.in.memory.realm")
            .modules(new FRServerUserModule())
            .schemaVersion(CURRENT_USER_INFO_SCHEMA_VERSION)
            .deleteRealmIfMigrationNeeded()
            .inMemory()
            .build();

    public static Realm getGvFaceInstance(){
        try {
            return  Realm.getInstance(gvFaceConfig);
        }
        catch (RealmFileException e){
            // If the retry after deletion fails too, that exception reaches the caller.
            deleteFRServerDeviceInfoRealm();
            return  Realm.getInstance(gvFaceConfig);
        }
    }

    public static Realm getFRServerUserInfoInDeviceInstance(){
        try {
            return Realm.getInstance(frServerUserInfoInDeviceConfig);
        }
        catch (RealmFileException e){
            deleteFRServerUserInfoInDeviceRealm();
            return Realm.getInstance(frServerUserInfoInDeviceConfig);
        }
    }

    public static void deleteFRServerDeviceInfoRealm(){
        Realm.deleteRealm(gvFaceConfig);
    }

    public static void deleteFRServerUserInfoInDeviceRealm(){
        Realm.deleteRealm(frServerUserInfoInDeviceConfig);
    }
}
