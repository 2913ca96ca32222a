/*
 * Declares the checkout panel's display surface: updates to totals and the installment value,
 * loading indicators, voucher line and count, control of the one-click switch, panel and buy
 * button, and queries for one-click and installment state.
 */
package com.b2w.droidwork.presenter.cart.checkout;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.presenter.cart.checkout.oneclick.OneClickView;
import com.b2w.droidwork.presenter.freight.FreightResultView;

public interface CheckoutView {

    void updateValues(Money subtotal, Money total, Freight amountDue);

    void updateInstallmentValue(InstallmentOption installment);

    void updateTotal();

    void showLoading();

    void hideLoading();

    Boolean isOneClickActivated();

    /**
     * Together with getOneClickView, returns a nested view, so callers can reach the freight
     * result and one-click panels directly.
     */
    FreightResultView getFreightResultView();

    void setupOneClick();

    void updateVoucherValue(int voucherCount, Money voucherTotalValue);

    void updateTotalItems(int count);

    void unavailableProducts();

    void hideVoucherLine();

    Boolean hasInstallmentSelected();

    OneClickView getOneClickView();

    void checkSwitch(Boolean isChecked);

    void enableSwitch(Boolean activate);

    void enableBuyButton(Boolean activate);

    void showVoucherLine();

    void finishInitialLoading();

    void showOneClickView();

    void hideOneClickView();

    void setOneClick(Boolean oneClickActivated);
}
