/*
 * Declares the cart screen's callbacks: line presenters use it to show, save, update or remove one
 * line, and it also handles the quantity alert, cart reload, freight panel visibility and
 * one-click rollback.
 */
package com.b2w.droidwork.presenter.cart;

import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.presenter.cart.line.CartLineView;

public interface CartView {


    void showProduct(CartLineView cartLineView);

    void saveLine(CartLineView cartLineView);


    void updateLine(CartLineView cartLineView);

    void removeLine(CartLineView cartLineView);

    void showQuantityAlert();

    void reloadCart(Cart cart);

    void showFreightView();


    void hideFreightView();

    /**
     * Overloaded with the no-argument form below; this form also carries a coupon string.
     */
    void rollBackOneClick(String coupon);

    void rollBackOneClick();
}
