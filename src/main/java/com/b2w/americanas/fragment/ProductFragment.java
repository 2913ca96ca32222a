/*
 * Fills in the base product fragment's hooks with this app's product activity intent, gallery
 * intent and recommendation showcase view.
 */
package com.b2w.americanas.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.b2w.americanas.activity.GalleryActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.customview.recommendation.RecommendationShowcaseContainer;
import com.b2w.droidwork.fragment.product.BaseProductFragment;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.recommendation.ShowcaseResult;
import com.b2w.droidwork.network.service.RichRelevanceRecommendationApiService;

public class ProductFragment extends BaseProductFragment {

    private RichRelevanceRecommendationApiService mRichRelevanceRecommendationApiService =
            new RichRelevanceRecommendationApiService(getContext());

    @Override
    public Intent getProductActivityIntent() {
        return new Intent(getActivity(), ProductActivity.class);
    }

    /**
     * The gallery opens with the product, the chosen sku and the starting image position.
     */
    @Override
    public Intent getGalleryActivityIntent(final Product product, final String sku, final int position) {
        return GalleryActivity.newActivity(getActivity(), product, sku, position);
    }

    /**
     * Each showcase is rendered with the same container type the home screen uses.
     */
    @Override
    public View createShowcaseContainer(final Context context, final ShowcaseResult showcaseResult, final String showcaseName) {
        return new RecommendationShowcaseContainer(context, showcaseResult, showcaseName);
    }
}
