/* Stand-in for Realm 0.82 (io.realm, not served by a registry): members this app calls only, own code. */
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Where a Realm file lives, which schema version its model classes have and how an older file is
 * migrated to it.
 */
public class RealmConfiguration {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File mRealmFile;
    private final long mSchemaVersion;
    private final RealmMigration mMigration;

    private RealmConfiguration(Builder builder) {
        mRealmFile = new File(builder.mFolder, DEFAULT_REALM_NAME);
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
    }

    public String getPath() {
        return mRealmFile.getAbsolutePath();
    }

    public long getSchemaVersion() {
        return mSchemaVersion;
    }

    public RealmMigration getMigration() {
        return mMigration;
    }

    public static class Builder {

        private final File mFolder;
        private long mSchemaVersion;
        private RealmMigration mMigration;

        /**
         * The file is kept in the context's files dir.
         */
        public Builder(Context context) {
            mFolder = context.getFilesDir();
        }

        public Builder migration(RealmMigration migration) {
            mMigration = migration;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
