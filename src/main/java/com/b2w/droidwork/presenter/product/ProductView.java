/*
 * Display contract for the product page, driven by the product presenter and the payment options
 * presenter. Besides its show methods, it returns selection state to callers: the chosen partner
 * and sku, the favourite flag and the missing option text.
 */
package com.b2w.droidwork.presenter.product;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.bazaarvoice.ProductRating;
import com.b2w.droidwork.model.product.marketplace.Partner;

public interface ProductView {

    void initViews();

    void showInStockView();
    void showOutOfStockView();
    void showErrorView();
    void showProductInfo(Product model);
    void showRating();
    void showRatingSnippet(ProductRating productRating);
    void showMarketPlaceOptions(int totalPlaces);
    void showFreightView();
    void showWhiteLineAlert();
    void showProductImage(Product model);
    void setPaymentOptions(Product model);
    void showMarketPlaceSeller(Partner partner);

    void showError(String title, String message);

    void showAddedProduct(String title, String message);

    void setSelectedPartner(Partner partner);

    void setSelectedSku(String selectedSku);

    String getSelectedPartner();

    /**
     * The return type is a boxed Boolean, so it can be null, and unboxing a null result throws a
     * NullPointerException.
     */
    Boolean isFavorite();

    String getMissingOption();

    void showCrossSellDialog();

}
