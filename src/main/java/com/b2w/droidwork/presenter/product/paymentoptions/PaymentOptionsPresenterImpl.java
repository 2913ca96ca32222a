/*
 * Fills a PaymentOptionsView from a Product by choosing which price, installment, billet,
 * brand-installment and sku-selector lines to show, and reports partner choices to the
 * ProductView. setupProductPaymentOptions stores the product, and onPartnerSelected reuses it.
 * That means setup must run first, or the replay receives null and throws. On a partner choice the
 * whole setup runs again, then the partner's price is laid over it and lines that do not apply to
 * that partner are hidden.
 */
package com.b2w.droidwork.presenter.product.paymentoptions;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.marketplace.Partner;
import com.b2w.droidwork.presenter.product.ProductView;

public class PaymentOptionsPresenterImpl implements PaymentOptionsPresenter {

    private ProductView mProductView;
    private PaymentOptionsView mPaymentOptionsView;
    /**
     * Product from the last setup call; it stays null until setupProductPaymentOptions has run.
     */
    private Product mProduct;

    public PaymentOptionsPresenterImpl(ProductView productView, PaymentOptionsView paymentOptionsView) {
        mProductView = productView;
        mPaymentOptionsView = paymentOptionsView;
    }

    @Override
    public void setupProductPaymentOptions(Product model) {
        // Stored before any view call, so onPartnerSelected can replay this same setup later.
        mProduct = model;
        mPaymentOptionsView.showProductPrice(model.getPrice());

        // At most one of three installment lines is shown: a discounted price with installments
        // shows both, a discounted price alone shows a single value, and installments alone show
        // the maximum. With neither, no installment line is shown here.
        if ( model.getDiscountedInstallmentPrice() != null && model.getDiscountedInstallmentPrice().hasValue() && model.hasInstallment() ) {
            mPaymentOptionsView.showSingleMaxDiscountedInstallmentValue(model.getDiscountedInstallmentPrice(), model.getPrice(), model.getInstallment(), model.getDiscountedInstallmentPercent());
        } else if ( model.getDiscountedInstallmentPrice() != null && model.getDiscountedInstallmentPrice().hasValue() && !model.hasInstallment() ) {
            mPaymentOptionsView.showSingleInstallmentValue(model.getDiscountedInstallmentPrice(), model.getDiscountedInstallmentPercent());
        } else if ( model.hasInstallment() ) {
            mPaymentOptionsView.showMaxInstallmentValue(model.getInstallment());
        }

        if ( model.hasPriceFrom() ) {
            mPaymentOptionsView.showProductPriceFrom(model.getPriceFrom());
        }

        if ( model.hasDiscountPriceFromPercent() ) {
            mPaymentOptionsView.showDiscountPriceFrom(model.getDiscountPriceFromPercent());
        }

        // The billet line needs both a price and a discount; otherwise it is hidden explicitly
        // instead of being left as it was.
        if ( model.hasBilletPrice() && model.hasBilletDiscount() ) {
            mPaymentOptionsView.showBilletDiscount(model.getBilletPrice(), model.getBilletDiscountPercent());
        } else {
            mPaymentOptionsView.hideBilletDiscount();
        }

        // Exactly one of the five brand installment methods is called. For example, with no brand
        // single price, no different single price and no brand installment, the last branch shows
        // the plain product price as a single brand value.
        if ( model.getBrandSingleInstallmentPrice() != null && model.getBrandSingleInstallmentPrice().hasValue() && model.hasDifferentBrandInstallmentPrice() ) {
            if ( model.hasDifferentBrandSingleInstallmentPrice() ) {
                mPaymentOptionsView.showBrandSingleMaxDiscountedInstallmentValue(model.getBrandSingleInstallmentPrice(), model.getBrandInstallmentPrice(), model.getBrandInstallment());
            } else {
                mPaymentOptionsView.showBrandMaxDiscountedInstallmentValue(model.getBrandSingleInstallmentPrice(), model.getBrandInstallment());
            }
        } else if( model.hasDifferentBrandSingleInstallmentPrice() ) {
            mPaymentOptionsView.showBrandSingleMaxInstallmentValue(model.getBrandSingleInstallmentPrice(), model.getBrandInstallment());
        } else if ( model.hasBrandInstallment() ) {
            mPaymentOptionsView.showBrandMaxInstallmentValue(model.getBrandInstallment());
        } else {
            mPaymentOptionsView.showBrandSingleInstallmentValue(model.getPrice());
        }

        // Fashion products get the fashion selector, products that have a default sku but are not
        // fashion get no selector, and all others get the plain sku list.
        if ( model.isFashionProduct() || model.hasDefaultSku() ) {
            if ( model.isFashionProduct() ) {
                mPaymentOptionsView.showFashionSkuSelector(model.getFashionSkuList());
            }
        } else {
            mPaymentOptionsView.showSkuSelector(model.getSkuList());
        }

    }

    @Override
    public void onPartnerSelected(Partner partner) {
        // Redraws every line from the stored product so that the partner-specific changes below
        // start from the product's own state and not from what the previous partner left behind.
        setupProductPaymentOptions( mProduct );
        // This must follow the setup call, because setup also calls showProductPrice and would
        // otherwise overwrite the partner's sales price.
        mPaymentOptionsView.showProductPrice( partner.getSalesPrice() );
        mProductView.setSelectedPartner( partner );

        // Only brand partners keep the billet discount line that setup may have shown.
        if ( !partner.isBrandPartner() ) {
            mPaymentOptionsView.hideBilletDiscount();
        }

        // Any partner other than the main one loses the brand installment, installment and
        // price-from lines. Partner.equals decides which partner counts as the main one.
        if ( !partner.equals( mProduct.getMainPartner() ) ) {
            mPaymentOptionsView.hideBrandInstallments();
            mPaymentOptionsView.hideInstallments();
            mPaymentOptionsView.hideProductPriceFrom();
        }
    }
}
