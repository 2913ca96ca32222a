package com.b2w.droidwork.database;

import android.util.Log;

import com.b2w.droidwork.model.FavoriteDataModel;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * FavoriteRealm wraps the Realm operations used to store and read
 * favorite items.
 */
public class FavoriteRealm {

    /**
     * One Realm from the default configuration, obtained at construction; Realm instances must be
     * used on the thread that created them.
     */
    private Realm realm;

    public FavoriteRealm() {
        this.realm = Realm.getDefaultInstance();
    }

    /**
     * Adds the given Favorite object to the Realm database
     *
     * @param favorite Favorite object that marks the current item as a favorite.
     */
    public void addFavorite(Favorite favorite) {
        // The added date is always reset to now before it is stored.
        favorite.setAddedDate(new Date());
        boolean cancelled = false;
        try {
            realm.beginTransaction();
            FavoriteDataModel favoriteDM = new FavoriteDataModel();
            favoriteDM.setSku(favorite.getSku());
            favoriteDM.setId(favorite.getId());
            // favorite.getProduct() and getCurrentPrice() must be non-null here.
            favoriteDM.setName(favorite.getProduct().getName());
            favoriteDM.setAddedDate(favorite.getAddedDate().getTime());
            favoriteDM.setCurrentStock(favorite.getCurrentStock());
            // Last seen values start equal to the current ones, so a new favorite shows no price
            // or stock change.
            favoriteDM.setLastSeenStock(favorite.getCurrentStock());
            favoriteDM.setCurrentPrice(favorite.getCurrentPrice().getAmount().doubleValue());
            favoriteDM.setLastPriceSeen(favorite.getCurrentPrice().getAmount().doubleValue());
            favoriteDM.setBlackFridayFlag(favorite.getBlackFridayFlag());
            favoriteDM.setRating(favorite.getRating());
            // A blank store id leaves the model's default in place.
            if (StringUtils.isNotBlank(favorite.getStoreId())) {
                favoriteDM.setStoreId(favorite.getStoreId());
            }
            realm.copyToRealmOrUpdate(favoriteDM);
        } catch (RealmException e) {
            Log.e("ADD ITEM", e.getMessage());
            realm.cancelTransaction();
            cancelled = true;
            throw e;
        } finally {
            // A RealmException cancels the transaction; otherwise it is committed here.
            if (!cancelled) {
                realm.commitTransaction();
            }
        }
    }

    /**
     * Removes the given Favorite from the Realm database.
     * The removal is done by using the Favorite object's id.
     *
     * @param favorite Favorite object that was removed as a favorite from the current item
     */
    public void removeFavorite(Favorite favorite) {
        realm.beginTransaction();
        // findFirst returns null when no row has this id, and then nothing is removed.
        FavoriteDataModel favoriteDM = (FavoriteDataModel) realm.where(FavoriteDataModel.class).equalTo("id", favorite.getId()).findFirst();
        if (favoriteDM != null) {
            favoriteDM.removeFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Removes all items from the Realm database.
     */
    public void removeAllFavorites() {
        try {
            realm.beginTransaction();
            // A NullPointerException is ignored, and the commit still runs.
            realm.where(FavoriteDataModel.class).findAll().clear();
        } catch (NullPointerException e) {
        } finally {
            realm.commitTransaction();
        }
    }

    /**
     * @param sku The id of the Product
     * @return true if the {@link FavoriteDataModel} exists in the database,
     * false otherwise.
     */
    public Boolean isFavorite(String sku) {
        if (StringUtils.isBlank(sku)) {
            return false;
        }
        // Only a stored sku equal to this one counts as a favorite.
        FavoriteDataModel favoriteDM = realm.where(FavoriteDataModel.class).equalTo("sku", sku).findFirst();
        return favoriteDM != null;
    }

    public Boolean isBlackFridayFavorite(String sku) {

        if (StringUtils.isBlank(sku)) {
            return false;
        }
        // A missing row gives false rather than a null flag.
        FavoriteDataModel favoriteDM = realm.where(FavoriteDataModel.class).equalTo("sku", sku).findFirst();
        return favoriteDM != null ? favoriteDM.getBlackFridayFlag() : false;
    }

    /**
     * @return True if there are {@link FavoriteDataModel} objects in the database
     * and false otherwise
     */
    public Boolean hasFavorite() {
        return realm.where(FavoriteDataModel.class).findFirst() != null;
    }

    /**
     * Syncs each favorite in the list with its stored entry, matched by sku.
     *
     * @param favoriteList The {@link FavoriteList} that contains favorite items
     *                     that will be synced with the Realm DB.
     */
    public void initFavoriteItemList(FavoriteList favoriteList) {
        // Favorites with no stored row, matched by exact sku, are left unchanged.
        for (Favorite favorite : favoriteList.getFavoriteList()) {
            FavoriteDataModel favoriteDM = realm.where(FavoriteDataModel.class).equalTo("sku", favorite.getSku()).findFirst();
            if (favoriteDM != null) {
                favorite.sync(favoriteDM);
            }
        }
    }

    /**
     * Stores the current price and stock of each favorite as the last seen values in the database.
     *
     * @param favoriteList List of favorites
     */
    public void updateValues(FavoriteList favoriteList) {

        if (favoriteList != null && favoriteList.hasItems()) {

        for (Favorite favorite : favoriteList.getFavoriteList()) {
            // Each favorite gets its own transaction.
            realm.beginTransaction();
                FavoriteDataModel favoriteDM = realm.where(FavoriteDataModel.class).equalTo("sku", favorite.getSku()).findFirst();
                if (favoriteDM != null) {
                    favoriteDM.setLastPriceSeen(favorite.getCurrentPrice().getAmount().doubleValue());
                    favoriteDM.setLastSeenStock(favorite.getCurrentStock());
                }
                realm.commitTransaction();
            }
        }
    }

     /**
      * Overwrites stored values with fixed ones: rows with a current price above 200 get a last
      * seen price of 10000, and all others get last seen stock false.
      */
     public void updateValuesMock(FavoriteList favoriteList) {

        if (favoriteList != null && favoriteList.hasItems()) {

        for (Favorite favorite : favoriteList.getFavoriteList()) {
            realm.beginTransaction();
                FavoriteDataModel favoriteDM = realm.where(FavoriteDataModel.class).equalTo("sku", favorite.getSku()).findFirst();
                if (favoriteDM != null) {

                    if (favoriteDM.getCurrentPrice() > 200) {
                        favoriteDM.setLastPriceSeen(10000);
                    } else {
                        favoriteDM.setLastSeenStock(false);
                    }

                }
                realm.commitTransaction();
            }
        }
    }

    /**
     * Returns a list of product id's
     *
     * @return the list of products
     */
    public List<String> getIdList() {
        List<String> idList = new ArrayList<>();
        RealmResults<FavoriteDataModel> results = realm.where(FavoriteDataModel.class).findAll();
        for (FavoriteDataModel favorite : results) {
            idList.add(favorite.getId());
        }
        return idList;
    }

    public Boolean hasId(String id) {
        // id must be non-null, because equals is called on it after a match.
        FavoriteDataModel favorite = realm.where(FavoriteDataModel.class).equalTo("id", id).findFirst();
        return favorite != null && id.equals(favorite.getId()) ? true : false;
    }

    /**
     * Returns a list of product sku's
     *
     * @return the list of products
     */
    public List<String> getSkuList() {
        List<String> skuList = new ArrayList<>();
        RealmResults<FavoriteDataModel> results = realm.where(FavoriteDataModel.class).findAll();
        for (FavoriteDataModel favorite : results) {
            skuList.add(favorite.getSku());
        }
        return skuList;
    }

    /**
     * Adds a change listener to the Realm database.
     *
     * @param realmListener RealmListener, listener that listen to changes in the database
     */
    public void addChangeListener(RealmChangeListener realmListener) {
        realm.addChangeListener(realmListener);
    }

    /**
     * Removes a change listener from the Realm database.
     *
     * @param realmListener The listener that listens to changes in the database.
     */
    public void removeChangeListener(RealmChangeListener realmListener) {
        realm.removeChangeListener(realmListener);
    }

    /**
     * Adds all the Favorite objects from the list to the database
     *
     * @param favoriteList List of favorites
     */
    public void updateFromSQLite(FavoriteList favoriteList) {
        // Each entry goes through addFavorite, so added dates become now and last seen values
        // equal current ones.
        for (Favorite favorite : favoriteList.getFavoriteList()) {
            addFavorite(favorite);
        }
    }

    /**
     * Returns a list of all favorites in the Realm DB.
     *
     * @return the list of all objects in the database
     */
    public FavoriteList getAllFavorites() {
        RealmResults<FavoriteDataModel> results = realm.where(FavoriteDataModel.class).findAll();
        FavoriteList favoriteList = new FavoriteList();
        // Results are wrapped in new Favorite objects, one per stored row.
        for (FavoriteDataModel favoriteDataModel : results) {
            favoriteList.add(new Favorite(favoriteDataModel));
        }
        return favoriteList;
    }

    /**
     * Clean all the objects from the database.
     */
    public void clearDatabase() {
        realm.beginTransaction();
        RealmResults<FavoriteDataModel> results = realm.where(FavoriteDataModel.class).findAll();
        results.clear();   // Removes all items.
        realm.commitTransaction();
    }

    /**
     * Searches by an id in the database and returns a List of Favorites
     *
     * @param productId The id to be searched
     * @return FavoriteList with matching products
     */
    public FavoriteList findById(String productId) {
        FavoriteList favoriteList = new FavoriteList();
        RealmResults<FavoriteDataModel> results = realm.where(FavoriteDataModel.class).equalTo("id", productId).findAll();
        for (FavoriteDataModel favoriteDataModel : results) {
            favoriteList.add(new Favorite(favoriteDataModel));
        }
        return favoriteList;
    }

}
