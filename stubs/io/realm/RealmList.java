/*
 * Stand-in for io.realm.RealmList of Realm Java, which needs its bytecode enhancer and native code
 * and can't run on the JVM. A list built with its constructor is a plain list; the list field of a
 * stored object is managed: adding an unmanaged object copies it into the Realm, adding a stored
 * one links it.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final List<E> items = new ArrayList<>();
    /** Set when the list is the field of a stored object. */
    RealmStore store;

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int location, E object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values.");
        }
        if (store != null) {
            store.checkInTransaction();
            object = store.copyIn(object, false, new IdentityHashMap<>());
        }
        items.add(location, object);
        modCount++;
        if (store != null) {
            store.version++;
        }
    }

    /** Deletes every object of the list from the Realm; the list is left empty. */
    public boolean deleteAllFromRealm() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        store.checkInTransaction();
        if (items.isEmpty()) {
            return false;
        }
        store.delete(new ArrayList<>(items));
        return true;
    }
}
