/*
 * Builds the JSON body for saving a customer's favorite product. The constructor copies sku,
 * store, price and stock from a Favorite, and toString serializes the object with Jackson, leaving
 * out empty fields. The type defaults to FAVOURITE and has no setter, so every request built here
 * carries that type.
 */
package com.b2w.droidwork.model.b2wapi.savedproduct;

import com.b2w.droidwork.model.product.favorite.Favorite;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

public class SavedProductRequest implements Serializable {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String type = "FAVOURITE";
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String customerId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String sku;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String storeId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String currentPrice;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Boolean currentStock;

    public SavedProductRequest() {
        // for serialization
    }

    /**
     * The favorite needs a non-null current price with a non-null amount, since that amount's
     * toString becomes currentPrice; otherwise this throws NullPointerException.
     */
    public SavedProductRequest(String customerId, Favorite favorite) {
        this.customerId = customerId;
        this.sku = favorite.getSku();
        this.storeId = favorite.getStoreId();
        this.currentPrice = favorite.getCurrentPrice().getAmount().toString();
        this.currentStock = favorite.getCurrentStock();
    }


    public String getCustomerId() {
        return customerId;
    }

    public String getSku() {
        return sku;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getType() {
        return type;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public Boolean getCurrentStock() {
        return currentStock;
    }


    @Override
    public String toString() {
        // On serialization failure the stack trace is printed and the initial empty result is
        // returned.
        String result = "";

        try {
            result = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return result;
    }
}
