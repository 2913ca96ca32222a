/*
 * Holds one saved product as returned by the API, or an error. Raw prices and the date string are
 * kept as received, while the Money and Date views are built on the first getter call and cached
 * in fields Jackson ignores. Later changes to the raw values therefore do not reach the cached
 * views.
 */
package com.b2w.droidwork.model.b2wapi.savedproduct;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Unknown JSON properties are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SavedProductResponse extends BaseApiResponse {

    /**
     * Shadows the parent's id, which is why getId is overridden to return this value.
     */
    private String id;
    private String sku;
    private String storeId;
    private String date;
    private String itemId;
    private Double listPrice;

    @JsonIgnore
    private Money listPriceMoney;

    @JsonIgnore
    private Money salesPriceMoney;
    private Double salesPrice;
    private Boolean hasStock;

    @JsonIgnore
    private Date insertDate;

    /**
     * Parses date strings written in day, month, year order separated by hyphens.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");


    public SavedProductResponse() {
        // for serialization
    }

    public SavedProductResponse(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    @Override
    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getDate() {
        return date;
    }

    public String getItemId() {
        return itemId;
    }

    public Money getSalesPrice() {
        if (salesPriceMoney == null) this.salesPriceMoney = new Money(salesPrice);
        return salesPriceMoney;
    }

    public Money getListPrice() {
        if (listPriceMoney == null) this.listPriceMoney = new Money(listPrice);
        return listPriceMoney;
    }

    public Boolean getHasStock() {
        return hasStock;
    }

    /**
     * If the date cannot be parsed, the current time is cached instead, so that fallback stays in
     * place for the lifetime of this object.
     */
    public Date getInsertDate() {
        try {
            if (insertDate == null) insertDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            insertDate = new Date();
        }

        return insertDate;
    }

}
