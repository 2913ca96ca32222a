/*
 * Declares what one-click checkout needs from its controller: the stored address and credit card,
 * an installment update when an option is chosen, and activation or enabling of one-click.
 */
package com.b2w.droidwork.presenter.cart.checkout.oneclick;

import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;

public interface OneClickController {

    Address getAddress();

    CreditCard getCreditCard();

    void updateInstallmentValue(InstallmentOption installmentOption);


    void activateOneClick();

    void enableOneClick(Boolean enable);


}
