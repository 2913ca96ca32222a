/*
 * Forwards recommendation results to the RecommendationView given at construction. When lists are
 * present they are shown with the showcase name; otherwise the view is told to hide them.
 */
package com.b2w.droidwork.presenter.recommendation;

import com.b2w.droidwork.model.recommendation.Recommendation;

public class RecommendationPresenterImpl implements RecommendationPresenter {

    private RecommendationView mRecommendationView;

    public RecommendationPresenterImpl(RecommendationView recommendationView) {
        this.mRecommendationView = recommendationView;
    }

    @Override
    public void setupRecommendation(Recommendation recommendation, String showcaseName) {
        // The recommendation must not be null here. A result without lists hides the section the
        // same way noRecommendations does.
        if (recommendation.hasRecommendationList()) {
            mRecommendationView.showRecommendations(recommendation.getRecommendationLists(), showcaseName);
        } else {
            mRecommendationView.hideRecommendations();
        }
    }

    @Override
    public void noRecommendations() {
        mRecommendationView.hideRecommendations();
    }

}
