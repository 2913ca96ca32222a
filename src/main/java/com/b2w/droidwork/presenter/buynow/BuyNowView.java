/*
 * Declares the calls that fill a buy-now order summary: the payment card, its installment plans,
 * freight for a postal code, discount, shipping address, subtotal and total.
 */
package com.b2w.droidwork.presenter.buynow;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.cart.installment.Installments;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;

public interface BuyNowView {

    void setPayment(CreditCard creditCard);

    void setInstallments(Installments installments);

    /**
     * Receives a single chosen option, whereas setInstallments above passes the whole set of
     * plans.
     */
    void updateInstallmentValue(InstallmentOption option);

    void setFreight(String postalCode, Money freight);

    void setDiscount(Money money);

    void setShippingAddress(Address address);

    void setTotal(Money total);

    void setSubtotal(Money subtotal);
}
