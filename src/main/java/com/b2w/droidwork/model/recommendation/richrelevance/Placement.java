/*
 * Adapts a placement to the ShowcaseResult contract. The title comes from strategyMessage, and the
 * product ids come from recommendedProducts plus an optional main product id. setProducts keeps
 * the matching fetched products and stores each recommended product's click URL on it. The main
 * product and total count are then derived from the kept productList, so both depend on
 * setProducts having run.
 */
package com.b2w.droidwork.model.recommendation.richrelevance;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.recommendation.ShowcaseResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Placement extends ShowcaseResult implements Serializable {

    @JsonProperty("strategyMessage")
    private String strategyMessage;

    @JsonProperty("recommendedProducts")
    private List<RecommendedProduct> recommendedProducts;

    // The "html" field carries the main product id
    @JsonProperty("html")
    private String mainProductId;

    public String getStrategyMessage() {
        return strategyMessage;
    }

    public List<RecommendedProduct> getRecommendedProducts() {
        return recommendedProducts;
    }

    @Override
    public String getRecommendationTitle() {
        // Bypasses the parent's prefix stripping and its recTitle field.
        return strategyMessage;
    }

    /**
     * Returns the product kept by setProducts whose id matches mainProductId, or null if none
     * matched.
     */
    @Override
    public Product getMainProduct() {
        for (Product product: productList.getProductList()) {
            // A null mainProductId never equals an id, so this returns null when there is no main
            // product.
            if (product.getProdId().equals(mainProductId)) return product;
        }
        return null;
    }

    @Override
    public Boolean hasMainProduct() {
        // True from the JSON alone, even before setProducts has supplied the matching product.
        return StringUtils.isNotBlank(mainProductId);
    }

    @Override
    public void setProducts(ProductList productList) {
        List<Product> products = new ArrayList<>();
        for (Product product: productList.getProductList()) {
            // A product that is both the main product and a recommended one is added twice, and
            // once more for each repeated recommendation.
            if (product.getProdId().equals(mainProductId)) products.add(product);
            for (RecommendedProduct recommendedProduct: getRecommendedProducts()) {
                if (recommendedProduct.getId().equals(product.getProdId())) {
                    product.setRecommendationClickUrl(recommendedProduct.getClickURL());
                    products.add(product);
                }
            }
        }
        this.productList.setProductList(products);
    }

    @Override
    public List<String> getShowcaseProductsId() {
        List<String> productIds = new ArrayList<>();
        for (RecommendedProduct product: recommendedProducts) {
            productIds.add(product.getId());
        }
        // The main id goes last, after all recommended ids; recommendedProducts must be present or
        // the loop throws.
        if (hasMainProduct()) productIds.add(mainProductId);
        return productIds;
    }

    @Override
    public Integer getTotalResult() {
        // Counts the kept products, so it is 0 until setProducts runs, whereas the parent parses
        // totalResult.
        return productList.size();
    }
}
