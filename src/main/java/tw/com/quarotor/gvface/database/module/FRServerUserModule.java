/*
 * Declares a Realm module whose schema holds just the LocalPersonRealm class.
 */
package tw.com.quarotor.gvface.database.module;

import io.realm.annotations.RealmModule;

import tw.com.quarotor.gvface.database.model.LocalPersonRealm;

@RealmModule(classes = {LocalPersonRealm.class})
public class FRServerUserModule {

}
