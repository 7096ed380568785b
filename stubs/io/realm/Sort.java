/*
 * Stand-in for io.realm.Sort of Realm Java, which needs its bytecode enhancer and native code and
 * can't run on the JVM: the order of RealmQuery.sort and RealmResults.sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
