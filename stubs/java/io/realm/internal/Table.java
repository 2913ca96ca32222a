/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm.internal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An in-memory table: typed, named columns and rows of cell values. Lookups scan the rows; a
 * search index is only recorded.
 */
public class Table {

    public static final long NO_MATCH = -1;
    public static final long NO_PRIMARY_KEY = -2;

    private final String mName;
    private final List<String> mColumnNames = new ArrayList<>();
    private final List<ColumnType> mColumnTypes = new ArrayList<>();
    private final Set<Long> mSearchIndexes = new HashSet<>();
    private final List<List<Object>> mRows = new ArrayList<>();
    private long mPrimaryKey = NO_PRIMARY_KEY;

    Table(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Adds a column at the end; rows already stored get the type's default value in it.
     */
    public synchronized long addColumn(ColumnType type, String name) {
        if (getColumnIndex(name) != NO_MATCH) {
            throw new IllegalArgumentException("Column '" + name + "' already exists in " + mName);
        }
        mColumnNames.add(name);
        mColumnTypes.add(type);
        for (List<Object> cells : mRows) {
            cells.add(defaultValue(type));
        }
        return mColumnNames.size() - 1;
    }

    public synchronized long getColumnCount() {
        return mColumnNames.size();
    }

    public synchronized String getColumnName(long columnIndex) {
        return mColumnNames.get((int) columnIndex);
    }

    public synchronized ColumnType getColumnType(long columnIndex) {
        return mColumnTypes.get((int) columnIndex);
    }

    public synchronized long getColumnIndex(String name) {
        return mColumnNames.indexOf(name);
    }

    public synchronized void addSearchIndex(long columnIndex) {
        mSearchIndexes.add(columnIndex);
    }

    public synchronized boolean hasSearchIndex(long columnIndex) {
        return mSearchIndexes.contains(columnIndex);
    }

    public synchronized void setPrimaryKey(String columnName) {
        long columnIndex = getColumnIndex(columnName);
        if (columnIndex == NO_MATCH) {
            throw new IllegalArgumentException("Column '" + columnName + "' does not exist in " + mName);
        }
        mPrimaryKey = columnIndex;
    }

    public synchronized long getPrimaryKey() {
        return mPrimaryKey;
    }

    public synchronized long size() {
        return mRows.size();
    }

    /**
     * @return the index of the first row holding value in the column, NO_MATCH if none does
     */
    public synchronized long findFirstString(long columnIndex, String value) {
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i).get((int) columnIndex).equals(value)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public synchronized Row getUncheckedRow(long rowIndex) {
        return new Row(this, mRows.get((int) rowIndex));
    }

    /**
     * Appends a row holding each column's default value.
     *
     * @return the index of the new row
     */
    public synchronized long addEmptyRow() {
        List<Object> cells = new ArrayList<>();
        for (ColumnType type : mColumnTypes) {
            cells.add(defaultValue(type));
        }
        mRows.add(cells);
        return mRows.size() - 1;
    }

    public synchronized void remove(long rowIndex) {
        mRows.remove((int) rowIndex);
    }

    synchronized long indexOf(List<Object> cells) {
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i) == cells) {
                return i;
            }
        }
        return NO_MATCH;
    }

    /**
     * Realm keeps its tables in its native storage file, but this stub saves itself by writing
     * column names, types, search-index flags, the primary key and then each row's cells with
     * DataOutputStream, in the order read expects.
     */
    public synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(mColumnNames.size());
        for (int i = 0; i < mColumnNames.size(); i++) {
            out.writeUTF(mColumnNames.get(i));
            out.writeUTF(mColumnTypes.get(i).name());
            out.writeBoolean(mSearchIndexes.contains((long) i));
        }
        out.writeLong(mPrimaryKey);
        out.writeInt(mRows.size());
        for (List<Object> cells : mRows) {
            for (int i = 0; i < cells.size(); i++) {
                Object value = cells.get(i);
                switch (mColumnTypes.get(i)) {
                    case BOOLEAN: out.writeBoolean((Boolean) value); break;
                    case INTEGER: out.writeLong((Long) value); break;
                    case DOUBLE: out.writeDouble((Double) value); break;
                    default: out.writeUTF((String) value); break;
                }
            }
        }
    }

    /**
     * Reads the columns and rows that write stored into this empty table.
     */
    public synchronized void read(DataInputStream in) throws IOException {
        int columnCount = in.readInt();
        for (int i = 0; i < columnCount; i++) {
            String name = in.readUTF();
            long columnIndex = addColumn(ColumnType.valueOf(in.readUTF()), name);
            if (in.readBoolean()) {
                mSearchIndexes.add(columnIndex);
            }
        }
        mPrimaryKey = in.readLong();
        int rowCount = in.readInt();
        for (int r = 0; r < rowCount; r++) {
            List<Object> cells = new ArrayList<>();
            for (ColumnType type : mColumnTypes) {
                switch (type) {
                    case BOOLEAN: cells.add(in.readBoolean()); break;
                    case INTEGER: cells.add(in.readLong()); break;
                    case DOUBLE: cells.add(in.readDouble()); break;
                    default: cells.add(in.readUTF()); break;
                }
            }
            mRows.add(cells);
        }
    }

    /**
     * A copy of the rows, for a write transaction to go back to.
     */
    synchronized List<List<Object>> copyRows() {
        List<List<Object>> rows = new ArrayList<>();
        for (List<Object> cells : mRows) {
            rows.add(new ArrayList<>(cells));
        }
        return rows;
    }

    /**
     * Only the rows are put back, so a column added during the write transaction stays after a
     * rollback in this stub, whereas a Realm rollback undoes schema changes as well.
     */
    synchronized void restoreRows(List<List<Object>> rows) {
        mRows.clear();
        mRows.addAll(rows);
    }

    private static Object defaultValue(ColumnType type) {
        switch (type) {
            case BOOLEAN: return false;
            case INTEGER: return 0L;
            case DOUBLE: return 0d;
            default: return "";
        }
    }
}
