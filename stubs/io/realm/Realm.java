/*
 * Stand-in for io.realm.Realm of Realm Java, which needs its bytecode enhancer and native code and
 * can't run on the JVM. Each configuration name has one in-memory store (RealmStore), shared by
 * every instance opened on it; Realm.getInstance gives one counted instance per thread, as Realm
 * does. Writes happen in transactions, one at a time; cancelling one, or an exception inside
 * executeTransaction, puts the store back as it was. Objects read are the stored ones themselves.
 * As in Realm, an instance on a looper thread sees another thread's commit only when the change
 * notification reaches its looper (its own writes at once), so results an adapter holds don't change
 * under it between two frames.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {
    private static final ExecutorService ASYNC_TRANSACTIONS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });

    final RealmConfiguration configuration;
    final RealmStore store;
    final Thread thread = Thread.currentThread();
    /** Delivers change notifications on this thread's looper; null on a thread without one. */
    private final Handler handler;
    /** Results of this instance that have change listeners. */
    final List<RealmResults<?>> listenedResults = new CopyOnWriteArrayList<>();
    int refCount;
    private boolean closed;
    private boolean inTransaction;
    /** The store version this instance sees while it is not writing (see visibleVersion). */
    private volatile long seenVersion;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
        this.handler = Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;
        this.seenVersion = store.version;
    }

    /** Realm loads its native library and finds its files folder here; the in-memory store needs neither. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return RealmStore.get(configuration.name).open(configuration);
    }

    /** Empties the store of this configuration. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore.get(configuration.name).clear();
        return true;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        checkSchema(clazz);
        return new RealmQuery<>(this, clazz, null);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.name);
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commit();
        seenVersion = store.version;
    }

    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.cancel();
        seenVersion = store.version;
    }

    public boolean isInTransaction() {
        return !closed && inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /**
     * Runs the transaction on a background thread with its own instance; onSuccess then runs on
     * this thread's looper. A failure is thrown on this thread's looper, as no OnError is taken.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        checkOpen();
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("Your Realm is opened from a thread without a Looper. Async transaction callbacks must be invoked from a thread with a Looper.");
        }
        Handler callerHandler = new Handler(Looper.myLooper());
        ASYNC_TRANSACTIONS.execute(() -> {
            Realm bgRealm = Realm.getInstance(configuration);
            try {
                bgRealm.executeTransaction(transaction);
            } catch (RuntimeException | Error e) {
                callerHandler.post(() -> {
                    throw new RealmException("Async transaction failed", e);
                });
                return;
            } finally {
                bgRealm.close();
            }
            if (onSuccess != null) {
                callerHandler.post(onSuccess::onSuccess);
            }
        });
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    /** As insert, but an object whose primary key is stored already overwrites the stored one. */
    public void insertOrUpdate(RealmModel object) {
        copyIn(object, true);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return copyIn(object, false);
    }

    private <E extends RealmModel> E copyIn(E object, boolean update) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkSchema(object.getClass());
        return store.copyIn(object, update, new IdentityHashMap<>());
    }

    /** Unmanaged deep copies of stored objects, which stay readable after this Realm is closed. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : realmObjects) {
            copies.add(RealmStore.copyOut(object, done));
        }
        return copies;
    }

    /** Deletes every object of every class in this Realm. */
    public void deleteAll() {
        checkInTransaction();
        store.deleteAll();
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closes one of this thread's getInstance calls; the last close ends the instance. */
    public void close() {
        if (closed) {
            return;
        }
        if (--refCount > 0) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        listenedResults.clear();
        store.closed(this);
    }

    /** After a commit on any thread: this instance takes the change on its looper and runs its change listeners. */
    void notifyChanged() {
        if (handler == null) {
            return;
        }
        handler.post(this::deliverChanges);
    }

    void deliverChanges() {
        if (closed) {
            return;
        }
        seenVersion = store.version;
        for (RealmResults<?> results : listenedResults) {
            results.deliverChange();
        }
    }

    void postDelivery() {
        handler.post(this::deliverChanges);
    }

    /** The store version results of this instance show: the latest while writing or on a thread without a looper. */
    long visibleVersion() {
        return handler == null || inTransaction ? store.version : seenVersion;
    }

    boolean hasLooper() {
        return handler != null;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void checkSchema(Class<?> clazz) {
        if (configuration.schema != null && !configuration.schema.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
        }
    }
}
