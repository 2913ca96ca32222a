/*
 * Extends the shared highlight presenter contract with one more step that sets up daily offers.
 */
package com.b2w.americanas.presenter.highlight;

import com.b2w.droidwork.model.HighlightFragmentModel;
import com.b2w.droidwork.presenter.highlight.HighlightPresenter;

public interface AcomHighlightPresenter extends HighlightPresenter {
    void setupDailyOffers(HighlightFragmentModel highlightFragmentModel);
}
