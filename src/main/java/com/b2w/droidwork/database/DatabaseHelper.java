/*
 * Stores product ids with price, stock and a timestamp in a local SQLite file, for subclasses that
 * each pick one table through getTableName. The constructor opens the database, which runs
 * onCreate on a fresh install or onUpgrade on an older schema. Writes insert a row and fall back
 * to an update by id when the insert fails. Reads return ids or id-to-column maps ordered newest
 * first. Every public read or write reopens the shared static handle if needed and closes it again
 * when done, so callers never hold it open between calls.
 */
package com.b2w.droidwork.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    protected FavoriteRealm favoriteRealm;

    public interface DatabaseListener {
        void onItemAdded();
        void onItemRemoved();
    }

    private static final String DATABASE_NAME = "recent_items.db";
    /**
     * Schema version thresholds: onUpgrade runs each migration step for any stored version below
     * the matching constant.
     */
    private static final int DATABASE_VERSION_STOCK_COLUMN = 5;
    private static final int DATABASE_VERSION_RECENT_DEPARTMENTS = 6;
    private static final int DATABASE_VERSION = 7;

    public static final String TABLE_RECENT_ITEMS = "recent_items";
    public static final String TABLE_WISHLIST_ITEMS = "wishlist_items";
    public static final String TABLE_RECENT_DEPARTMENTS = "recent_departments";

    // item fields
    public static final int INDEX_ID = 0;
    public static final int INDEX_PRICE = 1;
    public static final int INDEX_DATE = 2;
    public static final int INDEX_STOCK = 3;
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_STOCK = "stock";

    /**
     * Column order here (id, price, date, stock) is what the INDEX_ constants rely on when rows
     * are read by position.
     */
    private static final String CREATE_TABLE_RECENT_ITEMS =
            "create table " + TABLE_RECENT_ITEMS + "(" +
                    COLUMN_ID + " text primary key not null, " +
                    COLUMN_PRICE + " DOUBLE not null, " +
                    COLUMN_DATE + " DATETIME not null, " +
                    COLUMN_STOCK + " INTEGER not null);";

    private static final String CREATE_TABLE_WISHLIST_ITEMS =
            "create table " + TABLE_WISHLIST_ITEMS + "(" +
                    COLUMN_ID + " text primary key not null, " +
                    COLUMN_PRICE + " DOUBLE not null, " +
                    COLUMN_DATE + " DATETIME not null, " +
                    COLUMN_STOCK + " INTEGER not null);";

    /**
     * Department rows keep only an id and a timestamp, with no price or stock.
     */
    private static final String CREATE_TABLE_RECENT_DEPARTMENTS =
            "create table " + TABLE_RECENT_DEPARTMENTS + "(" +
                    COLUMN_ID + " text primary key not null, " +
                    COLUMN_DATE + " DATETIME not null);";


    private Context mContext;
    private CatalogApiService mCatalogApiService;

    protected Set<DatabaseListener> mDatabaseListeners;

    /**
     * Static, so every subclass instance shares the same pair of handles and each constructor call
     * replaces them.
     */
    protected static SQLiteDatabase writableDatabase;
    protected static SQLiteDatabase readableDatabase;


    /**
     * Opening both handles here makes SQLiteOpenHelper run onCreate or onUpgrade right away,
     * instead of on the first read or write.
     */
    protected DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mDatabaseListeners = new HashSet<>();
        mContext = context;
        readableDatabase = this.getReadableDatabase();
        writableDatabase = this.getWritableDatabase();
        mCatalogApiService = new CatalogApiService(mContext);

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // One try wraps all three statements, so if an earlier statement fails the later tables
        // are not created.
        try {
            SQLiteInstrumentation.execSQL(database, CREATE_TABLE_RECENT_ITEMS);
            SQLiteInstrumentation.execSQL(database, CREATE_TABLE_WISHLIST_ITEMS);
            SQLiteInstrumentation.execSQL(database, CREATE_TABLE_RECENT_DEPARTMENTS);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The checks cascade rather than using else-if: upgrading from version 4 runs all three
        // steps, while upgrading from 6 runs only the last. Each step catches its own exception
        // and prints it, so a failed step does not stop the ones after it.
        if (oldVersion < DATABASE_VERSION_STOCK_COLUMN) {
            addStockColumn(db);
        }

        if (oldVersion < DATABASE_VERSION_RECENT_DEPARTMENTS) {
            try {
                SQLiteInstrumentation.execSQL(db, CREATE_TABLE_RECENT_DEPARTMENTS);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < DATABASE_VERSION) {
            try {
                migrateToRealm();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every id in the subclass's table, newest first, into a fixed-size list view of the
     * array.
     */
    public void migrateToRealm() {
        final String[] oldItemsIds = this.getAllTableItems();
        final List<String> oldItemsIdsList = Arrays.asList(oldItemsIds);

    }

    private void addStockColumn(SQLiteDatabase db) {
        try {
            // Rows that already exist get NULL in the new column, so the UPDATE sets them all to
            // 1, meaning in stock.
            SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + TABLE_RECENT_ITEMS + " ADD " + COLUMN_STOCK + " integer");
            SQLiteInstrumentation.execSQL(db, "UPDATE " + TABLE_RECENT_ITEMS + " SET " + COLUMN_STOCK + " = 1");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // A separate try block lets the wishlist table get its column even when the recent-items
        // statement fails.
        try {
            SQLiteInstrumentation.execSQL(db, "ALTER TABLE " + TABLE_WISHLIST_ITEMS + " ADD " + COLUMN_STOCK + " integer");
            SQLiteInstrumentation.execSQL(db, "UPDATE " + TABLE_WISHLIST_ITEMS + " SET " + COLUMN_STOCK + " = 1");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Backed by a HashSet, so registering the same listener twice keeps only one entry.
     */
    public void registerDBListener(DatabaseListener listener) {
        mDatabaseListeners.add(listener);
    }

    public void unregisterDBListener(DatabaseListener listener) {
        if(null != listener) {
            mDatabaseListeners.remove(listener);
        }
    }

    protected abstract String getTableName();

    /**
     * Needed because each read method closes the handle when it finishes; only a closed handle is
     * replaced.
     */
    protected void openReadableDb() {
        if(!readableDatabase.isOpen()) {
            readableDatabase = getReadableDatabase();
        }
    }

    protected void openWritableDb() {
        if(!writableDatabase.isOpen()) {
            writableDatabase = getWritableDatabase();
        }
    }

    /**
     * Acts as an upsert: if the id already exists, the insert returns -1 and the same values
     * overwrite that row. The new date moves the row to the top of date-DESC results. hasStock is
     * unboxed, so a null value throws.
     */
    public void addItem(String id, Money price, Boolean hasStock) {
        openWritableDb();

        // Insert into db
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(DatabaseHelper.COLUMN_DATE, dateFormat.format(currentDate));
        // Stored as double, matching the DOUBLE price column.
        values.put(DatabaseHelper.COLUMN_PRICE, price.getAmount().doubleValue());
        values.put(DatabaseHelper.COLUMN_STOCK, hasStock ? 1 : 0);

        if (SQLiteInstrumentation.insert(writableDatabase, getTableName(), null, values) == -1) {
            String where = COLUMN_ID + " = ?";
            SQLiteInstrumentation.update(writableDatabase, getTableName(), values, where, new String[]{id});
        }
        writableDatabase.close();
    }

    /**
     * Inserts one item to the database, using its id as identifier.
     *
     * @param id Identifier of the item to be inserted
     */
    public void addItem(String id) {
        // Writes only the id and date. Any other columns are left to the table's defaults and
        // constraints.
        openWritableDb();

        // Insert into db
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(DatabaseHelper.COLUMN_DATE, dateFormat.format(currentDate));

        if (SQLiteInstrumentation.insert(writableDatabase, getTableName(), null, values) == -1) {
            String where = COLUMN_ID + " = ?";
            SQLiteInstrumentation.update(writableDatabase, getTableName(), values, where, new String[]{id});
        }
        writableDatabase.close();
    }

    /**
     * Returns at most amount ids, newest first. It drops blank ids, so the array can be shorter
     * than the number of rows read.
     */
    public String[] getLastItemsForTable(int amount) {
        List<String> itemIds = new ArrayList<>();

        openReadableDb();
        // The limit is passed as text. Column 0 is the id in every table this class creates.
        Cursor cursor = SQLiteInstrumentation.query(readableDatabase, getTableName(), null, null, null, null, null, "date DESC", Integer.toString(amount));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (StringUtils.isNotBlank(cursor.getString(0))) {
                itemIds.add(cursor.getString(0));
            }

            cursor.moveToNext();
        }
        cursor.close();
        readableDatabase.close();
        return itemIds.toArray(new String[itemIds.size()]);
    }

    /**
     * Unlike getLastItemsForTable, this method has no limit and does not skip blank ids.
     */
    public String[] getAllTableItems() {
        ArrayList<String> itemIds = new ArrayList<>();

        openReadableDb();
        Cursor cursor = SQLiteInstrumentation.query(readableDatabase, getTableName(), null, null, null, null, null, "date DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            itemIds.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        readableDatabase.close();
        return itemIds.toArray(new String[itemIds.size()]);
    }

    /**
     * Passing 0 runs the query with no limit, so getCount covers the whole table.
     */
    protected boolean hasItem() {
        Cursor cursor = getCursorForTable(0);
        boolean hasItem = cursor.getCount() != 0;
        cursor.moveToFirst();
        cursor.close();
        readableDatabase.close();
        return hasItem;
    }

    /**
     * A value above zero limits the result to that many newest rows, while zero or a negative
     * value returns every row. The caller must close the cursor, and the shared handle too, as
     * hasItem does.
     */
    protected Cursor getCursorForTable(int amount) {
        Cursor cursor;
        openReadableDb();
        if (amount > 0) {
            cursor = SQLiteInstrumentation.query(readableDatabase, getTableName(), null, null, null, null, null, "date DESC", String.valueOf(amount));
        } else {
            cursor = SQLiteInstrumentation.query(readableDatabase, getTableName(), null, null, null, null, null, "date DESC");
        }
        return cursor;
    }

    protected LinkedHashMap<String, String> getAllTableItemsWithDate() {
        return getAllTableItems(INDEX_ID, INDEX_DATE);
    }

    protected LinkedHashMap<String, String> getAllTableItemsWithPrice() {
        return getAllTableItems(INDEX_ID, INDEX_PRICE);
    }

    /**
     * Stock comes back as the text "1" or "0", as written by addItem and updateProductStock.
     */
    protected LinkedHashMap<String, String> getAllTableItemsWithStock() {
        return getAllTableItems(INDEX_ID, INDEX_STOCK);
    }

    /**
     * The indexes refer to positions in the created column order. Iterating a LinkedHashMap gives
     * the rows newest first. Because id is the primary key, keys from COLUMN_ID never repeat, so
     * no entry overwrites another.
     */
    protected LinkedHashMap<String, String> getAllTableItems(int keyColumnIndex, int valueColumnIndex) {
        LinkedHashMap<String, String> recentItemDates = new LinkedHashMap<>();
        openReadableDb();
        Cursor cursor = SQLiteInstrumentation.query(readableDatabase, getTableName(), null, null, null, null, null, "date DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            recentItemDates.put(cursor.getString(keyColumnIndex), cursor.getString(valueColumnIndex));
            cursor.moveToNext();
        }
        cursor.close();
        readableDatabase.close();

        return recentItemDates;
    }

    /**
     * Only changes a row that already exists; if no row has this id, nothing happens and nothing
     * is inserted.
     */
    protected void updateProductPrice(String id, Money newPrice) {
        openWritableDb();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_PRICE, newPrice.getAmount().doubleValue());

        String where = COLUMN_ID + " = ?";

        SQLiteInstrumentation.update(writableDatabase, getTableName(), values, where, new String[]{id});
        writableDatabase.close();
    }

    /**
     * Stock is stored as 1 or 0 to match the INTEGER column, and like the price update this only
     * touches an existing row.
     */
    protected void updateProductStock(String id, boolean hasStock) {
        openWritableDb();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_STOCK, hasStock ? 1 : 0);

        String where = COLUMN_ID + " = ?";

        SQLiteInstrumentation.update(writableDatabase, getTableName(), values, where, new String[]{id});
        writableDatabase.close();
    }
}
