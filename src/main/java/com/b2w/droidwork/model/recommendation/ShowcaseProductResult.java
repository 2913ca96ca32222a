/*
 * Presents one product from a recommendation showcase through the Product API. Most fields arrive
 * as JSON text and are converted when asked for: prices are parsed into Money and cached in
 * inherited fields, and the installment line is formatted from two texts. The review count is read
 * from a second JSON document held in extras and cached in extrasParams. flagType decides whether
 * the discount percent is shown.
 */
package com.b2w.droidwork.model.recommendation;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.Sku;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowcaseProductResult extends Product {

    @JsonProperty("id")
    private String id;

    @JsonProperty("sku")
    private String sku;

    @JsonProperty("brand")
    private String brand;

    @JsonProperty("imageLink")
    private String imageLink;

    @JsonProperty("productLink")
    private String productLink;

    @JsonProperty("price")
    private String price;

    @JsonProperty("sellPrice")
    private String sellPrice;

    @JsonProperty("percent")
    private String percent;

    @JsonProperty("rating")
    private String rating;

    @JsonProperty("primeOffer")
    private String primeOffer;

    @JsonProperty("instMonth")
    private String instMonth;

    @JsonProperty("instAmount")
    private String instAmount;

    @JsonProperty("neemuTracking")
    private String neemuTracking;

    @JsonProperty("skuList")
    private List<ShowcaseSkuResult> recommendationSkuList;

    @JsonProperty("extras")
    private String extras;

    /**
     * Filled lazily by getExtraParams; stays null while extras is absent or holds no review count.
     */
    private ShowcaseExtraParams extrasParams;

    private int flagType;

    private final String SHOWCASE_PRODUCT_INSTALLMENT_FORMAT_STRING = "%sx de %s";

    @Override
    public String getProdId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand() {
        return this.brand;
    }

    public String getExtras() {
        return this.extras;
    }

    public ShowcaseExtraParams getExtraParams() {

        // Parses only while nothing is cached, so a found result is reused; when extras has no
        // review count, the text is parsed again on every call.
        if (this.extrasParams == null && getExtras() != null) {
            ObjectMapper mapper = new ObjectMapper();

            try {
                // extras is a JSON document inside a string: for
                // {"review":{"total_review_count":"12"}} numReviews becomes "12", and asText also
                // turns a numeric 12 into "12".
                JsonNode root = mapper.readTree(getExtras());
                if (root.has("review")) {
                    root = root.get("review");
                    if (root.has("total_review_count")) {
                        ShowcaseExtraParamReview showcaseExtraParamReview = new ShowcaseExtraParamReview(root.get("total_review_count").asText());
                        this.extrasParams = new ShowcaseExtraParams(showcaseExtraParamReview);
                    }
                }
            } catch (IOException ex) {
                // Unparsable extras are only printed, and the method then returns null.
                ex.printStackTrace();
            }

        }
        return this.extrasParams;
    }

    @Override
    public Money getPrice() {

        // Parsed once from the price text and cached in the inherited priceMoney; the text must be
        // a plain number such as "199.9", because parseDouble rejects a comma decimal.
        if(priceMoney == null){
            Double priceDouble = Double.parseDouble(this.price);
            priceMoney = new Money(priceDouble);
        }

        return priceMoney;
    }

    @Override
    public Money getPriceFrom() {

        if(priceFromMoney == null){
            // Reads sellPrice, not price, and caches it in priceFromMoney the same way.
            Double priceDouble = Double.parseDouble(this.sellPrice);
            priceFromMoney = new Money(priceDouble);
        }
        return priceFromMoney;
    }

    @Override
    public String getInstallment() {
        String installment = "";

        // Both texts must be non-blank or the result is empty; instMonth "10" with instAmount
        // "19.99" gives "10x de " followed by the printed 19.99.
        if (StringUtils.isNotBlank(instMonth) && StringUtils.isNotBlank(instAmount)) {
            Money instAmountMoney = new Money(Double.valueOf(Double.parseDouble(instAmount)));
            installment = String.format(SHOWCASE_PRODUCT_INSTALLMENT_FORMAT_STRING, instMonth, instAmountMoney.prettyPrint());
        }

        return installment;
    }

    public String getProductLink() {
        return productLink;
    }

    @Override
    public String getImage() {
        return imageLink;
    }

    @Override
    public String getPercent() {
        return this.percent;
    }

    @Override
    public String getFlagPercent() {

        // Only flag types 1 and 2 expose the percent; any other type gives "", so hasPercent is
        // false.
        return getFlagType() == 2 || getFlagType() == 1 ? percent : "";

    }

    @Override
    public Boolean hasPercent() {
        return this.getFlagPercent() != null && StringUtils.isNotBlank(this.getFlagPercent());
    }

    public Boolean hasNumReviews() {
        // Each step may be null, so all are checked before the count text; this call also triggers
        // the lazy parse of extras.
        return this.getExtraParams() != null && this.getExtraParams().getReview() != null && StringUtils.isNotBlank(this.getExtraParams().getReview().getNumReviews());
    }

    @Override
    public Integer getNumReviews() {

        // The count text goes through Integer.valueOf, so "12" gives 12; with no count the result
        // is 0.
        return this.hasNumReviews() ? Integer.valueOf(this.getExtraParams().getReview().getNumReviews()) : Integer.valueOf(0);
    }

    @Override
    public Boolean hasDefaultSku() {
        return !this.sku.isEmpty();
    }

    @Override
    public Sku getPrimarySku() {
        return new Sku(this.sku);
    }

    public String getNeemuTracking() {
        return neemuTracking;
    }

    public List<ShowcaseSkuResult> getRecommendationSkuList() {
        return recommendationSkuList;
    }

    public Boolean hasSkuList() {
        return this.recommendationSkuList != null && !this.recommendationSkuList.isEmpty();
    }

    public ShowcaseSkuResult getRecommendationSku(int skuPosition) {
        // No bounds check here: List.get throws for a position outside the list, and hasSkuList
        // tells whether any entry exists.
        return this.recommendationSkuList.get(skuPosition);
    }

    @Override
    public int getFlagType() {
        return flagType;
    }


    @Override
    public void setFlagType(int flagType) {
        this.flagType = flagType;
    }
}
