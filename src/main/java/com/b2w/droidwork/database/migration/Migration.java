package com.b2w.droidwork.database.migration;

import com.b2w.droidwork.model.FavoriteDataModel;

import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

/**
 * Brings the favorites Realm up to the schema version B2WApplication configures. Each version
 * added one column at the end of FavoriteDataModel's table; rows already stored get the column's
 * default ("" or false).
 * <ul>
 * <li>1: lineId</li>
 * <li>2: storeId</li>
 * <li>3: blackFridayFlag</li>
 * </ul>
 */
public class Migration implements RealmMigration {

    @Override
    public long execute(Realm realm, long version) {
        Table favoriteTable = realm.getTable(FavoriteDataModel.class);

        if (version == 0) {
            favoriteTable.addColumn(ColumnType.STRING, FavoriteDataModel.FIELD_LINE_ID);
            version++;
        }

        if (version == 1) {
            favoriteTable.addColumn(ColumnType.STRING, FavoriteDataModel.FIELD_STORE_ID);
            version++;
        }

        if (version == 2) {
            favoriteTable.addColumn(ColumnType.BOOLEAN, FavoriteDataModel.FIELD_IS_BLACK_FRIDAY);
            version++;
        }

        return version;
    }
}
