/*
 * Models a checkout both as a JSON payload and as a parsed response. Fields marked NON_EMPTY are
 * dropped from output when null or empty. The Double amounts are wrapped lazily into cached Money
 * objects. The stock transaction list maps a cart line id to its transaction id. Constructors
 * cover an error result, a request naming only a cart, and a fully filled checkout.
 */
package com.b2w.droidwork.model.b2wapi.checkout;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.checkout.freight.CheckoutFreight;
import com.b2w.droidwork.model.b2wapi.checkout.stock.StockTransaction;
import com.b2w.droidwork.model.b2wapi.checkout.voucher.Voucher;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Checkout extends BaseApiResponse {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String id;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String cartId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String deliveryAddressId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String billingAddressId;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Double amountDue;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Double total;

    /**
     * Caches for the Money wrappers built on the first call to getAmountDue and getTotal. No
     * setter changes amountDue or total, so the cached values cannot go stale.
     */
    private Money amountDueMoney;
    private Money totalMoney;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("freight")
    private CheckoutFreight checkoutFreight;

    /**
     * Starts as an empty list rather than null, so iteration works before any setter runs and
     * NON_EMPTY can drop it.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<Voucher> voucherList = new ArrayList<>();

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<StockTransaction> stockTransactionList = new ArrayList<>();

    public Checkout() {
    }

    public Checkout(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    /**
     * Sets only the cart id. The address ids and amounts stay null and both lists stay empty.
     */
    public Checkout(String cartId) {
        this.cartId = cartId;
    }

    public Checkout(String id, String cartId, String deliveryAddressId, String billingAddressId, Double amountDue, Double total) {
        this.id = id;
        this.cartId = cartId;
        this.deliveryAddressId = deliveryAddressId;
        this.billingAddressId = billingAddressId;
        this.amountDue = amountDue;
        this.total = total;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCheckoutFreight(CheckoutFreight checkoutFreight) {
        this.checkoutFreight = checkoutFreight;
    }

    /**
     * Builds the Money from amountDue once and returns that same cached instance on every later
     * call.
     */
    public Money getAmountDue() {
        if (amountDueMoney == null) {
            amountDueMoney = new Money(amountDue);
        }
        return amountDueMoney;
    }

    public Money getTotal() {
        if (totalMoney == null) {
            totalMoney = new Money(total);
        }
        return totalMoney;
    }

    /**
     * Defers to the Money object's own hasValue check. Calling it also fills the cache that
     * getAmountDue uses.
     */
    public Boolean hasAmountDue() {
        return getAmountDue().hasValue();
    }

    @Override
    public String getId() {
        return id;
    }

    public String getCartId() {
        return cartId;
    }

    public String getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public String getBillingAddressId() {
        return billingAddressId;
    }

    public List<Voucher> getVoucherList() {
        return voucherList;
    }

    public void setVoucherList(List<Voucher> voucherList) {
        this.voucherList = voucherList;
    }

    public List<StockTransaction> getStockTransactionList() {
        return stockTransactionList;
    }

    public CheckoutFreight getCheckoutFreight() {
        return checkoutFreight;
    }

    public void setStockTransactionList(List<StockTransaction> stockTransactionList) {
        this.stockTransactionList = stockTransactionList;
    }

    /**
     * Scans the list in order and returns the id of the first transaction whose line id equals
     * cartLineId. It returns null when nothing matches or the list is empty. cartLineId must be
     * non-null because it is the receiver of equals.
     */
    public String getStockTransactionByCartLineId(String cartLineId) {
        for (StockTransaction stockTransaction : stockTransactionList) {
            if (cartLineId.equals(stockTransaction.getLineId())) {
                return stockTransaction.getId();
            }
        }
        return null;
    }
}
