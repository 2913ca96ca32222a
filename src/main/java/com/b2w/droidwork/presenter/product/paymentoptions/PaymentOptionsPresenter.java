/*
 * Presenter contract that fills in payment options from a product and refreshes them when a
 * partner is chosen.
 */
package com.b2w.droidwork.presenter.product.paymentoptions;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.marketplace.Partner;

public interface PaymentOptionsPresenter {
    void setupProductPaymentOptions(Product model);
    void onPartnerSelected(Partner partner);
}
