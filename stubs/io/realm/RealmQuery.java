/*
 * Stand-in for io.realm.RealmQuery of Realm Java, which needs its bytecode enhancer and native code
 * and can't run on the JVM. Conditions name a field, or a dotted path through links and lists
 * ("geoDeviceInfo.deviceUUID", "geoDevices.id"), where a path through a list matches when any
 * element matches. Conditions in a row must all hold; or() starts another alternative; not()
 * negates the next condition. The query runs again each time its results are read after a change.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final Realm realm;
    final Class<E> clazz;
    /** The results this query narrows, or null for every stored object of the class. */
    private final RealmResults<E> base;
    /** Alternatives of or(), each a list of conditions that must all hold. */
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
    private boolean negateNext;
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> base) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
        alternatives.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, v -> sameNumber(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, v -> !sameNumber(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return condition(fieldName, list::contains);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> v instanceof String && value != null && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase().contains(value.toLowerCase())
                : ((String) v).contains(value)));
    }

    /** An empty string or list; a null one counts as empty too. */
    public RealmQuery<E> isEmpty(String fieldName) {
        return condition(fieldName, v -> v == null || "".equals(v) || (v instanceof RealmList && ((RealmList<?>) v).isEmpty()));
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.schema(clazz).field(fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(this);
    }

    /** Results that, as with Realm, tell their change listeners once they are loaded. */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        if (!realm.hasLooper()) {
            throw new IllegalStateException("Async queries need a Looper thread.");
        }
        RealmResults<E> results = new RealmResults<>(this);
        results.loadPending = true;
        return results;
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Same conditions, sorted otherwise (RealmResults.sort). */
    RealmQuery<E> sorted(String fieldName, Sort order) {
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz, base);
        copy.alternatives.clear();
        copy.alternatives.addAll(alternatives);
        return copy.sort(fieldName, order);
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> rows = new ArrayList<>();
        for (Object row : base != null ? base.rows() : realm.store.rows(clazz)) {
            if (matches(row)) {
                rows.add((E) row);
            }
        }
        if (sortField != null) {
            Comparator<Object> order = Comparator.nullsFirst(RealmQuery::compare);
            Comparator<E> byField = Comparator.<E, Object>comparing(
                    row -> RealmStore.read(RealmStore.schema(row.getClass()).field(sortField), row), order);
            rows.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return rows;
    }

    private boolean matches(Object row) {
        for (List<Predicate<Object>> all : alternatives) {
            if (all.stream().allMatch(p -> p.test(row))) {
                return true;
            }
        }
        return false;
    }

    private RealmQuery<E> condition(String fieldPath, Predicate<Object> test) {
        String[] path = fieldPath.split("\\.");
        checkPath(clazz, path);
        boolean negate = negateNext;
        negateNext = false;
        Predicate<Object> onRow = row -> {
            List<Object> values = new ArrayList<>();
            collect(row, path, 0, values);
            return values.stream().anyMatch(test);
        };
        alternatives.get(alternatives.size() - 1).add(negate ? onRow.negate() : onRow);
        return this;
    }

    /** Throws, as Realm does, when a name of the path is not a stored field. */
    private static void checkPath(Class<?> type, String[] path) {
        for (int i = 0; i < path.length; i++) {
            java.lang.reflect.Field f = RealmStore.schema(type).field(path[i]);
            if (i < path.length - 1) {
                type = RealmList.class.isAssignableFrom(f.getType())
                        ? (Class<?>) ((java.lang.reflect.ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]
                        : f.getType();
            }
        }
    }

    /** The values at the end of the path; a link that is null gives none, a list gives one set per element. */
    private static void collect(Object object, String[] path, int index, List<Object> values) {
        Object v = RealmStore.read(RealmStore.schema(object.getClass()).field(path[index]), object);
        if (index == path.length - 1) {
            values.add(v);
        } else if (v instanceof RealmList) {
            for (Object item : (RealmList<?>) v) {
                collect(item, path, index + 1, values);
            }
        } else if (v != null) {
            collect(v, path, index + 1, values);
        }
    }

    private static boolean sameNumber(Object v, Number value) {
        return v instanceof Number && value != null ? ((Number) v).longValue() == value.longValue() : Objects.equals(v, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float
                    ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                    : Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
