/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm.internal;

import java.util.List;

/**
 * One row of a Table. It keeps its cells, not its position, so it stays on the same row while
 * other rows are removed, and it is detached once its own row is removed.
 */
public class Row {

    private final Table mTable;
    private final List<Object> mCells;

    Row(Table table, List<Object> cells) {
        mTable = table;
        mCells = cells;
    }

    public Table getTable() {
        return mTable;
    }

    /**
     * @return the current position of the row in its table, -1 once it has been removed
     */
    public long getIndex() {
        return mTable.indexOf(mCells);
    }

    public boolean isAttached() {
        return getIndex() != Table.NO_MATCH;
    }

    public String getString(long columnIndex) {
        return (String) get(columnIndex);
    }

    public void setString(long columnIndex, String value) {
        if (value == null) {
            throw new IllegalArgumentException("Null String is not allowed.");
        }
        set(columnIndex, value);
    }

    public long getLong(long columnIndex) {
        return (Long) get(columnIndex);
    }

    public void setLong(long columnIndex, long value) {
        set(columnIndex, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) get(columnIndex);
    }

    public void setBoolean(long columnIndex, boolean value) {
        set(columnIndex, value);
    }

    public double getDouble(long columnIndex) {
        return (Double) get(columnIndex);
    }

    public void setDouble(long columnIndex, double value) {
        set(columnIndex, value);
    }

    private Object get(long columnIndex) {
        synchronized (mTable) {
            return mCells.get((int) columnIndex);
        }
    }

    private void set(long columnIndex, Object value) {
        synchronized (mTable) {
            if (!isAttached()) {
                throw new IllegalStateException("The row has been removed from its table.");
            }
            mCells.set((int) columnIndex, value);
        }
    }
}
