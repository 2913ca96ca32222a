/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on the string fields of one model class, all of which a row must meet. Matching is
 * case sensitive.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm mRealm;
    private final Class<E> mClazz;
    private final Table mTable;
    private final List<Condition> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClazz = clazz;
        mTable = realm.getTable(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        mConditions.add(new Condition(getColumnIndex(fieldName), value, false));
        return this;
    }

    /**
     * Matches rows whose field holds value as a substring.
     */
    public RealmQuery<E> contains(String fieldName, String value) {
        mConditions.add(new Condition(getColumnIndex(fieldName), value, true));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(find(false));
    }

    /**
     * @return the first matching object, null if none matches
     */
    public E findFirst() {
        List<E> objects = find(true);
        return objects.isEmpty() ? null : objects.get(0);
    }

    private List<E> find(boolean firstOnly) {
        mRealm.checkIfValid();
        List<E> objects = new ArrayList<>();
        for (long i = 0; i < mTable.size() && !(firstOnly && !objects.isEmpty()); i++) {
            Row row = mTable.getUncheckedRow(i);
            boolean matches = true;
            for (Condition condition : mConditions) {
                matches &= condition.matches(row);
            }
            if (matches) {
                objects.add(mRealm.newObject(mClazz, row));
            }
        }
        return objects;
    }

    private long getColumnIndex(String fieldName) {
        long columnIndex = mTable.getColumnIndex(fieldName);
        if (columnIndex == Table.NO_MATCH) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        return columnIndex;
    }

    private static class Condition {

        private final long mColumnIndex;
        private final String mValue;
        private final boolean mSubstring;

        Condition(long columnIndex, String value, boolean substring) {
            mColumnIndex = columnIndex;
            mValue = value;
            mSubstring = substring;
        }

        boolean matches(Row row) {
            String stored = row.getString(mColumnIndex);
            return mSubstring ? mValue != null && stored.contains(mValue) : stored.equals(mValue);
        }
    }
}
