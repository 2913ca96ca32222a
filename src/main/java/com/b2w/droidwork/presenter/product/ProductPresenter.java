/*
 * Presenter contract for a product page: set up from a product, react to a chosen partner, and
 * show an error.
 */
package com.b2w.droidwork.presenter.product;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.marketplace.Partner;

public interface ProductPresenter {

    void setupProduct(Product product);
    void onPartnerSelected(Product product, Partner partner);
    void setupErrorView();

}
