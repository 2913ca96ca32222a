/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm.internal;

/**
 * The column types the model classes use.
 */
public enum ColumnType {
    BOOLEAN,
    INTEGER,
    STRING,
    DOUBLE
}
