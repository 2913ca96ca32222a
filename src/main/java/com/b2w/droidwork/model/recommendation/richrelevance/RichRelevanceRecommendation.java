/*
 * Holds the placements of one recommendation response, presents each as a ShowcaseResult and
 * flattens their product ids into one list for lookup.
 */
package com.b2w.droidwork.model.recommendation.richrelevance;

import com.b2w.droidwork.model.recommendation.Recommendation;
import com.b2w.droidwork.model.recommendation.ShowcaseResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RichRelevanceRecommendation extends Recommendation implements Serializable {

    @JsonProperty("placements")
    private List<Placement> placementList = new ArrayList<>();

    public List<Placement> getPlacementList() {
        return placementList;
    }

    @Override
    public Boolean hasRecommendationList() {
        return !placementList.isEmpty();
    }

    @Override
    public List<ShowcaseResult> getRecommendationLists() {
        List<ShowcaseResult> showcaseResultList = new ArrayList<>();
        // Copies into a new list so callers can change it without touching placementList.
        showcaseResultList.addAll(placementList);
        return showcaseResultList;
    }

    @Override
    public List<String> getProductsId() {
        List<String> productIds = new ArrayList<>();
        for (Placement placement: placementList) {
            // Ids keep placement order and are not de-duplicated across placements.
            productIds.addAll(placement.getShowcaseProductsId());
        }
        return productIds;
    }
}
