/*
 * Stand-in for io.realm.RealmChangeListener of Realm Java, which needs its bytecode enhancer and
 * native code and can't run on the JVM. RealmResults call it on the looper of the thread that
 * registered it, after a commit changed them.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
