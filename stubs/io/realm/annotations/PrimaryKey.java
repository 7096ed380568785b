/*
 * Stand-in for io.realm.annotations.PrimaryKey of Realm Java, which needs its bytecode enhancer and
 * native code and can't run on the JVM. The in-memory store (io.realm.RealmStore) reads it at run
 * time: insert and copyToRealm refuse a second object with the same key value, insertOrUpdate and
 * copyToRealmOrUpdate update the stored one.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
