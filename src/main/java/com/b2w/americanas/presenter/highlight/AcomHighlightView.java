/*
 * Extends the shared highlight view with a callback that shows a model's daily offers.
 */
package com.b2w.americanas.presenter.highlight;

import com.b2w.droidwork.model.HighlightFragmentModel;
import com.b2w.droidwork.presenter.highlight.HighlightView;

public interface AcomHighlightView extends HighlightView {
    void showDailyOffers(HighlightFragmentModel highlightFragmentModel);
}
