/*
 * Backs FavoriteDataModel objects with rows of a Realm table, so each getter and setter reads or
 * writes one column of the bound row instead of a Java field. Static setup comes first: initTable
 * creates the class_FavoriteDataModel table with twelve typed columns and a primary key on sku,
 * and validateTable checks an existing table against that schema and fills the static column
 * indices that every accessor shares. Objects are built from a JSONObject, from a streaming
 * JsonReader, or by copying a plain FavoriteDataModel, with copyOrUpdate matching on sku to either
 * overwrite a stored row or create a new one. Equality and hashing depend on Realm path, table
 * name and row index, not on field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.b2w.droidwork.model.FavoriteDataModel;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of the model whose inherited realm and row references stand in for its own fields;
 * instances built here get both assigned directly in createOrUpdateUsingJsonObject and
 * copyOrUpdate before any accessor runs.
 */
public class FavoriteDataModelRealmProxy extends FavoriteDataModel implements RealmObjectProxy {

    /**
     * Column positions shared by all instances; validateTable must run before any accessor, since
     * until then every index holds the default 0. Each is looked up by name, so positions follow
     * the stored table rather than the order of these declarations.
     */
    private static long INDEX_SKU;
    private static long INDEX_NAME;
    private static long INDEX_ADDEDDATE;
    private static long INDEX_LASTSEENSTOCK;
    private static long INDEX_CURRENTSTOCK;
    private static long INDEX_LASTPRICESEEN;
    private static long INDEX_CURRENTPRICE;
    private static long INDEX_RATING;
    private static long INDEX_ID;
    private static long INDEX_LINEID;
    private static long INDEX_STOREID;
    private static long INDEX_BLACKFRIDAYFLAG;
    /**
     * Field names in the same order initTable adds columns; validateTable walks this list to
     * confirm every column exists, and the list is wrapped unmodifiable so callers of
     * getFieldNames cannot alter it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("sku");
        fieldNames.add("name");
        fieldNames.add("addedDate");
        fieldNames.add("lastSeenStock");
        fieldNames.add("currentStock");
        fieldNames.add("lastPriceSeen");
        fieldNames.add("currentPrice");
        fieldNames.add("rating");
        fieldNames.add("id");
        fieldNames.add("lineId");
        fieldNames.add("storeId");
        fieldNames.add("blackFridayFlag");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Name-to-position map rebuilt by each validateTable call; it stays null until the first call,
     * so getColumnIndices returns null before validation.
     */
    private static Map<String, Long> columnIndices;

    @Override
    public String getSku() {
        // Every accessor checks the owning Realm first, then reads or writes the bound row at the
        // column position found during validation; the same two steps repeat for all twelve
        // fields.
        realm.checkIfValid();
        return this.row.getString(INDEX_SKU);
    }

    @Override
    public void setSku(String value) {
        realm.checkIfValid();
        this.row.setString(INDEX_SKU, value);
    }

    @Override
    public String getName() {
        realm.checkIfValid();
        return this.row.getString(INDEX_NAME);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        this.row.setString(INDEX_NAME, value);
    }

    @Override
    public long getAddedDate() {
        // addedDate lives in an INTEGER column, so the full 64-bit long round-trips unchanged.
        realm.checkIfValid();
        return this.row.getLong(INDEX_ADDEDDATE);
    }

    @Override
    public void setAddedDate(long value) {
        realm.checkIfValid();
        this.row.setLong(INDEX_ADDEDDATE, value);
    }

    @Override
    public boolean getLastSeenStock() {
        realm.checkIfValid();
        return this.row.getBoolean(INDEX_LASTSEENSTOCK);
    }

    @Override
    public void setLastSeenStock(boolean value) {
        realm.checkIfValid();
        this.row.setBoolean(INDEX_LASTSEENSTOCK, value);
    }

    @Override
    public boolean getCurrentStock() {
        realm.checkIfValid();
        return this.row.getBoolean(INDEX_CURRENTSTOCK);
    }

    @Override
    public void setCurrentStock(boolean value) {
        realm.checkIfValid();
        this.row.setBoolean(INDEX_CURRENTSTOCK, value);
    }

    @Override
    public double getLastPriceSeen() {
        realm.checkIfValid();
        return this.row.getDouble(INDEX_LASTPRICESEEN);
    }

    @Override
    public void setLastPriceSeen(double value) {
        realm.checkIfValid();
        this.row.setDouble(INDEX_LASTPRICESEEN, value);
    }

    @Override
    public double getCurrentPrice() {
        realm.checkIfValid();
        return this.row.getDouble(INDEX_CURRENTPRICE);
    }

    @Override
    public void setCurrentPrice(double value) {
        realm.checkIfValid();
        this.row.setDouble(INDEX_CURRENTPRICE, value);
    }

    @Override
    public double getRating() {
        realm.checkIfValid();
        return this.row.getDouble(INDEX_RATING);
    }

    @Override
    public void setRating(double value) {
        realm.checkIfValid();
        this.row.setDouble(INDEX_RATING, value);
    }

    @Override
    public String getId() {
        realm.checkIfValid();
        return this.row.getString(INDEX_ID);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        this.row.setString(INDEX_ID, value);
    }

    @Override
    public String getLineId() {
        realm.checkIfValid();
        return this.row.getString(INDEX_LINEID);
    }

    @Override
    public void setLineId(String value) {
        realm.checkIfValid();
        this.row.setString(INDEX_LINEID, value);
    }

    @Override
    public String getStoreId() {
        realm.checkIfValid();
        return this.row.getString(INDEX_STOREID);
    }

    @Override
    public void setStoreId(String value) {
        realm.checkIfValid();
        this.row.setString(INDEX_STOREID, value);
    }

    @Override
    public boolean getBlackFridayFlag() {
        realm.checkIfValid();
        return this.row.getBoolean(INDEX_BLACKFRIDAYFLAG);
    }

    @Override
    public void setBlackFridayFlag(boolean value) {
        realm.checkIfValid();
        this.row.setBoolean(INDEX_BLACKFRIDAYFLAG, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Creates the table only when absent: the twelve columns are added in FIELD_NAMES order,
        // sku gets a search index and then becomes the primary key. An existing table is returned
        // untouched with no schema check; validateTable does that.
        if (!transaction.hasTable("class_FavoriteDataModel")) {
            Table table = transaction.getTable("class_FavoriteDataModel");
            table.addColumn(ColumnType.STRING, "sku");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.INTEGER, "addedDate");
            table.addColumn(ColumnType.BOOLEAN, "lastSeenStock");
            table.addColumn(ColumnType.BOOLEAN, "currentStock");
            table.addColumn(ColumnType.DOUBLE, "lastPriceSeen");
            table.addColumn(ColumnType.DOUBLE, "currentPrice");
            table.addColumn(ColumnType.DOUBLE, "rating");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "lineId");
            table.addColumn(ColumnType.STRING, "storeId");
            table.addColumn(ColumnType.BOOLEAN, "blackFridayFlag");
            // validateTable later requires both this search index and the primary key on sku, so a
            // table set up here passes those checks.
            table.addSearchIndex(table.getColumnIndex("sku"));
            table.setPrimaryKey("sku");
            return table;
        }
        return transaction.getTable("class_FavoriteDataModel");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        // Rejects any stored table that differs from the expected schema by throwing
        // RealmMigrationNeededException with the Realm path, and on success records column
        // positions for the accessors.
        if (!transaction.hasTable("class_FavoriteDataModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FavoriteDataModel class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FavoriteDataModel");
        // The count must be exactly 12, so an extra column fails here just like a missing one,
        // before any per-field check runs.
        if (table.getColumnCount() != 12) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 12 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Maps each stored column name to its type; since the count is already known to be 12,
        // positions 0 to 11 cover the whole table.
        for (long i = 0; i < 12; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The map is replaced before names are checked, so if a later field is missing the
        // exception leaves columnIndices holding only the fields checked so far.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex answers -1 for an unknown name, which becomes a missing-field error
            // naming that field.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FavoriteDataModel");
            }
            columnIndices.put(fieldName, index);
        }

        // Reached only after every name resolved, so none of these indices can be -1.
        INDEX_SKU = table.getColumnIndex("sku");
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_ADDEDDATE = table.getColumnIndex("addedDate");
        INDEX_LASTSEENSTOCK = table.getColumnIndex("lastSeenStock");
        INDEX_CURRENTSTOCK = table.getColumnIndex("currentStock");
        INDEX_LASTPRICESEEN = table.getColumnIndex("lastPriceSeen");
        INDEX_CURRENTPRICE = table.getColumnIndex("currentPrice");
        INDEX_RATING = table.getColumnIndex("rating");
        INDEX_ID = table.getColumnIndex("id");
        INDEX_LINEID = table.getColumnIndex("lineId");
        INDEX_STOREID = table.getColumnIndex("storeId");
        INDEX_BLACKFRIDAYFLAG = table.getColumnIndex("blackFridayFlag");

        // Per-field checks follow, each confirming presence and then the expected column type; sku
        // must also be the primary key and carry a search index, matching what initTable sets up.
        if (!columnTypes.containsKey("sku")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sku'");
        }
        if (columnTypes.get("sku") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sku'");
        }
        // getPrimaryKey returns a column position, so this passes only when that position is the
        // sku column.
        if (table.getPrimaryKey() != table.getColumnIndex("sku")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'sku'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("sku"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'sku'");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name'");
        }
        if (columnTypes.get("name") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name'");
        }
        if (!columnTypes.containsKey("addedDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'addedDate'");
        }
        if (columnTypes.get("addedDate") != ColumnType.INTEGER) {
            // Java long fields map to INTEGER columns; a stored column of any other type is
            // rejected.
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'addedDate'");
        }
        if (!columnTypes.containsKey("lastSeenStock")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastSeenStock'");
        }
        if (columnTypes.get("lastSeenStock") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'lastSeenStock'");
        }
        if (!columnTypes.containsKey("currentStock")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'currentStock'");
        }
        if (columnTypes.get("currentStock") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'currentStock'");
        }
        if (!columnTypes.containsKey("lastPriceSeen")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastPriceSeen'");
        }
        if (columnTypes.get("lastPriceSeen") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'lastPriceSeen'");
        }
        if (!columnTypes.containsKey("currentPrice")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'currentPrice'");
        }
        if (columnTypes.get("currentPrice") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'currentPrice'");
        }
        if (!columnTypes.containsKey("rating")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'rating'");
        }
        if (columnTypes.get("rating") != ColumnType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'rating'");
        }
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id'");
        }
        if (columnTypes.get("id") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id'");
        }
        if (!columnTypes.containsKey("lineId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lineId'");
        }
        if (columnTypes.get("lineId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lineId'");
        }
        if (!columnTypes.containsKey("storeId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'storeId'");
        }
        if (columnTypes.get("storeId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'storeId'");
        }
        if (!columnTypes.containsKey("blackFridayFlag")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'blackFridayFlag'");
        }
        if (columnTypes.get("blackFridayFlag") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'blackFridayFlag'");
        }
    }

    /**
     * Same name initTable and validateTable use when looking up the table.
     */
    public static String getTableName() {
        return "class_FavoriteDataModel";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    public static FavoriteDataModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        FavoriteDataModel obj = null;
        if (update) {
            Table table = realm.getTable(FavoriteDataModel.class);
            long pkColumnIndex = table.getPrimaryKey();
            // JSONObject.isNull is true for an absent key as well as an explicit null, so JSON
            // without sku never reaches the lookup and always gets a new object.
            if (!json.isNull("sku")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("sku"));
                if (rowIndex != -1L) {
                    obj = new FavoriteDataModelRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(FavoriteDataModel.class);
        }
        // String fields test has first, so an explicit null is stored as an empty string while an
        // absent key leaves the value as it was. For example {"sku":null} with update set skips
        // the lookup, creates a new object, and stores "" as its sku.
        if (json.has("sku")) {
            if (json.isNull("sku")) {
                obj.setSku("");
            } else {
                obj.setSku((String) json.getString("sku"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                obj.setName("");
            } else {
                obj.setName((String) json.getString("name"));
            }
        }
        // Number and boolean fields use only isNull, so both a missing key and a JSON null leave
        // the stored value alone; {"addedDate":null} keeps whatever the row held before.
        if (!json.isNull("addedDate")) {
            obj.setAddedDate(json.getLong("addedDate"));
        }
        if (!json.isNull("lastSeenStock")) {
            obj.setLastSeenStock(json.getBoolean("lastSeenStock"));
        }
        if (!json.isNull("currentStock")) {
            obj.setCurrentStock(json.getBoolean("currentStock"));
        }
        if (!json.isNull("lastPriceSeen")) {
            obj.setLastPriceSeen(json.getDouble("lastPriceSeen"));
        }
        if (!json.isNull("currentPrice")) {
            obj.setCurrentPrice(json.getDouble("currentPrice"));
        }
        if (!json.isNull("rating")) {
            obj.setRating(json.getDouble("rating"));
        }
        if (json.has("id")) {
            if (json.isNull("id")) {
                obj.setId("");
            } else {
                obj.setId((String) json.getString("id"));
            }
        }
        if (json.has("lineId")) {
            if (json.isNull("lineId")) {
                obj.setLineId("");
            } else {
                obj.setLineId((String) json.getString("lineId"));
            }
        }
        if (json.has("storeId")) {
            if (json.isNull("storeId")) {
                obj.setStoreId("");
            } else {
                obj.setStoreId((String) json.getString("storeId"));
            }
        }
        if (!json.isNull("blackFridayFlag")) {
            obj.setBlackFridayFlag(json.getBoolean("blackFridayFlag"));
        }
        return obj;
    }

    public static FavoriteDataModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        FavoriteDataModel obj = realm.createObject(FavoriteDataModel.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("sku")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setSku("");
                    // skipValue consumes the null token after the empty string is stored; without
                    // it the next nextName call would find a value instead of a name.
                    reader.skipValue();
                } else {
                    obj.setSku((String) reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setName("");
                    reader.skipValue();
                } else {
                    obj.setName((String) reader.nextString());
                }
            } else if (name.equals("addedDate") && reader.peek() != JsonToken.NULL) {
                obj.setAddedDate((long) reader.nextLong());
            } else if (name.equals("lastSeenStock") && reader.peek() != JsonToken.NULL) {
                obj.setLastSeenStock((boolean) reader.nextBoolean());
            } else if (name.equals("currentStock") && reader.peek() != JsonToken.NULL) {
                obj.setCurrentStock((boolean) reader.nextBoolean());
            } else if (name.equals("lastPriceSeen") && reader.peek() != JsonToken.NULL) {
                obj.setLastPriceSeen((double) reader.nextDouble());
            } else if (name.equals("currentPrice") && reader.peek() != JsonToken.NULL) {
                obj.setCurrentPrice((double) reader.nextDouble());
            } else if (name.equals("rating") && reader.peek() != JsonToken.NULL) {
                obj.setRating((double) reader.nextDouble());
            } else if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setId("");
                    reader.skipValue();
                } else {
                    obj.setId((String) reader.nextString());
                }
            } else if (name.equals("lineId")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setLineId("");
                    reader.skipValue();
                } else {
                    obj.setLineId((String) reader.nextString());
                }
            } else if (name.equals("storeId")) {
                if (reader.peek() == JsonToken.NULL) {
                    obj.setStoreId("");
                    reader.skipValue();
                } else {
                    obj.setStoreId((String) reader.nextString());
                }
            } else if (name.equals("blackFridayFlag") && reader.peek() != JsonToken.NULL) {
                obj.setBlackFridayFlag((boolean) reader.nextBoolean());
            } else {
                // Consumes the value of an unknown key, including a nested object or array, as
                // well as the nulls of primitive fields routed here.
                reader.skipValue();
            }
        }
        // endObject closes the object opened above; it expects every key consumed, which the loop
        // ensures by reading or skipping each value.
        reader.endObject();
        return obj;
    }

    public static FavoriteDataModel copyOrUpdate(Realm realm, FavoriteDataModel object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already bound to a Realm with the same path is returned as is, with no copy
        // and no cache entry. Otherwise, when update is set, the sku decides the path: a null sku
        // throws, a matching row is overwritten by update, and no match falls back to copy.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        FavoriteDataModel realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(FavoriteDataModel.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null sku throws IllegalArgumentException here only on the update path; with update
            // off the object goes straight to copy.
            if (object.getSku() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getSku());
            if (rowIndex != -1L) {
                realmObject = new FavoriteDataModelRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache maps the source object to the proxy bound to the existing row; copy
                // adds the same kind of entry for new rows.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row holds this sku, so the object is created through copy instead.
                canUpdate = false;
            }
        }
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static FavoriteDataModel copy(Realm realm, FavoriteDataModel newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Creates the row with sku as its primary key value and registers it in the cache before
        // any field is set. Every field is then copied; null strings become empty strings, so a
        // source with name null yields name "".
        FavoriteDataModel realmObject = realm.createObject(FavoriteDataModel.class, newObject.getSku());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // sku is written again after creation, using "" when the source has none.
        realmObject.setSku(newObject.getSku() != null ? newObject.getSku() : "");
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setAddedDate(newObject.getAddedDate());
        realmObject.setLastSeenStock(newObject.getLastSeenStock());
        realmObject.setCurrentStock(newObject.getCurrentStock());
        realmObject.setLastPriceSeen(newObject.getLastPriceSeen());
        realmObject.setCurrentPrice(newObject.getCurrentPrice());
        realmObject.setRating(newObject.getRating());
        realmObject.setId(newObject.getId() != null ? newObject.getId() : "");
        realmObject.setLineId(newObject.getLineId() != null ? newObject.getLineId() : "");
        realmObject.setStoreId(newObject.getStoreId() != null ? newObject.getStoreId() : "");
        realmObject.setBlackFridayFlag(newObject.getBlackFridayFlag());
        return realmObject;
    }

    static FavoriteDataModel update(Realm realm, FavoriteDataModel realmObject, FavoriteDataModel newObject, Map<RealmObject,RealmObjectProxy> cache) {
        // Overwrites every field except sku, which already matches because the row was found by
        // it. All values come from the source object, so a source with rating 0.0 writes 0.0 even
        // if the stored rating differed, and null strings become "".
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setAddedDate(newObject.getAddedDate());
        realmObject.setLastSeenStock(newObject.getLastSeenStock());
        realmObject.setCurrentStock(newObject.getCurrentStock());
        realmObject.setLastPriceSeen(newObject.getLastPriceSeen());
        realmObject.setCurrentPrice(newObject.getCurrentPrice());
        realmObject.setRating(newObject.getRating());
        realmObject.setId(newObject.getId() != null ? newObject.getId() : "");
        realmObject.setLineId(newObject.getLineId() != null ? newObject.getLineId() : "");
        realmObject.setStoreId(newObject.getStoreId() != null ? newObject.getStoreId() : "");
        realmObject.setBlackFridayFlag(newObject.getBlackFridayFlag());
        return realmObject;
    }

    @Override
    public String toString() {
        // Invalid rows print as "Invalid object" without reading columns. Otherwise each field
        // appears as {name:value} in declaration order, comma-separated inside brackets, such as
        // FavoriteDataModel = [{sku:A1},{name:Shoe},...]; a null string prints as null.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("FavoriteDataModel = [");
        stringBuilder.append("{sku:");
        stringBuilder.append(getSku());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{addedDate:");
        stringBuilder.append(getAddedDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastSeenStock:");
        stringBuilder.append(getLastSeenStock());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{currentStock:");
        stringBuilder.append(getCurrentStock());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastPriceSeen:");
        stringBuilder.append(getLastPriceSeen());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{currentPrice:");
        stringBuilder.append(getCurrentPrice());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rating:");
        stringBuilder.append(getRating());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lineId:");
        stringBuilder.append(getLineId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{storeId:");
        stringBuilder.append(getStoreId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{blackFridayFlag:");
        stringBuilder.append(getBlackFridayFlag());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hash comes from Realm path, table name and row index, so two proxies on the same row
        // hash alike regardless of field values.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Starting at 17, each part multiplies the running value by 31 before adding its own hash;
        // a null path or table name adds 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded by XORing its high and low 32 bits, so a small index such
        // as 5 contributes exactly 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for two proxies of this exact class bound to the same Realm path, table name
        // and row index, which keeps it consistent with hashCode; a plain FavoriteDataModel with
        // the same values is never equal because getClass differs.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FavoriteDataModelRealmProxy aFavoriteDataModel = (FavoriteDataModelRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aFavoriteDataModel.realm.getPath();
        // Two null paths count as equal, one null and one non-null do not; the table name check
        // below follows the same rule.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFavoriteDataModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index decides last; rows 3 and 4 of the same table differ even if every field
        // matches.
        if (row.getIndex() != aFavoriteDataModel.row.getIndex()) return false;

        return true;
    }

}
