/*
 * Holds a per-product warning whose key is MARKETPLACE or STOCK, with an optional quantity. The
 * stock checks read the quantity only when the key is STOCK; for any other key, partnerHasStock
 * reports true.
 */
package com.b2w.droidwork.model.freight;

import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;

public class FreightWarning extends BaseApiResponse {

    public final static String MARKETPLACE = "MARKETPLACE";
    public final static String STOCK = "STOCK";

    private String key;
    private Integer quantity;

    public FreightWarning() {
    }

    public FreightWarning(String key) {
        this.key = key;
    }

    public FreightWarning(String key, Integer quantity) {
        this.key = key;
        this.quantity = quantity;
    }

    public String getKey() {
        return key;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Boolean hasStock(){
        // The && stops early, so quantity is unboxed only for STOCK, and a STOCK warning with a
        // null quantity throws. For example, STOCK with quantity 2 gives true here, while
        // hasEnoughStock(3) gives false.
        return ((STOCK.equals(getKey()) && getQuantity() > 0));
    }

    public Boolean hasEnoughStock(int quantity){
        return (STOCK.equals(getKey()) && getQuantity() >= quantity) ? true : false;
    }

    public Boolean partnerHasStock(){
        // True for any key other than STOCK, a null key included.
        return !STOCK.equals(getKey());
    }

    public Boolean isMarketplaceWarning() {
        return MARKETPLACE.equals(getKey());
    }

    public Boolean isStockWarning() {
        return STOCK.equals(getKey());
    }

}
