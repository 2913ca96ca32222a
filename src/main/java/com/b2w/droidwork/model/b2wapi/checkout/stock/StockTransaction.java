package com.b2w.droidwork.model.b2wapi.checkout.stock;

import java.io.Serializable;

/**
 * A stock reservation the checkout holds for one cart line ({"id", "lineId"} of
 * "stockTransactions").
 */
public class StockTransaction implements Serializable {

    private String id;
    private String lineId;

    public StockTransaction(String id, String lineId) {
        this.id = id;
        this.lineId = lineId;
    }

    public String getId() {
        return id;
    }

    public String getLineId() {
        return lineId;
    }
}
