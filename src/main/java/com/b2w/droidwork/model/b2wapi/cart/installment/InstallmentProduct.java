/*
 * Identifies an item whose installment options are requested and turns it into compact JSON
 * through toString. Empty fields are left out of that JSON.
 */
package com.b2w.droidwork.model.b2wapi.cart.installment;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

public class InstallmentProduct implements Serializable {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String itemId;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String type;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String storeId;

    /**
     * The opn and epar arguments fill itemId and type, in that order.
     */
    public InstallmentProduct(String opn, String epar, String storeId) {
        this.itemId = opn;
        this.type = epar;
        this.storeId = storeId;
    }

    @Override
    public String toString() {
        String result = "";
        try {
            result = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public String getStoreId() {
        return storeId;
    }
}
