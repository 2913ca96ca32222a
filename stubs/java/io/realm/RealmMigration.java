/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm;

/**
 * Brings a Realm file written with an older schema version up to date. It runs inside a write
 * transaction when the file is first opened; realm.getTable(Class) then hands out the stored
 * table as it is (columns are added with Table.addColumn).
 */
public interface RealmMigration {

    /**
     * @param realm   the Realm being opened
     * @param version the schema version stored in the file
     * @return the schema version the file has after the migration
     */
    long execute(Realm realm, long version);
}
