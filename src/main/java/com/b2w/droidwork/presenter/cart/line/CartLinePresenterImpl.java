/*
 * Presents one cart line by turning model flags into view calls and passing line actions up to the
 * enclosing cart view. setupCartLine reads the model and the NewCktCartmanager singleton once.
 * Later quantity, save and show requests go to the CartView, together with this presenter's line
 * view.
 */
package com.b2w.droidwork.presenter.cart.line;

import com.b2w.droidwork.NewCktCartmanager;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.presenter.cart.CartView;

public class CartLinePresenterImpl implements CartLinePresenter {


    private CartLineView mCartLineView;
    private CartView mCartView;

    public CartLinePresenterImpl(CartLineView cartLineView, CartView cartView) {
        mCartLineView = cartLineView;
        mCartView = cartView;
    }

    @Override
    public void setupCartLine(CartLine model) {
        // The checks below are independent, so one line can get several effects; for example, a
        // discounted, out-of-stock product shows its original price and the out-of-stock style.
        if (model.getProduct().isLarge()) {
            mCartLineView.showWhiteLineAlert();
        }
        if (NewCktCartmanager.getInstance().hasMarketplaceProducts()) {
            mCartLineView.showSellerName();
        }
        if (model.hasDiscount()) {
            mCartLineView.showPriceFrom();
        }
        if (!model.hasStock()) {
            mCartLineView.hideQuantitySelector();
            mCartLineView.showOutOfStockStyle();
        }
        if (model.hasServices()) {
            mCartLineView.showCartLineServices(model.getServiceList());
        }
    }

    @Override
    public void onCartLineQuantityUpdate(Integer quantity) {
        // A quantity of 0 removes the line, and any value above 5 only shows an alert and leaves
        // the model unchanged. Any other value, including a negative one, is written to the line's
        // CartLine before the cart view updates it; for example, 3 is saved and 6 raises the
        // alert.
        if (quantity == 0) {
            mCartView.removeLine(mCartLineView);
        } else if (quantity > 5) {
            mCartView.showQuantityAlert();
        } else {
            mCartLineView.getCartLine().setQuantity(quantity);
            mCartView.updateLine(this.mCartLineView);
        }
    }

    @Override
    public void chooseProductService(CartLine cartLine) {
        mCartLineView.chooseProductService();
    }

    @Override
    public void saveCartLine() {
        mCartView.saveLine(mCartLineView);
    }

    @Override
    public void showProduct() {
        mCartView.showProduct(mCartLineView);
    }
}
