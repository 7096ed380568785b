/*
 * Stand-in for io.realm.Case of Realm Java, which needs its bytecode enhancer and native code and
 * can't run on the JVM: whether RealmQuery.contains compares letters with or without case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
