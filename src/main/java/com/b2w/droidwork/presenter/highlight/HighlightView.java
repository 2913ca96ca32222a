/*
 * Display contract the highlight presenter drives, with one method for each section, taking a list
 * or a single offer. showRecentItems receives its list already sorted by the id array passed with
 * it.
 */
package com.b2w.droidwork.presenter.highlight;

import com.b2w.droidwork.model.HighlightItem;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.product.Product;

import java.util.List;

public interface HighlightView {

    void showHighlightItems(List<HighlightItem> highlightItemList);
    void showExternalOffers(List<ExternalOffer> externalOfferList);
    void showRecentItems(List<Product> recentItemList, String[] orderedRecentIds);
    void showSlicedOffersBanner(List<ExternalOffer> slicedOffersBannerList);
    void showCouponOffer(ExternalOffer couponOffer);

}
