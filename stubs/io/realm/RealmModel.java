/*
 * Stand-in for io.realm.RealmModel of Realm Java, which needs its bytecode enhancer and native code
 * and can't run on the JVM: the type of objects that insert and copyToRealm accept.
 */
package io.realm;

public interface RealmModel {
}
