/*
 * Display contract the payment options presenter drives: show and hide methods for the price,
 * price-from, discount, billet, regular installment and brand installment lines, plus sku
 * selectors. It also exposes RxJava subjects for sku strings and for fashion sku title maps, and
 * returns the missing option text.
 */
package com.b2w.droidwork.presenter.product.paymentoptions;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.product.FashionSku;
import com.b2w.droidwork.model.product.FashionSkuList;
import com.b2w.droidwork.model.product.Sku;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;

public interface PaymentOptionsView {

    void showProductPrice(Money price);
    void showMaxDiscountedInstallmentValue(Money price, String installment);
    void showMaxInstallmentValue(String installment);
    void showSingleInstallmentValue(Money discountedPrice, String discountPercent);
    void showSingleMaxDiscountedInstallmentValue(Money discountedPrice, Money price, String installment, String discountPercent);
    void showProductPriceFrom(Money priceFrom);
    /**
     * Takes the percent as a BigInteger, while the other percent parameters here are Strings.
     */
    void showDiscountPriceFrom(BigInteger discountPriceFromPercent);
    void showBilletDiscount(Money billetPrice, String billetDiscountPercent);
    void hideBilletDiscount();
    void hideProductPriceFrom();
    void hideInstallments();
    void showSkuSelector(List<Sku> skuList);
    void showFashionSkuSelector(FashionSkuList fashionSkuList);

    void showBrandMaxDiscountedInstallmentValue(Money brandSingleInstallmentPrice, String brandInstallment);
    void showBrandMaxInstallmentValue(String brandInstallment);
    void showBrandSingleMaxDiscountedInstallmentValue(Money brandSingleInstallmentPrice, Money brandInstallmentPrice, String brandInstallment);
    void showBrandSingleMaxInstallmentValue(Money brandSingleInstallmentPrice, String brandInstallment);
    void showBrandSingleInstallmentValue(Money price);
    void hideBrandInstallments();

    /**
     * A PublishSubject sends subscribers only the items emitted after they subscribe.
     */
    PublishSubject<String> getSkuPublishSubject();
    /**
     * A ReplaySubject replays earlier items to late subscribers, so a title map emitted before
     * subscribing still arrives.
     */
    ReplaySubject<Map<FashionSku, String>> getFashionSkuTitleReplaySubject();

    String getMissingOption();
}
