// Stand-in for Realm Java 3.x's io.realm.Realm: an in-memory store of the plain model objects.
// One store per file path, one ref-counted instance per thread, one write lock per store; close()
// with an open write transaction rolls it back.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.Table;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm extends BaseRealm {

    /** The objects of one file, by class, in insertion order, and its write lock. */
    static final class Store {
        final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
    }

    static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();
    private static final ThreadLocal<Realm> instance = new ThreadLocal<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new ConcurrentHashMap<>();

    final Store store;
    private int references;
    /** Field values of every stored object, and each table, as they were at beginTransaction. */
    private Map<Object, Object[]> snapshot;
    private Map<Class<?>, List<Object>> tablesSnapshot;

    private Realm(String path, Store store) {
        super(path);
        this.store = store;
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** This thread's instance, its reference count raised by one. */
    public static Realm getDefaultInstance() {
        Realm realm = instance.get();
        if (realm == null) {
            if (defaultConfiguration == null) {
                throw new IllegalStateException("Call Realm.init(Context) and set a default configuration first.");
            }
            String path = defaultConfiguration.path;
            Store store;
            synchronized (stores) {
                // Instances on every thread share one store per path, so other threads see writes
                // before they are committed. In Realm, each thread reads only its last committed
                // version.
                store = stores.computeIfAbsent(path, p -> new Store());
            }
            realm = new Realm(path, store);
            instance.set(realm);
        }
        realm.references++;
        return realm;
    }

    /** The open instance of this thread, for deletes made through lists, results and objects. */
    static Realm local() {
        Realm realm = instance.get();
        if (realm == null) {
            throw new IllegalStateException("No open Realm on this thread.");
        }
        return realm;
    }

    /** Only the last close of this thread's instance closes it, rolling back an open write. */
    public void close() {
        if (references == 0 || --references > 0) {
            return;
        }
        if (snapshot != null) {
            rollback();
        }
        instance.remove();
    }

    @Override
    public void e() {
        // Only a closed instance is rejected here, but Realm's checkIfValid also throws when the
        // instance is used from a thread other than the one that opened it.
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    /** Takes the write lock and remembers every value for a rollback. */
    public void beginTransaction() {
        e();
        if (snapshot != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        snapshot = new IdentityHashMap<>();
        tablesSnapshot = new LinkedHashMap<>();
        synchronized (store) {
            for (Map.Entry<Class<?>, List<Object>> table : store.tables.entrySet()) {
                tablesSnapshot.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object object : table.getValue()) {
                    List<Field> fields = fields(object.getClass());
                    Object[] values = new Object[fields.size() * 2];
                    for (int i = 0; i < fields.size(); i++) {
                        values[2 * i] = get(fields.get(i), object);
                        if (values[2 * i] instanceof RealmList) {
                            values[2 * i + 1] = new ArrayList<>((RealmList<?>) values[2 * i]);
                        }
                    }
                    snapshot.put(object, values);
                }
            }
        }
    }

    public void commitTransaction() {
        if (snapshot == null) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        snapshot = null;
        tablesSnapshot = null;
        store.writeLock.unlock();
    }

    @SuppressWarnings("unchecked")
    private void rollback() {
        synchronized (store) {
            store.tables.clear();
            store.tables.putAll(tablesSnapshot);
            for (Map.Entry<Object, Object[]> entry : snapshot.entrySet()) {
                List<Field> fields = fields(entry.getKey().getClass());
                Object[] values = entry.getValue();
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), entry.getKey(), values[2 * i]);
                    if (values[2 * i] instanceof RealmList) {
                        RealmList<Object> list = (RealmList<Object>) values[2 * i];
                        list.clear();
                        list.addAll((List<Object>) values[2 * i + 1]);
                    }
                }
            }
        }
        snapshot = null;
        tablesSnapshot = null;
        store.writeLock.unlock();
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        e();
        return new RealmQuery<>(this, clazz);
    }

    /** For a class without a primary key. */
    public <E> E createObject(Class<E> clazz) {
        if (primaryKey(clazz) != null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has a primary key, use createObject(Class, Object).");
        }
        return add(newInstance(clazz));
    }

    public <E> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key.");
        }
        E object = newInstance(clazz);
        set(key, object, primaryKeyValue);
        return add(object);
    }

    /** createObjectInternal(Class, Object, boolean, List) */
    <E> E a(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue, List<String> excludeFields) {
        return createObject(clazz, primaryKeyValue);
    }

    /** createObjectInternal(Class, boolean, List) */
    <E> E a(Class<E> clazz, boolean acceptDefaultValue, List<String> excludeFields) {
        return createObject(clazz);
    }

    /** copyToRealm(E): the object itself is stored. */
    public <E extends RealmModel> E a(E object) {
        // Realm returns a new managed copy, but here the caller's object is the stored one. Later
        // edits to it change the stored data, even outside a transaction, where Realm would throw.
        return add(object);
    }

    /** getTable(Class) */
    public Table c(Class<?> clazz) {
        return new Table(this, clazz);
    }

    /** Registers a new object: the key must be unused; lists and required fields are set. */
    private <E> E add(E object) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        synchronized (store) {
            List<Object> table = table(object.getClass());
            if (key != null) {
                Object value = get(key, object);
                for (Object other : table) {
                    if (Objects.equals(get(key, other), value)) {
                        throw new IllegalArgumentException("Primary key value already exists: " + value);
                    }
                }
            }
            for (Field field : fields(object.getClass())) {
                if (get(field, object) == null) {
                    // For a @Required field whose type is not Boolean, Integer or Long, zero gives
                    // null. A required String or Date therefore stays null, where Realm never
                    // keeps null in a required column.
                    if (field.getType() == RealmList.class) {
                        set(field, object, new RealmList<>());
                    } else if (field.isAnnotationPresent(Required.class)) {
                        set(field, object, zero(field.getType()));
                    }
                }
            }
            table.add(object);
        }
        return object;
    }

    /** Deletes an object, nulling every link to it and removing it from every list. */
    void delete(Object object) {
        checkInTransaction();
        synchronized (store) {
            if (!table(object.getClass()).removeIf(o -> o == object)) {
                return;
            }
            for (List<Object> table : store.tables.values()) {
                for (Object other : table) {
                    for (Field field : fields(other.getClass())) {
                        Object value = get(field, other);
                        if (value == object) {
                            set(field, other, null);
                        } else if (value instanceof RealmList) {
                            ((RealmList<?>) value).removeIf(o -> o == object);
                        }
                    }
                }
            }
        }
    }

    /** The stored objects of a class, in insertion order. */
    public List<Object> table(Class<?> clazz) {
        synchronized (store) {
            return store.tables.computeIfAbsent(clazz, c -> new ArrayList<>());
        }
    }

    private void checkInTransaction() {
        if (snapshot == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static Object zero(Class<?> type) {
        if (type == Boolean.class) return Boolean.FALSE;
        if (type == Integer.class) return 0;
        if (type == Long.class) return 0L;
        return null;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** The persisted fields of a model class: its own and inherited non-static fields. */
    public static List<Field> fields(Class<?> clazz) {
        return fieldCache.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    public static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
