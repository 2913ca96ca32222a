/*
 * Display side of the recommendation presenter: it shows a list of showcase results under a
 * showcase name, or hides the section.
 */
package com.b2w.droidwork.presenter.recommendation;

import com.b2w.droidwork.model.recommendation.ShowcaseResult;

import java.util.List;

public interface RecommendationView {

    void showRecommendations(List<ShowcaseResult> recommendationList, String showcaseName);

    void hideRecommendations();

}
