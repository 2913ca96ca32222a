/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm;

/**
 * Called on the listener's own Looper thread after a write transaction on the same Realm file
 * has been committed.
 */
public interface RealmChangeListener {

    void onChange();
}
