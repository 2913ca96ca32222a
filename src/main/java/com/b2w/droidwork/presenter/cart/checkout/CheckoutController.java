/*
 * Declares the checkout actions: regular or one-click checkout, a voucher refresh, removal, and an
 * amount-due query.
 */
package com.b2w.droidwork.presenter.cart.checkout;

public interface CheckoutController {

    void doCheckout();

    void doOneClickCheckout();

    Boolean hasAmountDue();

    void updateVoucher();

    void removeCheckout();

}
