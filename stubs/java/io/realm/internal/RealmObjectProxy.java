/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm.internal;

/**
 * Marks the generated subclasses whose accessors read and write a table row.
 */
public interface RealmObjectProxy {
}
