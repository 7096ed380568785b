/*
 * Stand-in for io.realm.RealmResults of Realm Java, which needs its bytecode enhancer and native code
 * and can't run on the JVM. Results are live: read after a change that their Realm sees (its own
 * writes at once, deletes inside the same transaction included; another thread's once the change
 * reaches its looper), they run their query again. Iterating walks the
 * rows as they were when it began. After each commit that changed them, their change listeners run
 * on the looper of the thread that registered them.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long rowsVersion = -1;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    /** Rows and their stored values when the listeners were last told, to see whether a commit changed them. */
    private Object lastSeen;
    /** Set by findAllAsync: the listeners are told once the results are loaded. */
    boolean loadPending;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    List<E> rows() {
        synchronized (this) {
            long version = query.realm.visibleVersion();
            if (rows == null || rowsVersion != version) {
                rows = query.evaluate();
                rowsVersion = version;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query.sorted(fieldName, sortOrder));
    }

    /** A query over these results. */
    public RealmQuery<E> where() {
        query.realm.checkOpen();
        return new RealmQuery<>(query.realm, query.clazz, this);
    }

    public boolean deleteAllFromRealm() {
        query.realm.store.checkInTransaction();
        List<E> current = rows();
        if (current.isEmpty()) {
            return false;
        }
        query.realm.store.delete(current);
        return true;
    }

    public void deleteFromRealm(int location) {
        query.realm.store.checkInTransaction();
        query.realm.store.delete(Collections.singletonList(get(location)));
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (!query.realm.hasLooper()) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        query.realm.checkOpen();
        if (listeners.isEmpty()) {
            lastSeen = snapshot();
            query.realm.listenedResults.add(this);
        }
        listeners.add(listener);
        if (loadPending) {
            query.realm.postDelivery();
        }
    }

    void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            query.realm.listenedResults.remove(this);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        query.realm.listenedResults.remove(this);
    }

    /** On the looper: tells the listeners if the rows or their stored values changed, or when first loaded. */
    void deliverChange() {
        Object now = snapshot();
        if (!loadPending && now.equals(lastSeen)) {
            return;
        }
        loadPending = false;
        lastSeen = now;
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    private Object snapshot() {
        List<Object> seen = new ArrayList<>();
        for (E row : rows()) {
            Object[] values = new Object[RealmStore.schema(row.getClass()).fields.size() + 1];
            values[0] = row;
            int i = 1;
            for (java.lang.reflect.Field f : RealmStore.schema(row.getClass()).fields) {
                Object v = RealmStore.read(f, row);
                values[i++] = v instanceof RealmList ? new ArrayList<>((RealmList<?>) v) : v;
            }
            seen.add(Arrays.asList(values));
        }
        return seen;
    }
}
