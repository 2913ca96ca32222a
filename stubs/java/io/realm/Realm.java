/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Realm file opened on one thread. The rows are kept in memory, shared by every instance on the
 * same file, and written to the file on each commit. Each thread gets one instance per file.
 * A model class Foo is served by its generated io.realm.FooRealmProxy (initTable, validateTable,
 * getTableName, copyOrUpdate).
 */
public final class Realm implements Closeable {

    private static final String PROXY_SUFFIX = "RealmProxy";

    private static RealmConfiguration sDefaultConfiguration;
    private static final Map<String, SharedFile> sSharedFiles = new HashMap<>();

    private final RealmConfiguration mConfiguration;
    private final SharedFile mSharedFile;
    private final Handler mHandler;
    private final List<RealmChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private int mReferenceCount = 1;
    private boolean mMigrating;

    private Realm(RealmConfiguration configuration, SharedFile sharedFile) {
        mConfiguration = configuration;
        mSharedFile = sharedFile;
        Looper looper = Looper.myLooper();
        mHandler = looper != null ? new Handler(looper) : null;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(sDefaultConfiguration);
    }

    /**
     * The first open of a file in this process reads it and, if it was written with an older
     * schema version, runs the configuration's migration.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        // A second configuration for an already opened path is ignored and the first one stays in
        // use, while Realm throws IllegalArgumentException when the configurations for one file
        // differ.
        SharedFile sharedFile = sSharedFiles.get(configuration.getPath());
        if (sharedFile == null) {
            sharedFile = openFile(configuration);
            sSharedFiles.put(configuration.getPath(), sharedFile);
        }
        Realm realm = sharedFile.mInstances.get(Thread.currentThread());
        if (realm == null) {
            realm = new Realm(configuration, sharedFile);
            sharedFile.mInstances.put(Thread.currentThread(), realm);
        } else {
            realm.mReferenceCount++;
        }
        return realm;
    }

    private static SharedFile openFile(RealmConfiguration configuration) {
        SharedFile sharedFile = new SharedFile(new ImplicitTransaction(new File(configuration.getPath())));
        ImplicitTransaction transaction = sharedFile.mTransaction;
        try {
            if (!transaction.load()) {
                transaction.setVersion(configuration.getSchemaVersion());
            }
        } catch (IOException e) {
            throw new RealmException("Could not read " + configuration.getPath(), e);
        }
        // Only an older file version is handled here: a file whose version is newer than the
        // configuration passes unchecked, while Realm throws IllegalArgumentException for that
        // case.
        if (transaction.getVersion() < configuration.getSchemaVersion()) {
            if (configuration.getMigration() == null) {
                throw new RealmMigrationNeededException(configuration.getPath(), "Realm on disk need to migrate from v"
                        + transaction.getVersion() + " to v" + configuration.getSchemaVersion());
            }
            Realm realm = new Realm(configuration, sharedFile);
            realm.mMigrating = true;
            realm.beginTransaction();
            transaction.setVersion(configuration.getMigration().execute(realm, transaction.getVersion()));
            realm.commitTransaction();
        }
        return sharedFile;
    }

    public String getPath() {
        return mConfiguration.getPath();
    }

    /**
     * Waits while another thread is writing to the same file.
     */
    public void beginTransaction() {
        checkIfValid();
        mSharedFile.mWriteLock.lock();
        mSharedFile.mTransaction.beginWrite();
    }

    /**
     * Drops the changes made since beginTransaction.
     */
    public void cancelTransaction() {
        checkIfValid();
        if (!mSharedFile.mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        mSharedFile.mTransaction.rollback();
        mSharedFile.mWriteLock.unlock();
    }

    /**
     * Writes the file, then posts onChange to the listeners of every instance on it.
     */
    public void commitTransaction() {
        checkIfValid();
        if (!mSharedFile.mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        try {
            mSharedFile.mTransaction.save();
        } catch (IOException e) {
            throw new RealmException("Could not write " + getPath(), e);
        } finally {
            mSharedFile.mWriteLock.unlock();
        }
        List<Realm> realms;
        synchronized (Realm.class) {
            realms = new ArrayList<>(mSharedFile.mInstances.values());
        }
        for (Realm realm : realms) {
            realm.postChange();
        }
    }

    public void addChangeListener(RealmChangeListener listener) {
        checkIfValid();
        if (mHandler == null) {
            throw new IllegalStateException("A listener can only be added on a Looper thread.");
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeChangeListener(RealmChangeListener listener) {
        mListeners.remove(listener);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        Table table = getTable(clazz);
        return newObject(clazz, table.getUncheckedRow(table.addEmptyRow()));
    }

    /**
     * A null key leaves the column's default, "".
     */
    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        checkIfValid();
        Table table = getTable(clazz);
        long primaryKeyIndex = table.getPrimaryKey();
        if (primaryKey != null && table.findFirstString(primaryKeyIndex, (String) primaryKey) != Table.NO_MATCH) {
            throw new RealmException("Primary key value already exists: " + primaryKey);
        }
        Row row = table.getUncheckedRow(table.addEmptyRow());
        if (primaryKey != null) {
            row.setString(primaryKeyIndex, (String) primaryKey);
        }
        return newObject(clazz, row);
    }

    /**
     * Stores a copy of the object, or updates the row that has its primary key.
     *
     * @return the stored object
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return (E) callProxy(clazz, "copyOrUpdate", new Class<?>[] {Realm.class, clazz, boolean.class, Map.class},
                this, object, true, new HashMap<RealmObject, RealmObjectProxy>());
    }

    /**
     * The table of a model class. Outside a migration, the table is created and checked against
     * the class the first time it is asked for.
     */
    public Table getTable(Class<? extends RealmObject> clazz) {
        ImplicitTransaction transaction = mSharedFile.mTransaction;
        synchronized (mSharedFile) {
            if (!mMigrating && !mSharedFile.mCheckedClasses.contains(clazz)) {
                callProxy(clazz, "initTable", new Class<?>[] {ImplicitTransaction.class}, transaction);
                callProxy(clazz, "validateTable", new Class<?>[] {ImplicitTransaction.class}, transaction);
                mSharedFile.mCheckedClasses.add(clazz);
            }
        }
        return transaction.getTable((String) callProxy(clazz, "getTableName", new Class<?>[0]));
    }

    @Override
    public void close() {
        checkIfValid();
        if (--mReferenceCount == 0) {
            mListeners.clear();
            synchronized (Realm.class) {
                mSharedFile.mInstances.values().remove(this);
            }
        }
    }

    void checkIfValid() {
        // Only closing is checked in this stub; Realm also throws IllegalStateException when an
        // instance is used from a thread other than the one that opened it.
        if (mReferenceCount <= 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    <E extends RealmObject> E newObject(Class<E> clazz, Row row) {
        try {
            E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RealmException(clazz.getName() + " is not part of the schema for this Realm", e);
        }
    }

    private void postChange() {
        if (mHandler == null || mListeners.isEmpty()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReferenceCount > 0) {
                    for (RealmChangeListener listener : mListeners) {
                        listener.onChange();
                    }
                }
            }
        });
    }

    private static Object callProxy(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            return proxyClass(clazz).getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RealmException(methodName + " failed for " + clazz.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RealmException(clazz.getName() + " is not part of the schema for this Realm", e);
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + PROXY_SUFFIX, true, clazz.getClassLoader());
    }

    /**
     * What every instance on one file shares: its tables, the write lock, the model classes
     * already checked against their tables and the instance of each thread.
     */
    private static class SharedFile {

        final ImplicitTransaction mTransaction;
        final ReentrantLock mWriteLock = new ReentrantLock();
        final Set<Class<?>> mCheckedClasses = new HashSet<>();
        final Map<Thread, Realm> mInstances = new WeakHashMap<>();

        SharedFile(ImplicitTransaction transaction) {
            mTransaction = transaction;
        }
    }
}
