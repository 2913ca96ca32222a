/*
 * Routes the checkout screen's one-click switch and buy button to the views and controllers given
 * at construction. One boolean records whether one-click is on: the switch handler and the setter
 * write it, and the buy button reads it to choose one-click or regular checkout. Turning one-click
 * on opens its panel, locks the switch and activates the one-click controller. Turning it off
 * removes the checkout, shows the freight view again and unlocks both the switch and the buy
 * button.
 */
package com.b2w.droidwork.presenter.cart.checkout;

import com.b2w.droidwork.presenter.cart.CartView;
import com.b2w.droidwork.presenter.cart.checkout.oneclick.OneClickController;

public class CheckoutPresenterImpl implements CheckoutPresenter {

    /**
     * Starts false, so the buy button takes the regular checkout path until one-click is switched
     * on or set.
     */
    private Boolean mOneClickActive = false;
    private CheckoutView mCheckoutView;
    private CartView mCartView;
    private OneClickController mOneClickController;
    private CheckoutController mCheckoutController;

    /**
     * The fourth argument is stored as mCartView and is used only to show the freight view again
     * when one-click is turned off.
     */
    public CheckoutPresenterImpl(CheckoutView checkoutView, CheckoutController checkoutController, OneClickController oneClickController, CartView freightView) {
        mCartView = freightView;
        mCheckoutView = checkoutView;
        mCheckoutController = checkoutController;
        mOneClickController = oneClickController;
    }

    @Override
    public void onOneClickChanged(Boolean isChecked) {
        mOneClickActive = isChecked;
        mCheckoutView.checkSwitch(isChecked);
        if (isChecked) {
            mCheckoutView.showOneClickView();
            // Only the off branch below re-enables the switch.
            mCheckoutView.enableSwitch(false);
            mOneClickController.activateOneClick();
        } else {
            mCheckoutController.removeCheckout();
            mCartView.showFreightView();
            mCheckoutView.hideOneClickView();
            mCheckoutView.enableSwitch(true);
            mCheckoutView.enableBuyButton(true);
        }

    }

    @Override
    public void onBuyButtonClicked() {
        if (isOneClickActivated()) {
            mCheckoutController.doOneClickCheckout();
        } else {
            mCheckoutController.doCheckout();
        }

    }

    @Override
    public Boolean isOneClickActivated() {
        return mOneClickActive;
    }

    @Override
    public void setOneClickActivated(Boolean oneClickActivated) {
        mOneClickActive = oneClickActivated;
    }
}
