/*
 * Turns a HighlightFragmentModel and a list of recent products into calls on the HighlightView
 * given to the constructor. Each highlight section reaches the view only when the model reports
 * content for it, so a missing section causes no view call. Recent items are first sorted in place
 * by the supplied id order and then passed on together with that same id array.
 */
package com.b2w.droidwork.presenter.highlight;

import com.b2w.droidwork.model.HighlightFragmentModel;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;

import java.util.Arrays;
import java.util.Collections;

public class HighlightPresenterImpl implements HighlightPresenter {

    private HighlightView mHighlightView;

    /*
     * Constructor
     */
    public HighlightPresenterImpl(HighlightView highlightView) {
        mHighlightView = highlightView;
    }


    /*
     * Public methods
     */
    @Override
    public void setupHighlights(HighlightFragmentModel model) {
        // These four checks are independent, so any mix of sections can be shown, and their order
        // fixes the order of the view calls.
        if ( model.hasHighlightItems() ) {
            mHighlightView.showHighlightItems( model.getHighlightItemList() );
        }

        if ( model.hasExternalOffers() ) {
            mHighlightView.showExternalOffers( model.getExternalOfferList() );
        }

        if ( model.hasSlicedOffers() ) {
            mHighlightView.showSlicedOffersBanner( model.getSlicedOfferList() );
        }

        if ( model.hasCouponOffer() ) {
            mHighlightView.showCouponOffer( model.getCouponOffer() );
        }
    }

    @Override
    public void setupRecentItems(ProductList recentItems, String[] orderedRecentIds) {
        // When there are no products, both the sort and showRecentItems are skipped.
        if ( recentItems.hasProducts() ) {
            // The sort runs on the list the ProductList returns, so the caller's ProductList is
            // reordered as well; the comparator is built from orderedRecentIds.
            Collections.sort( recentItems.getProductList(), Product.comparatorUsingIdOrder(Arrays.asList(orderedRecentIds)) );

            mHighlightView.showRecentItems( recentItems.getProductList(), orderedRecentIds );
        }
    }
}
