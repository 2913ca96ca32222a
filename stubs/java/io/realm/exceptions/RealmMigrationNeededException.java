/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm.exceptions;

/**
 * Thrown when the stored tables do not match the model classes and no migration brought them up
 * to date.
 */
public class RealmMigrationNeededException extends RuntimeException {

    private final String mCanonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        mCanonicalRealmPath = canonicalRealmPath;
    }

    public String getPath() {
        return mCanonicalRealmPath;
    }
}
