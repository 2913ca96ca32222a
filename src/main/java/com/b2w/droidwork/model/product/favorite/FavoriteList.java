/*
 * Holds an ordered list of Favorite items with helpers to build it from products, attach
 * saved-line ids, filter and count price drops and restocks, and sort. getPriceOffProducts,
 * getBackToStockProducts and changesCount recompute from each Favorite on every call, whereas
 * priceOffCount and backToStockCount are running totals changed only by add, so items entering
 * through constructors, addAll or addAllItems, or leaving through removeFavorite or clearList, do
 * not move them.
 */
package com.b2w.droidwork.model.product.favorite;

import com.b2w.droidwork.model.b2wapi.savedproduct.SavedProductResponse;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.factory.SortFactory;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

public class FavoriteList {

    private List<Favorite> favoriteList = new ArrayList < Favorite > ();
    private Integer priceOffCount = 0;
    private Integer backToStockCount = 0;

    public FavoriteList(){
        favoriteList = new ArrayList();
    }

    public FavoriteList( ProductList productList ){
        for ( Product product : productList.getProductList() ) {
            this.favoriteList.add( new Favorite(product) );
        }
    }

    /**
     * Keeps the caller's list itself, so later changes through either reference are seen by both.
     */
    public FavoriteList( List<Favorite> favoriteList ){
        this.favoriteList = favoriteList ;
    }

    /**
     * Builds favorites from the products, then sets each one's lineId from the saved responses for
     * its sku. A response with a non-blank storeId applies only when it equals the favorite's
     * storeId, and one with a blank storeId always applies; when several apply, the last one in
     * the list wins. Favorites built here come from Favorite(Product), whose storeId stays null,
     * so only blank-storeId responses can take effect.
     */
    public FavoriteList ( ProductList productList , Map < String, List < SavedProductResponse > > skuSavedProductListMap ) {
        this( productList );
        for ( Favorite favorite : favoriteList ) {
            List < SavedProductResponse > savedProductResponseList = skuSavedProductListMap.get( favorite.getSku() );
            if( savedProductResponseList != null && !savedProductResponseList.isEmpty() ) {
                for( SavedProductResponse savedProductResponse : savedProductResponseList ) {
                    if( StringUtils.isNotBlank( savedProductResponse.getStoreId() ) ) {
                        if( savedProductResponse.getStoreId().equals( favorite.getStoreId() ) ) {
                            favorite.setLineId( savedProductResponse.getId() );
                        }
                    } else {
                        favorite.setLineId( savedProductResponse.getId() );
                    }

                }
            }
        }
    }

    public void removeFavorite( Favorite favorite ){
        favoriteList.remove( favorite );
    }

    public void clearList(){
        favoriteList.clear();
    }

    public void addAllItems( List<Favorite> list ){
        favoriteList.addAll( list );
    }

    public List< Favorite > getFavoriteList () {
        return favoriteList;
    }

    public ProductList getProductList () {
        ProductList productList = new ProductList();

        for ( Favorite favorite : getFavoriteList() ) {
            Product product = favorite.getProduct();
            productList.add( product );
        }

        return productList;
    }

    /**
     * False for both a null and an empty list.
     */
    public Boolean hasItems () {
        return favoriteList == null || favoriteList.size() == 0 ? false : true;
    }

    public Boolean hasChanges () {
        return !getPriceOffProducts().isEmpty() || !getBackToStockProducts().isEmpty();
    }

    public Boolean hasOnlyPriceOff () {
        return ( !getPriceOffProducts().isEmpty() && getBackToStockProducts().isEmpty() );
    }

    public Boolean hasOnlyBackToStock () {
        return ( getPriceOffProducts().isEmpty() && !getBackToStockProducts().isEmpty() );
    }


    /**
     * Counts a favorite once even when it is both cheaper and back in stock, while the two filter
     * methods would list it in both.
     */
    public Integer changesCount () {
        int count = 0;

        for ( Favorite favorite : favoriteList ) {
            if ( favorite.hasChanged() ) {
                count = count + 1;
            }
        }

        return count;
    }

    public Integer getPriceOffCount () {
        return priceOffCount;
    }

    public Integer getBackToStockCount () {
        return backToStockCount;
    }

    /**
     * Sorts the backing list in place with the comparator SortFactory returns for these
     * parameters.
     */
    public void sort ( ISortParams mSortParams ) {
        Collections.sort( favoriteList , SortFactory.getComparator( mSortParams ) );
    }

    public List< Favorite > getPriceOffProducts () {
        List< Favorite > priceOffProducts = new ArrayList< Favorite >();

        for ( Favorite favorite : favoriteList ) {
            if ( favorite.hasPriceOff() ) {
                priceOffProducts.add( favorite );
            }
        }

        return priceOffProducts;
    }

    public List< Favorite > getBackToStockProducts () {
        List< Favorite > backToStockProducts = new ArrayList< Favorite >();

        for ( Favorite favorite : favoriteList ) {
            if ( favorite.hasBackToStock() ) {
                backToStockProducts.add( favorite );
            }
        }

        return backToStockProducts;
    }

    public int size () {
        return getFavoriteList().size();
    }

    public Favorite get ( int location ) {
        return getFavoriteList().get( location );
    }

    /**
     * A favorite that is both cheaper and back in stock raises only priceOffCount, because the
     * price check runs first.
     */
    public void add ( Favorite favorite ) {

        if ( this.getFavoriteList() == null ) {
            this.favoriteList = new ArrayList< Favorite >();
        }

        if ( favorite.hasPriceOff() ) {
            this.priceOffCount = this.priceOffCount + 1;
        } else if ( favorite.hasBackToStock() ) {
            this.backToStockCount = this.backToStockCount + 1;
        }

        this.favoriteList.add( favorite );

    }

    public void addAll ( List< Favorite > favorites ) {
        this.getFavoriteList().addAll( favorites );
    }

    public void addAll ( FavoriteList favoriteList ) {
        this.getFavoriteList().addAll( favoriteList.getFavoriteList() );
    }

    // Adds a copy of the favorite once per sku, each with its own sku
    public void add ( Favorite favorite , List< String > skuList ) {
        Favorite item;
        for ( String sku : skuList ) {
            // SerializationUtils.clone deep-copies through Java serialization, so each copy gets
            // its own Product object and everything the favorite holds must be serializable; each
            // copy then goes through add, so the counters grow once per sku.
            item = SerializationUtils.clone( favorite );
            item.setSku( sku );
            add( item );
        }
    }

    /**
     * Returns on the first flagged favorite; an empty list gives false, and a null flag would
     * throw when unboxed.
     */
    public Boolean hasBlackFridayFlagSkus () {

        if ( !favoriteList.isEmpty() ) {
            for ( Favorite favorite : favoriteList ) {

                if ( favorite.getBlackFridayFlag() ) {
                    return true;
                }
            }
        }
        return false;
    }
}
