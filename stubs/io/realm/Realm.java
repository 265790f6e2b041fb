/*
 * Stand-in for io.realm.Realm (Realm Java 4-5 API): an in-memory object store shared by all
 * instances and written on every commit to one JSON file, <filesDir>/default.realm:
 *   {"version":4,"tables":{"RealmKeyword":[{"name":"/enhance","keyType":0,...,"replaceText":[]}],...}}
 * Table names are the simple names of the classes in com.evberen.riteforge.realm, rows hold their
 * fields (RealmList fields as arrays of rows). The file is read when the store is first used; a
 * stored version older than the configuration's runs its RealmMigration over the rows first.
 * close() (and Realm.init) drop the in-memory store, so the next use reads the file again.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    static final ReentrantLock LOCK = new ReentrantLock();
    private static final String MODEL_PACKAGE = "com.evberen.riteforge.realm.";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static Context context;
    private static Map<Class<?>, List<RealmObject>> tables;
    private static long version;

    private final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        drop();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = new Realm(configuration);
        realm.tables();
        return realm;
    }

    /** Drops the in-memory store; the next use reads the file again. */
    public void close() {
        drop();
    }

    private static void drop() {
        LOCK.lock();
        try {
            tables = null;
        } finally {
            LOCK.unlock();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(() -> table(cls));
    }

    /**
     * No open transaction is checked for, here or in copyToRealm and deleteAll; Realm throws
     * IllegalStateException when these run outside one.
     */
    public <E extends RealmObject> E createObject(Class<E> cls) {
        try {
            return copyToRealm(cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The object passed in becomes the managed one and is returned itself, whereas Realm returns a
     * new managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        LOCK.lock();
        try {
            fillLists(object);
            table(object.getClass()).add(object);
            return object;
        } finally {
            LOCK.unlock();
        }
    }

    public void deleteAll() {
        LOCK.lock();
        try {
            tables().clear();
        } finally {
            LOCK.unlock();
        }
    }

    public void beginTransaction() {
        LOCK.lock();
        tables();
    }

    public void commitTransaction() {
        try {
            save();
        } finally {
            LOCK.unlock();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        boolean done = false;
        try {
            transaction.execute(this);
            done = true;
        } finally {
            // A failing transaction only releases the lock: its in-memory changes stay and are
            // written by the next commit, while Realm's cancelTransaction discards them.
            if (!done) {
                LOCK.unlock();
            }
        }
        commitTransaction();
    }

    /** Runs the transaction on a new thread, then onSuccess on the caller's looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        Handler handler = new Handler(Looper.myLooper());
        new Thread(() -> {
            executeTransaction(transaction);
            handler.post(onSuccess::onSuccess);
        }, "realm-async").start();
    }

    static void remove(RealmObject object) {
        LOCK.lock();
        try {
            List<RealmObject> rows = tables == null ? null : tables.get(object.getClass());
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) == object) {
                        rows.remove(i);
                        break;
                    }
                }
            }
        } finally {
            LOCK.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private <E> List<E> table(Class<?> cls) {
        LOCK.lock();
        try {
            Map<Class<?>, List<RealmObject>> all = tables();
            List<RealmObject> rows = all.get(cls);
            if (rows == null) {
                rows = new ArrayList<>();
                all.put(cls, rows);
            }
            return (List<E>) rows;
        } finally {
            LOCK.unlock();
        }
    }

    private Map<Class<?>, List<RealmObject>> tables() {
        LOCK.lock();
        try {
            if (tables == null) {
                load();
            }
            return tables;
        } finally {
            LOCK.unlock();
        }
    }

    private static File file() {
        return new File(context.getFilesDir(), "default.realm");
    }

    private void load() {
        tables = new LinkedHashMap<>();
        version = configuration.schemaVersion;
        File file = file();
        if (!file.exists()) {
            return;
        }
        JsonObject root;
        try (Reader reader = new FileReader(file)) {
            root = GSON.fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long stored = root.get("version").getAsLong();
        JsonObject storedTables = root.getAsJsonObject("tables");
        // A newer configured version without a migration just loads the rows, and an older one is
        // written over the stored version on the next save; Realm throws in both cases.
        boolean migrate = stored < version && configuration.migration != null;
        if (migrate) {
            Map<String, List<Map<String, Object>>> rows = GSON.fromJson(storedTables,
                    new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() { }.getType());
            configuration.migration.migrate(new DynamicRealm(rows), stored, version);
            storedTables = GSON.toJsonTree(rows).getAsJsonObject();
        }
        try {
            for (Map.Entry<String, JsonElement> table : storedTables.entrySet()) {
                Class<?> cls = Class.forName(MODEL_PACKAGE + table.getKey());
                List<RealmObject> objects = new ArrayList<>();
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    RealmObject object = (RealmObject) GSON.fromJson(row, cls);
                    fillLists(object);
                    objects.add(object);
                }
                tables.put(cls, objects);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (migrate) {
            save();
        }
    }

    private static void save() {
        JsonObject storedTables = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject object : table.getValue()) {
                rows.add(GSON.toJsonTree(object));
            }
            storedTables.add(table.getKey().getSimpleName(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", version);
        root.add("tables", storedTables);
        try (Writer writer = new FileWriter(file())) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Managed objects have non-null RealmList fields. */
    private static void fillLists(Object object) {
        try {
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (RealmList.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        if (field.get(object) == null) {
                            field.set(object, new RealmList<>());
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
