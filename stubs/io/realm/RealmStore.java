/*
 * Part of the io.realm stand-in (Realm Java needs its bytecode enhancer and native code and can't
 * run on the JVM); not a Realm class. The data of one configuration name, in memory: a table of
 * stored objects per model class, the write lock that makes transactions one at a time, what a
 * transaction can be cancelled back to, and the Realm instances open on it (one per thread,
 * counted), whose live results are told of each commit.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    /**
     * Stores last for the whole JVM process and are found by name alone; only an in-memory
     * configuration is emptied when its last instance closes. Real Realm keeps any other
     * configuration in a file on disk, but here that data outlives a close and is lost when the
     * process ends.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Schema> SCHEMAS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    /** Bumped on every change, so results know when to run their query again. */
    volatile long version;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<Thread, Realm> instances = new HashMap<>();

    // What the open write transaction can be cancelled back to.
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedValues;
    private List<RealmObject> created;

    static synchronized RealmStore get(String name) {
        return STORES.computeIfAbsent(name, n -> new RealmStore());
    }

    /** The stored fields of a model class: all but static, transient and @Ignore ones. */
    static final class Schema {
        final String className;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;
        boolean hasLinks;

        Schema(Class<?> type) {
            className = type.getSimpleName();
        }

        Field field(String name) {
            Field f = byName.get(name);
            if (f == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + className + "'.");
            }
            return f;
        }
    }

    static Schema schema(Class<?> type) {
        return SCHEMAS.computeIfAbsent(type, t -> {
            Schema s = new Schema(t);
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)
                            || s.byName.containsKey(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    s.fields.add(f);
                    s.byName.put(f.getName(), f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        s.primaryKey = f;
                    }
                    s.hasLinks |= isLinkOrList(f);
                }
            }
            return s;
        });
    }

    private static boolean isLinkOrList(Field f) {
        return RealmModel.class.isAssignableFrom(f.getType()) || RealmList.class.isAssignableFrom(f.getType());
    }

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return (RealmObject) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + type.getName(), e);
        }
    }

    // ---- instances ----

    synchronized Realm open(RealmConfiguration configuration) {
        Realm realm = instances.get(Thread.currentThread());
        if (realm == null) {
            realm = new Realm(configuration, this);
            instances.put(Thread.currentThread(), realm);
        }
        realm.refCount++;
        return realm;
    }

    synchronized void closed(Realm realm) {
        instances.remove(realm.thread);
        if (instances.isEmpty() && realm.configuration.inMemory) {
            clear();
        }
    }

    synchronized void clear() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject o : table) {
                o.realmStore = null;
            }
        }
        tables.clear();
        version++;
    }

    // ---- transactions ----

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** A list field as it was: the list itself and its elements. */
    private static final class SavedList {
        final RealmList<Object> list;
        final List<Object> items;

        SavedList(RealmList<Object> list) {
            this.list = list;
            this.items = new ArrayList<>(list.items);
        }
    }

    @SuppressWarnings("unchecked")
    void begin() {
        writeLock.lock();
        savedTables = new HashMap<>();
        savedValues = new IdentityHashMap<>();
        created = new ArrayList<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
            List<Field> fields = schema(table.getKey()).fields;
            for (RealmObject o : table.getValue()) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    Object v = read(fields.get(i), o);
                    values[i] = v instanceof RealmList ? new SavedList((RealmList<Object>) v) : v;
                }
                savedValues.put(o, values);
            }
        }
    }

    void commit() {
        savedTables = null;
        savedValues = null;
        created = null;
        List<Realm> open;
        synchronized (this) {
            // with open(): an instance opened now either sees this version or is told of it
            version++;
            open = new ArrayList<>(instances.values());
        }
        writeLock.unlock();
        for (Realm realm : open) {
            realm.notifyChanged();
        }
    }

    void cancel() {
        synchronized (this) {
            tables.clear();
            tables.putAll(savedTables);
        }
        for (RealmObject o : created) {
            o.realmStore = null;
        }
        for (Map.Entry<RealmObject, Object[]> saved : savedValues.entrySet()) {
            RealmObject o = saved.getKey();
            List<Field> fields = schema(o.getClass()).fields;
            for (int i = 0; i < fields.size(); i++) {
                Object v = saved.getValue()[i];
                if (v instanceof SavedList) {
                    SavedList list = (SavedList) v;
                    list.list.items.clear();
                    list.list.items.addAll(list.items);
                    v = list.list;
                }
                write(fields.get(i), o, v);
            }
            o.realmStore = this;
        }
        savedTables = null;
        savedValues = null;
        created = null;
        version++;
        writeLock.unlock();
    }

    // ---- reading ----

    /** A copy of the stored objects of one class, in the order they were stored. */
    synchronized List<RealmObject> rows(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    // ---- writing (all inside a transaction) ----

    /**
     * Stores the object and everything it links to, as copies; objects already stored here are
     * linked as they are. With a primary key, an object whose key is stored already is refused,
     * or, when updating, has its stored twin overwritten.
     */
    @SuppressWarnings("unchecked")
    <E> E copyIn(E object, boolean update, Map<Object, Object> done) {
        RealmObject source = (RealmObject) object;
        if (source == null || source.realmStore == this) {
            return object;
        }
        if (done.containsKey(source)) {
            return (E) done.get(source);
        }
        Schema schema = schema(source.getClass());
        RealmObject target = null;
        if (schema.primaryKey != null) {
            Object key = read(schema.primaryKey, source);
            for (RealmObject o : rows(source.getClass())) {
                if (Objects.equals(read(schema.primaryKey, o), key)) {
                    target = o;
                    break;
                }
            }
            if (target != null && !update) {
                throw new RealmException("Primary key value already exists: " + key + " .");
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(source.getClass());
        }
        done.put(source, target);
        for (Field f : schema.fields) {
            Object v = read(f, source);
            if (v instanceof RealmObject) {
                v = copyIn(v, update, done);
            } else if (RealmList.class.isAssignableFrom(f.getType())) {
                RealmList<Object> list = new RealmList<>();
                list.store = this;
                if (v != null) {
                    for (Object item : (RealmList<Object>) v) {
                        list.items.add(copyIn(item, update, done));
                    }
                }
                v = list;
            }
            write(f, target, v);
        }
        if (isNew) {
            target.realmStore = this;
            synchronized (this) {
                tables.computeIfAbsent(target.getClass(), t -> new ArrayList<>()).add(target);
            }
            created.add(target);
        }
        version++;
        return (E) target;
    }

    /** Unmanaged deep copy of a stored object, its links and lists included. */
    @SuppressWarnings("unchecked")
    static <E> E copyOut(E object, Map<Object, Object> done) {
        if (!(object instanceof RealmObject)) {
            return object;
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        RealmObject copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field f : schema(object.getClass()).fields) {
            Object v = read(f, object);
            if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<Object>) v) {
                    list.items.add(copyOut(item, done));
                }
                v = list;
            } else {
                v = copyOut(v, done);
            }
            write(f, copy, v);
        }
        return (E) copy;
    }

    /** Deletes the objects, and takes them out of every link and list of this store. */
    void delete(Collection<?> objects) {
        Set<RealmObject> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object o : objects) {
            if (((RealmObject) o).realmStore == this) {
                doomed.add((RealmObject) o);
            }
        }
        if (doomed.isEmpty()) {
            return;
        }
        synchronized (this) {
            Set<Class<?>> types = new java.util.HashSet<>();
            for (RealmObject o : doomed) {
                types.add(o.getClass());
            }
            for (Class<?> type : types) {
                tables.get(type).removeIf(doomed::contains);
            }
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                Schema schema = schema(table.getKey());
                if (!schema.hasLinks) {
                    continue;
                }
                for (RealmObject o : table.getValue()) {
                    for (Field f : schema.fields) {
                        Object v = read(f, o);
                        if (v instanceof RealmList) {
                            ((RealmList<?>) v).items.removeIf(doomed::contains);
                        } else if (v != null && doomed.contains(v)) {
                            write(f, o, null);
                        }
                    }
                }
            }
        }
        for (RealmObject o : doomed) {
            o.realmStore = null;
        }
        version++;
    }

    void deleteAll() {
        clear();
    }
}
