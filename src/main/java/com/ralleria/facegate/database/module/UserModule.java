/*
 * Realm module whose schema lists only the UserInfo model class.
 */
package com.ralleria.facegate.database.module;

import com.ralleria.facegate.database.model.UserInfo;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {UserInfo.class})
public class UserModule {
}
