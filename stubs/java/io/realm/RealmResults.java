/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a query matched, in table order.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> mObjects;

    RealmResults(List<E> objects) {
        mObjects = objects;
    }

    @Override
    public E get(int location) {
        return mObjects.get(location);
    }

    @Override
    public int size() {
        return mObjects.size();
    }

    /**
     * Removes every object of these results from the Realm; call it inside a write transaction.
     */
    @Override
    public void clear() {
        for (E object : mObjects) {
            object.removeFromRealm();
        }
        mObjects.clear();
    }
}
