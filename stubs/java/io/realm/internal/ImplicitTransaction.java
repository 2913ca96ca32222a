/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of one Realm file, shared by every Realm instance opened on that file, with the
 * schema version they were written with. The file holds the version and then each table.
 */
public class ImplicitTransaction {

    private final File mFile;
    private final Map<String, Table> mTables = new LinkedHashMap<>();
    private long mVersion;
    private final Map<String, List<List<Object>>> mRowsAtBegin = new HashMap<>();

    public ImplicitTransaction(File file) {
        mFile = file;
    }

    public String getPath() {
        return mFile.getAbsolutePath();
    }

    public synchronized boolean hasTable(String name) {
        return mTables.containsKey(name);
    }

    /**
     * @return the table with this name, created empty if the file has none yet
     */
    public synchronized Table getTable(String name) {
        Table table = mTables.get(name);
        if (table == null) {
            table = new Table(name);
            mTables.put(name, table);
        }
        return table;
    }

    public synchronized long getVersion() {
        return mVersion;
    }

    public synchronized void setVersion(long version) {
        mVersion = version;
    }

    /**
     * @return false if the file does not exist yet
     */
    public synchronized boolean load() throws IOException {
        if (!mFile.exists()) {
            return false;
        }
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile)));
        try {
            mVersion = in.readLong();
            int tableCount = in.readInt();
            for (int i = 0; i < tableCount; i++) {
                getTable(in.readUTF()).read(in);
            }
        } finally {
            in.close();
        }
        return true;
    }

    /**
     * Keeps a copy of every table's rows for rollback.
     */
    public synchronized void beginWrite() {
        mRowsAtBegin.clear();
        for (Table table : mTables.values()) {
            mRowsAtBegin.put(table.getName(), table.copyRows());
        }
    }

    /**
     * Puts back the rows that beginWrite copied; a table made since then is left empty.
     */
    public synchronized void rollback() {
        for (Table table : mTables.values()) {
            List<List<Object>> rows = mRowsAtBegin.get(table.getName());
            table.restoreRows(rows != null ? rows : new ArrayList<List<Object>>());
        }
    }

    public synchronized void save() throws IOException {
        File parent = mFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mFile)));
        try {
            out.writeLong(mVersion);
            out.writeInt(mTables.size());
            for (Table table : mTables.values()) {
                out.writeUTF(table.getName());
                table.write(out);
            }
        } finally {
            out.close();
        }
    }
}
