/*
 * Declares one cart line's display: it exposes its CartLine model and offers toggles for alerts,
 * seller name, original price, quantity selector, loading states, out-of-stock style, the services
 * list and a postal result, along with a saved flag.
 */
package com.b2w.droidwork.presenter.cart.line;

import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.service.CartLineService;

import java.util.List;

public interface CartLineView {

    CartLine getCartLine();

    void showWhiteLineAlert();

    void showSellerName();

    void showPriceFrom();

    void chooseProductService();

    void hideQuantitySelector();

    void setQuantityWarning(Integer oldValue);

    void hideLoading();

    void showLoading();

    void setSaved();

    Boolean isSaved();


    void showQuantityLoading();

    void hideQuantityLoading();

    void setMarketplaceWarning();


    void showOutOfStockStyle();

    void showCartLineServices(List<CartLineService> cartLineServices);

    void showPostalResult(String cep);

    void hidePostalResult();
}
