/*
 * Holds one recommendation showcase read from JSON: a title, a type, an optional main product, and
 * lists of product, query and category entries. getShowcaseProductsId gives the ids to look up,
 * and setProducts takes the looked-up products, keeps those that match a showcase entry and copies
 * that entry's flag and percent onto each one. The kept products go into the shared productList.
 * applyFlagText sets the flags from the type, so it must run before setProducts for the copied
 * flags to reflect it. Subclasses reuse productList and override the id, title and product
 * methods.
 */
package com.b2w.droidwork.model.recommendation;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowcaseResult implements Serializable {

    /**
     * Flag given to every product entry when the type is "viu-comprou"; see applyFlagText.
     */
    public static final int SHOWCASE_FLAG_BUY = 1;

    /**
     * Flag given to every product entry when the type is "preco-menor".
     */
    public static final int SHOWCASE_FLAG_PRICE_OFF = 2;

    @JsonProperty("recTitle")
    private String recommendationTitle;

    @JsonProperty("type")
    private String type;

    @JsonProperty("mainProduct")
    private ShowcaseProductResult mainProduct;

    @JsonProperty("queryList")
    private List<ShowcaseQueryResult> showcaseQueryResults;

    @JsonProperty("categoryList")
    private List<ShowcaseCategoryResult> showcaseCategoryResults;

    @JsonProperty("productList")
    private List<ShowcaseProductResult> showcaseProductResults;

    @JsonProperty("totalResult")
    private String totalResult;

    /**
     * Filled only by setProducts; it starts empty so hasProductList and subclasses can read it
     * before any products are set.
     */
    protected ProductList productList = new ProductList();

    public String getType() {
        return type;
    }

    public Integer getTotalResult() {
        // Parses the JSON string on each call; a null or non-numeric value throws
        // NumberFormatException.
        return Integer.valueOf(totalResult);
    }

    public List<String> getShowcaseProductsId() {
        List<String> productsId = new ArrayList<>();
        // Reads the raw productList array, so that array must be present in the JSON; order and
        // duplicates are kept.
        for (ShowcaseProductResult showcaseProductResult: getShowcaseProductResults()) {
            productsId.add(showcaseProductResult.getProdId());
        }
        return productsId;
    }

    public String getRecommendationTitle() {
        // Strip leading connector fragments from the title
        if (StringUtils.startsWith(recommendationTitle, "...e ")) {
            // replaceFirst takes a regex in which each dot matches any character, but the literal
            // prefix was just confirmed, so the match is at index 0. Example: "...e Notebooks"
            // becomes "Notebooks". The field itself is overwritten, so the stripped title
            // persists.
            recommendationTitle = recommendationTitle.replaceFirst("...e ", "");
        }

        // Runs after the first strip too, so "...e e Notebooks" loses both prefixes.
        if (StringUtils.startsWith(recommendationTitle, "e ")) {
            recommendationTitle = recommendationTitle.replaceFirst("e ", "");
        }

        return recommendationTitle;
    }

    public Product getMainProduct() {
        return mainProduct;
    }

    public Boolean hasMainProduct() {
        return mainProduct != null;
    }

    public List<ShowcaseProductResult> getShowcaseProductResults() {
        return showcaseProductResults;
    }

    public List<String> getCategoryList() {
        List<String> categoryList = new ArrayList<>();
        // The for-each throws if the categoryList array was absent from the JSON; getQueryList
        // below has the same need for queryList.
        for (ShowcaseCategoryResult showcaseCategoryResult: showcaseCategoryResults) {
            categoryList.add(showcaseCategoryResult.getCategory());
        }
        return categoryList;
    }

    public List<String> getQueryList() {
        List<String> queryList = new ArrayList<>();
        for (ShowcaseQueryResult showcaseQueryResult: showcaseQueryResults) {
            queryList.add(showcaseQueryResult.getQuery());
        }
        return queryList;
    }

    @JsonIgnore
    public ProductList getProductList() {
        return productList;
    }

    public void setProducts(ProductList productList) {
        List<Product> products = new ArrayList<>();
        // Keeps the incoming products' order and drops products with no match. A product is added
        // once for each showcase entry with the same id. Example: showcase ids [7, 3] and incoming
        // products [3, 5, 7] yield [3, 7], each given its entry's flag and percent.
        for (Product product : productList.getProductList()) {
            for (ShowcaseProductResult showcaseProductResult : getShowcaseProductResults()) {
                if (showcaseProductResult.getProdId().equals(product.getProdId())) {
                    product.setFlagType(showcaseProductResult.getFlagType());
                    product.setPercent(showcaseProductResult.getPercent());
                    products.add(product);
                }
            }
        }
        // Replaces the list inside the existing ProductList rather than the field, so a
        // ProductList already returned by getProductList sees the new products.
        this.productList.setProductList(products);
    }

    public Boolean hasProductList() {
        return getProductList() != null &&
                getProductList().getProductList() != null &&
                !getProductList().getProductList().isEmpty();
    }

    public void applyFlagText() {
        if (showcaseProductResults != null) {
            for (ShowcaseProductResult showcaseProductResult : showcaseProductResults) {
                // Any other type leaves each entry's flag as it came from the JSON.
                if (StringUtils.equals("preco-menor", getType())) {
                    showcaseProductResult.setFlagType(SHOWCASE_FLAG_PRICE_OFF);
                } else if (StringUtils.equals("viu-comprou", getType())) {
                    showcaseProductResult.setFlagType(SHOWCASE_FLAG_BUY);
                }
            }
        }
    }

    public Boolean hasFlag() {
        if (showcaseProductResults != null) {
            for (ShowcaseProductResult showcaseProductResult: showcaseProductResults) {
                // True as soon as any entry has a percent; a missing list counts as no flag.
                if (showcaseProductResult.hasPercent()) return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String json = "";
        try {
            // Serialization failures are swallowed and yield an empty string.
            json = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {}
        return json;
    }
}
