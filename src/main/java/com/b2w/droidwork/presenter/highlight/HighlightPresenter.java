/*
 * Presenter contract that turns a highlight model and recently viewed products into calls on the
 * highlight view.
 */
package com.b2w.droidwork.presenter.highlight;

import com.b2w.droidwork.model.HighlightFragmentModel;
import com.b2w.droidwork.model.product.ProductList;

public interface HighlightPresenter {

  void setupHighlights(HighlightFragmentModel highlightFragmentModel);
  void setupRecentItems(ProductList recentItems, String[] orderedRecentIds);

}
