/*
 * Realm-stored record of one favorited product, keyed by its sku, with the stock flag and price
 * held twice (a last-seen and a current value), plus a rating, several string ids, a name and a
 * boolean flag. The FIELD_ constants spell out the stored field names so code can pass them
 * wherever Realm expects a field name as a string.
 */
package com.b2w.droidwork.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm builds instances through a public no-argument constructor; the class relies on the
 * implicit one, so adding a constructor with arguments also needs an explicit empty one.
 */
public class FavoriteDataModel extends RealmObject {
    /**
     * Each value must match its private field's name exactly; after renaming a field, a lookup
     * with the old string fails only at runtime, not at compile time.
     */
    public static final String FIELD_SKU = "sku";
    public static final String FIELD_DATE = "addedDate";
    public static final String FIELD_LAST_STOCK = "lastSeenStock";
    public static final String FIELD_CURRENT_STOCK = "currentStock";
    public static final String FIELD_LAST_PRICE = "lastPriceSeen";
    public static final String FIELD_CURRENT_PRICE = "currentPrice";
    public static final String FIELD_RATING = "rating";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_LINE_ID = "lineId";
    public static final String FIELD_STORE_ID = "storeId";
    public static final String FIELD_IS_BLACK_FRIDAY = "blackFridayFlag";
    /**
     * Realm keeps this value unique across stored objects, so two favorites with the same sku
     * cannot both exist; copyToRealmOrUpdate replaces the existing one, while copyToRealm throws.
     */
    @PrimaryKey
    private String sku;
    private long addedDate;
    /**
     * The last/current pairs let a caller compare an earlier reading with a newer one; no setter
     * here touches the other field of its pair, so moving current into last is the caller's job.
     */
    private boolean lastSeenStock;
    private boolean currentStock;
    private double lastPriceSeen;
    private double currentPrice;
    private double rating;
    private String id;
    private String name;
    private String lineId;
    private String storeId;
    private boolean blackFridayFlag;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public long getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(long addedDate) {
        this.addedDate = addedDate;
    }

    public boolean getLastSeenStock() {
        return lastSeenStock;
    }

    public void setLastSeenStock(boolean lastSeenStock) {
        this.lastSeenStock = lastSeenStock;
    }

    public boolean getCurrentStock() {
        return currentStock;
    }

    public void setCurrentStock(boolean currentStock) {
        this.currentStock = currentStock;
    }

    public double getLastPriceSeen() {
        return lastPriceSeen;
    }

    public void setLastPriceSeen(double lastPriceSeen) {
        this.lastPriceSeen = lastPriceSeen;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public boolean getBlackFridayFlag() {
        return blackFridayFlag;
    }

    public void setBlackFridayFlag(boolean blackFridayFlag) {
        this.blackFridayFlag = blackFridayFlag;
    }
}
