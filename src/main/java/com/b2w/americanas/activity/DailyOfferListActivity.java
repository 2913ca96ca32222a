/*
 * Lists daily offers and maps each kind of tapped item to the screen that opens it. A product or
 * product id goes to the product page, a catalog line goes to the catalog grid, and an external
 * offer goes to its own grid. The offer list reaches the fragment through a static field set by
 * newActivity rather than through the intent.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;

import com.b2w.americanas.fragment.DailyOfferListFragment;
import com.b2w.droidwork.activity.BaseDailyOfferListActivity;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.product.Product;

public class DailyOfferListActivity extends BaseDailyOfferListActivity {

    /**
     * The list goes into a static field, not the intent. Every instance shares it, each call
     * replaces it, and it must be set before getDailyOfferFragment runs.
     */
    public static Intent newActivity(Context context, DailyOfferList dailyOfferList){
        mDailyOfferList = dailyOfferList;
        return new Intent(context, DailyOfferListActivity.class);
    }

    @Override
    protected BaseListFragment getDailyOfferFragment() {
        return DailyOfferListFragment.newInstance(mDailyOfferList);
    }

    @Override
    protected Intent getProductActivity(Product product) {
        return ProductActivity.newActivity(this, product);
    }

    @Override
    protected Intent getProductActivity(String productId) {
        return ProductActivity.newActivity(this, productId);
    }

    @Override
    protected Intent getCatalogActivity(String line) {
        return CatalogProductGridActivity.newActivity(this, line);
    }

    @Override
    protected Intent getExternalOfferActivity(ExternalOffer externalOffer) {
        return ExternalOfferProductGridActivity.newActivity(this, externalOffer);
    }
}
