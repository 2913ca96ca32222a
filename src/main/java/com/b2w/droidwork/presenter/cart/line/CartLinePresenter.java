/*
 * Declares the actions for one cart line: setup from its model, quantity changes, service choice,
 * saving and opening the product.
 */
package com.b2w.droidwork.presenter.cart.line;

import com.b2w.droidwork.model.b2wapi.cart.CartLine;

public interface CartLinePresenter {

    void setupCartLine(CartLine cartLine);

    void onCartLineQuantityUpdate(Integer quantity);

    void chooseProductService(CartLine cartline);

    void saveCartLine();

    void showProduct();
}
