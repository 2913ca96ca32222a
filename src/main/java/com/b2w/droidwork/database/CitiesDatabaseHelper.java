/*
 * Keeps one SQLiteOpenHelper per process over a two-column table of city names and their states.
 * The table is built and filled from the asset in onCreate, and rebuilt by onUpgrade when
 * DATABASE_VERSION is raised. getCities queries it by name prefix for the suggestions of the city
 * fields and wraps each row in a City, whose toString gives the shown text.
 */
package com.b2w.droidwork.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Brazilian cities for the city field of the address forms. The table is filled once, when the
 * database is created, from the asset "cities.txt": one line per state, the state's abbreviation
 * followed by its cities, separated by ";".
 */
public class CitiesDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cities.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CITIES_ASSET = "cities.txt";
    private static final String SEPARATOR = ";";
    /**
     * A String because SQLiteDatabase.query takes its LIMIT clause as text.
     */
    private static final String SUGGESTIONS_LIMIT = "10";

    public static final String TABLE_CITIES = "cities";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_STATE = "state";

    private static final String CREATE_TABLE_CITIES =
            "create table " + TABLE_CITIES + "(" +
                    COLUMN_NAME + " text not null, " +
                    COLUMN_STATE + " text not null);";

    private static CitiesDatabaseHelper citiesDatabaseHelper;

    private Context mContext;

    public static CitiesDatabaseHelper getInstance(Context context) {
        if (citiesDatabaseHelper == null) {
            // The application context keeps the process-wide instance from holding on to an
            // activity.
            citiesDatabaseHelper = new CitiesDatabaseHelper(context.getApplicationContext());
        }
        return citiesDatabaseHelper;
    }

    private CitiesDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_CITIES);
        // One transaction covers all inserts: if reading the asset throws,
        // setTransactionSuccessful is skipped and endTransaction does not commit the rows inserted
        // so far.
        database.beginTransaction();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(CITIES_ASSET), "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                // E.g. "SP;Santos;Campinas" gives the fields SP, Santos and Campinas, and so two
                // rows with state SP; an empty line or one without ";" yields no rows.
                String[] fields = line.split(SEPARATOR);

                for (int i = 1; i < fields.length; i++) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_NAME, fields[i]);
                    values.put(COLUMN_STATE, fields[0]);
                    database.insert(TABLE_CITIES, null, values);
                }
            }

            reader.close();
            database.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrading discards the stored rows and reloads everything from the asset.
        database.execSQL("drop table if exists " + TABLE_CITIES);
        onCreate(database);
    }

    /**
     * Cities whose name starts with the query (ignoring case), in alphabetical order, at most 10.
     */
    public List<City> getCities(String query) {
        List<City> cities = new ArrayList<>();

        // Prefix match through LIKE with the query bound as an argument, and rows sorted by name;
        // a % or _ inside the query still acts as a wildcard.
        Cursor cursor = getReadableDatabase().query(TABLE_CITIES,
                new String[]{COLUMN_NAME, COLUMN_STATE},
                COLUMN_NAME + " LIKE ?",
                new String[]{query + "%"},
                null, null, COLUMN_NAME, SUGGESTIONS_LIMIT);

        while (cursor.moveToNext()) {
            // Columns are read by index in projection order: 0 is the name, 1 is the state.
            cities.add(new City(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();

        return cities;
    }

    public static class City {

        private String name;
        private String state;

        public City(String name, String state) {
            this.name = name;
            this.state = state;
        }

        /**
         * "City / UF", the form the address forms split back into city and state.
         */
        @Override
        public String toString() {
            return name + " / " + state;
        }
    }
}
