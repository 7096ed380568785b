/*
 * Stand-in for io.realm.RealmObject of Realm Java, which needs its bytecode enhancer and native code
 * and can't run on the JVM. The in-memory store keeps model objects themselves: an object read from
 * a Realm is the stored instance (managed), one built with its constructor is unmanaged until it is
 * copied in.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store holding this object, or null while it is unmanaged or after it was deleted. */
    transient RealmStore realmStore;

    /** Deletes this object from its Realm, and takes it out of every link and list that held it. */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.checkInTransaction();
        realmStore.delete(java.util.Collections.singletonList(this));
    }
}
