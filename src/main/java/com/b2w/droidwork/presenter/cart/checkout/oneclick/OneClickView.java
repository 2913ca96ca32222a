/*
 * Declares the one-click payment panel. It receives its controller and the card, brand, address
 * and installment plans to display. It exposes what the user entered, such as card brand, selected
 * installment, quantity and security code, for checkout to read. It also reports whether it is
 * loaded and lets callers show or hide the payment section.
 */
package com.b2w.droidwork.presenter.cart.checkout.oneclick;

import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.cart.installment.Installments;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;

public interface OneClickView {

    void setOneClickController(OneClickController oneClickController);

    void showInstallments(Installments oneClickInstallments);

    void showCreditCard(CreditCard oneClickCreditCard, String brand);

    void showAddress(Address oneClickAddress);

    String getCreditCardBrand();

    InstallmentOption getSelectedInstallmentOption();

    Integer getInstallmentQuantity();

    String getSecurityCode();

    Boolean hasInstallmentSelected();

    Boolean isLoaded();

    void setVisibility(int visible);

    void setSecurityCode(String securityCode);

    void showOneClickPayment();

    void hideOneClickPayment();

}
