/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

/**
 * Base of the model classes. A plain instance keeps its values in its own fields; the proxy
 * subclass Realm hands out reads and writes the row it is bound to.
 */
public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * Deletes the row of this object; call it inside a write transaction.
     */
    public void removeFromRealm() {
        if (row == null) {
            throw new IllegalStateException("Only objects obtained from a Realm can be removed from it.");
        }
        realm.checkIfValid();
        long rowIndex = row.getIndex();
        if (rowIndex == Table.NO_MATCH) {
            throw new IllegalStateException("The object has already been removed from the Realm.");
        }
        row.getTable().remove(rowIndex);
    }

    /**
     * @return true while the object is bound to a row that is still stored
     */
    public boolean isValid() {
        return row != null && row.isAttached();
    }
}
