/*
 * Drives a ProductView from a Product. setupProduct first initialises the views, then chooses the
 * in-stock or out-of-stock layout, and in both cases ends by showing the image and, when reviews
 * exist, the rating. Payment options, freight, the white-line alert and seller or marketplace
 * details are set up only for products in stock.
 */
package com.b2w.droidwork.presenter.product;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.marketplace.Partner;

public class
        ProductPresenterImpl implements ProductPresenter {

    private ProductView mProductView;

    public ProductPresenterImpl(ProductView productView) {
        mProductView = productView;
    }

    @Override
    public void setupProduct(Product product) {
        // initViews runs before every other view call in this method.
        mProductView.initViews();
        if ( product.getStock() ) {
            mProductView.showInStockView();
            mProductView.showProductInfo( product );
            mProductView.setPaymentOptions( product );
            mProductView.showFreightView();

            if ( product.isWhiteLine() ) {
                mProductView.showWhiteLineAlert();
            }

            // Both conditions are needed for the marketplace list; any other product, marketplace
            // or not, shows its main partner as the seller.
            if ( product.isMarketplaceProduct() && product.shouldShowPartnerList() ) {
                mProductView.showMarketPlaceOptions( product.getMarketTotalPlace() );
            } else {
                mProductView.showMarketPlaceSeller( product.getMainPartner() );
            }
        } else {
            mProductView.showOutOfStockView();
            mProductView.showProductInfo( product );
        }

        // Runs for in-stock and out-of-stock products alike.
        mProductView.showProductImage( product );

        if ( product.hasReview() ) {
            mProductView.showRating();
        }
    }

    @Override
    public void setupErrorView() {
        mProductView.showErrorView();
    }

    @Override
    public void onPartnerSelected(Product product, Partner partner) {
        // When the product does not allow partner names, a chosen partner changes nothing on this
        // view.
        if ( product.shouldShowPartnerName() ) {
            mProductView.showMarketPlaceSeller( partner );
        }
    }


}
