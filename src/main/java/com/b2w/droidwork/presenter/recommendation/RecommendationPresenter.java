/*
 * Contract a presenter implements to turn a recommendation result, or the lack of one, into view
 * updates.
 */
package com.b2w.droidwork.presenter.recommendation;

import com.b2w.droidwork.model.recommendation.Recommendation;

public interface RecommendationPresenter {

    void setupRecommendation(Recommendation recommendation, String showcaseName);

    void noRecommendations();
}
