/*
 * Represents one product line, both in a freight request and in a freight answer. The first
 * constructor holds quote data (price, time, warning). The second holds sku, store and promoted
 * price with quantity 1. The third copies the second's fields from a cart line and adds its
 * quantity and a stock transaction. The line can be written two ways: as Jackson JSON, where
 * NON_EMPTY fields that are null or empty are left out, or as an EDN map built by hand in
 * toEdnString.
 */
package com.b2w.droidwork.model.freight;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang3.StringUtils;

public class FreightProduct extends BaseApiResponse {

    private Integer quantity;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String stockTransaction;
    /**
     * Defaults to false. Only the first constructor overwrites it, and a null argument there
     * leaves it null.
     */
    private Boolean repackaged = false;
    private String sku;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String storeId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Money freightPrice;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Integer freightTime;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private FreightWarning warning;
    private String promotionedPrice;

    /**
     * quantity stays null here; freightTime is boxed from the int argument.
     */
    public FreightProduct(String sku, String storeId, Boolean repackaged, Money freightPrice, int freightTime, FreightWarning warning) {
        this.sku = sku;
        this.storeId = storeId;
        this.repackaged = repackaged;
        this.freightPrice = freightPrice;
        this.freightTime = freightTime;
        this.warning = warning;
    }

    public FreightProduct(String sku, String storeId, String promotionedPrice) {
        this.sku = sku;
        this.storeId = storeId;
        this.promotionedPrice = promotionedPrice;
        this.quantity = 1;
    }

    public FreightProduct(CartLine line, String stockTransaction) {
        // The sales price amount becomes a string here, and toEdnString later parses it back with
        // Double.valueOf.
        this(line.getSku(), line.getStoreId(), line.getSalesPrice().getAmount().toString());
        this.quantity = line.getQuantity();
        this.stockTransaction = stockTransaction;
    }

    public String getSku() {
        return this.sku;
    }

    public String getStoreId() {
        // Store ids shorter than three characters come back as "": "12" gives "", "abc" gives
        // "abc", and null stays null.
        return (storeId != null && (storeId.length() < 3 ? "" : storeId.toString()).isEmpty()) ? "" : this.storeId;
    }

    public Boolean getRepackaged() {
        return this.repackaged;
    }

    public Money getFreightPrice() {
        return this.freightPrice;
    }

    public Integer getFreightTime() {
        return this.freightTime;
    }

    public FreightWarning getWarning() {
        return this.warning;
    }

    /**
     * Reads the raw field rather than getStoreId, so a store id of "12" still counts as
     * marketplace.
     */
    public Boolean hasMarketPlace() {
        return StringUtils.isNotBlank(storeId);
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getPromotionedPrice() {
        return promotionedPrice;
    }

    public Boolean hasFreeDelivery() {
        // Needs freightPrice to be set, so on lines built by the second or third constructor,
        // where it is null, this throws NullPointerException.
        return !getFreightPrice().hasValue();
    }

    public Boolean hasWarning() {
        // A warning with a null or empty key counts as no warning.
        return this.warning != null && !StringUtils.isEmpty(warning.getKey());
    }

    public String getStockTransaction() {
        return stockTransaction;
    }

    @Override
    public String toString() {
        String result = "";
        try {
            // Builds a new ObjectMapper on each call and returns "" if serialization fails.
            result = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException ignored) {
        }
        return result;
    }

    public String toEdnString() {
        StringBuilder builder = new StringBuilder();
        // Double.valueOf throws on a null or non-numeric promotionedPrice, so only lines built by
        // the second or third constructor can be rendered. For example, sku "123", price "19.9"
        // and quantity 1 give {:promotionedPrice 19.9 :quantity 1 :repackaged false :sku "123"}.
        builder.append("{:promotionedPrice ").append(Double.valueOf(promotionedPrice));
        builder.append(" :quantity ").append(quantity);
        builder.append(" :repackaged ").append(repackaged);
        builder.append(" :sku \"").append(sku).append("\"");

        // The optional keys are added only when their value is not blank. String values are quoted
        // but not escaped.
        if (StringUtils.isNotBlank(stockTransaction)) {
            builder.append(" :stockTransaction \"").append(stockTransaction).append("\"");
        }

        if (StringUtils.isNotBlank(storeId)) {
            builder.append(" :storeId \"").append(storeId).append("\"");

        }

        builder.append("}");

        return builder.toString();
    }
}
