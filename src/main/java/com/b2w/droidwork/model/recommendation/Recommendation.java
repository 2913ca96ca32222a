/*
 * Reads the JSON recommendation response, whose "recList" array becomes a list of ShowcaseResult,
 * and flattens it for callers. Product ids, categories and queries are gathered by walking every
 * showcase in list order and joining what each one returns. setProducts hands one ProductList to
 * every showcase in turn. toString writes the object back as compact JSON.
 */
package com.b2w.droidwork.model.recommendation;

import com.b2w.droidwork.model.product.ProductList;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommendation implements Serializable {

    @JsonProperty("recList")
    private List<ShowcaseResult> recommendationLists = new ArrayList<ShowcaseResult>();

    public List<ShowcaseResult> getRecommendationLists() {
        return recommendationLists;
    }

    public Boolean hasRecommendationList() {
        return this.recommendationLists != null && !this.recommendationLists.isEmpty();
    }

    public List<String> getProductsId() {
        List<String> productsId = new ArrayList<>();
        for (ShowcaseResult showcaseResult : this.getRecommendationLists()) {
            // Ids are appended as given, so an id returned by two showcases appears twice.
            productsId.addAll(showcaseResult.getShowcaseProductsId());
        }

        return productsId;
    }

    public void setProducts(ProductList productList) {

        for (ShowcaseResult showcaseResult : this.getRecommendationLists()) {
            // The same ProductList instance goes to each showcase; it is not split among them.
            showcaseResult.setProducts(productList);
        }
    }

    public ProductList getProductList() {
        // A new ProductList is built on each call from the showcases' current lists.
        ProductList productList = new ProductList();
        for (ShowcaseResult showcaseResult : this.getRecommendationLists()) {
            productList.addAll(showcaseResult.getProductList());
        }
        return productList;
    }

    public List<String> getCategoryList() {
        List<String> categoryList = new ArrayList<>();
        for (ShowcaseResult showcaseResult : this.getRecommendationLists()) {
            categoryList.addAll(showcaseResult.getCategoryList());
        }
        return categoryList;
    }

    public List<String> getQueryList() {
        List<String> queryList = new ArrayList<>();
        for (ShowcaseResult showcaseResult : this.getRecommendationLists()) {
            queryList.addAll(showcaseResult.getQueryList());
        }
        return queryList;
    }


    @Override
    public String toString() {
        String result = "";
        try {
            // A new ObjectMapper is made on each call; a serialization error yields an empty
            // string instead of an exception.
            result = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException jpe) {
            result = "";
        }

        return result;
    }
}
