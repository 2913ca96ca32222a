/*
 * Groups the per-product freight lines of a quote with its contract, total price and total
 * weekdays. Freight.isValid walks getProducts to check each line's freight time.
 */
package com.b2w.droidwork.model.freight;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;

import java.util.List;

public class FreightOptions extends BaseApiResponse {

    private String contract;
    private Money totalFreightPrice;
    private Integer totalWeekdays;
    private List<FreightProduct> products;

    /**
     * The parameter order differs from the field order: weekdays comes before price, so callers
     * must pass them in that order.
     */
    public FreightOptions(String contract, Integer totalWeekdays, Money totalFreightPrice, List<FreightProduct> products) {
        this.contract = contract;
        this.totalFreightPrice = totalFreightPrice;
        this.totalWeekdays = totalWeekdays;
        this.products = products;
    }

    public String getContract() {
        return contract;
    }

    public Integer getTotalWeekdays() {
        return totalWeekdays;
    }

    public Money getTotalFreightPrice() {
        return totalFreightPrice;
    }

    public List<FreightProduct> getProducts() {

        return this.products;
    }

    /**
     * Indexes the list directly, so an out-of-range position throws IndexOutOfBoundsException, and
     * a null list throws NullPointerException.
     */
    public FreightProduct getProduct (int position) {
        return this.products.get(position);
    }

}
