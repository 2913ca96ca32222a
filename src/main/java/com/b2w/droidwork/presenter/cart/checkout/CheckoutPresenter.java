/*
 * Declares how checkout reacts to the one-click switch and the buy button, plus access to the
 * one-click state.
 */
package com.b2w.droidwork.presenter.cart.checkout;

public interface CheckoutPresenter {

    void onOneClickChanged(Boolean isChecked);

    void onBuyButtonClicked();

    Boolean isOneClickActivated();

    void setOneClickActivated(Boolean mOneClickActivated);
}
