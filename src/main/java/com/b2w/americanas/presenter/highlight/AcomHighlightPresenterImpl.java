/*
 * Forwards highlight and recent-item setup to a HighlightPresenterImpl built around the same view,
 * and handles daily offers itself by asking the view to show them only when the model has one.
 */
package com.b2w.americanas.presenter.highlight;

import com.b2w.droidwork.model.HighlightFragmentModel;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.presenter.highlight.HighlightPresenter;
import com.b2w.droidwork.presenter.highlight.HighlightPresenterImpl;

public class AcomHighlightPresenterImpl implements AcomHighlightPresenter {
    private HighlightPresenter mHighlightPresenter;
    private AcomHighlightView mAcomHighlightView;

    public AcomHighlightPresenterImpl(AcomHighlightView highlightView) {
        // The delegate gets the same view, so both shared and daily-offer output land on one
        // screen.
        mHighlightPresenter = new HighlightPresenterImpl(highlightView);
        mAcomHighlightView = highlightView;
    }

    @Override
    public void setupHighlights(HighlightFragmentModel highlightFragmentModel) {
        mHighlightPresenter.setupHighlights(highlightFragmentModel);
    }

    @Override
    public void setupRecentItems(ProductList productList, String[] prodIds) {
        mHighlightPresenter.setupRecentItems(productList, prodIds);
    }

    @Override
    public void setupDailyOffers(HighlightFragmentModel highlightFragmentModel) {
        // When there is no daily offer the view is not called at all, so it is never told to hide
        // an offer shown earlier.
        if (highlightFragmentModel.hasDailyOffer()) {
            mAcomHighlightView.showDailyOffers(highlightFragmentModel);
        }
    }
}
