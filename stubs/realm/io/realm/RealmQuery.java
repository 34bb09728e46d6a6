// Stand-in for Realm Java 3.x's io.realm.RealmQuery: conditions on field values, read by
// reflection, with link paths such as "user.id".
// Queries see changes not yet committed; sorting puts nulls first when ascending.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> where(String fieldPath, Predicate<Object> condition) {
        // The field path is resolved only when an object is tested. An invalid field name
        // therefore throws at findAll or count, and never when the table is empty, where Realm
        // throws as soon as the condition is added.
        conditions.add(object -> condition.test(value(object, fieldPath)));
        return this;
    }

    /** The value at a field path; null when a link on the way is null. */
    static Object value(Object object, String fieldPath) {
        for (String name : fieldPath.split("\\.")) {
            if (object == null) {
                return null;
            }
            object = Realm.get(Realm.field(object.getClass(), name), object);
        }
        return object;
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(fieldName, Objects::nonNull);
    }

    /** For lists and strings. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return where(fieldName, v -> v instanceof Collection ? !((Collection<?>) v).isEmpty() : v != null && !v.toString().isEmpty());
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return where(fieldName, v -> Arrays.asList(values).contains(v));
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return where(fieldName, v -> v != null && ((Date) v).after(value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (casing == Case.INSENSITIVE) {
            String lower = value.toLowerCase(Locale.ROOT);
            return where(fieldName, v -> v != null && v.toString().toLowerCase(Locale.ROOT).contains(lower));
        }
        return where(fieldName, v -> v != null && v.toString().contains(value));
    }

    @SuppressWarnings("unchecked")
    private List<E> matches() {
        List<E> result = new ArrayList<>();
        List<Object> table = realm.table(clazz);
        synchronized (realm.store) {
            table = new ArrayList<>(table);
        }
        for (Object object : table) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                result.add((E) object);
            }
        }
        return result;
    }

    public long count() {
        realm.e();
        return matches().size();
    }

    public RealmResults<E> findAll() {
        realm.e();
        return new RealmResults<>(matches());
    }

    /** Null when nothing matches. */
    public E findFirst() {
        List<E> matches = findAll();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public Number sum(String fieldName) {
        long sum = 0;
        for (E object : findAll()) {
            Object v = value(object, fieldName);
            // Each value is cut to its long part and the sum is always a Long, where Realm returns
            // a Double for float and double fields.
            sum += v == null ? 0 : ((Number) v).longValue();
        }
        return sum;
    }

    /** Ascending. */
    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sort) {
        return findAllSorted(new String[] {fieldName}, new Sort[] {sort});
    }

    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sorts) {
        RealmResults<E> results = findAll();
        Comparator<E> order = (x, y) -> 0;
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            Comparator<E> byField = (x, y) -> compare(value(x, fieldName), value(y, fieldName));
            order = order.thenComparing(sorts[i] == Sort.DESCENDING ? byField.reversed() : byField);
        }
        results.sort(order);
        return results;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object x, Object y) {
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        return ((Comparable) x).compareTo(y);
    }
}
