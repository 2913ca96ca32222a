/*
 * Copies the products of two optional ProductList inputs, featured and tag-based, into its own
 * lists; a null or product-less input leaves the matching list empty, never null.
 */
package com.b2w.droidwork.model.marketoffer;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model holding the product lists shown in Fragments
 */

public class ExternalOfferFragmentModel implements Serializable{

    List<Product> featuredProductList =  new ArrayList<>();
    List<Product> tagProductList =  new ArrayList<>();

    public ExternalOfferFragmentModel(final ProductList featuredProductList, final ProductList tagProductList) {

        if(featuredProductList != null && featuredProductList.hasProducts()) {
            // addAll copies the element references into this object's own list, so later changes
            // to the source list do not reach it.
            this.featuredProductList.addAll(featuredProductList.getProductList());
        }

        if(tagProductList != null && tagProductList.hasProducts()) {
            this.tagProductList.addAll(tagProductList.getProductList());
        }
    }
    public List<Product> getFeaturedProductList() {
        return featuredProductList;
    }

    public List<Product> getTagProductList() {
        return tagProductList;
    }

    /**
     * True when either list has a product, so no featured products but two tag products gives
     * true.
     */
    public Boolean hasProducts(){
        return !featuredProductList.isEmpty() || !tagProductList.isEmpty();
    }
}
