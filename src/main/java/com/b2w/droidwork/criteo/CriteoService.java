/*
 * Sends retargeting events to the Criteo SDK through one lazily created singleton holding an
 * EventService. initialize must run first with an application context: before that, getInstance
 * returns null, and every send method checks the service and throws AssertionError if it is
 * missing. The send methods turn app products or cart lines into Criteo product objects and post
 * one event per call; the product-view and basket-view sends also set the customer id on the
 * shared service first. Country, language and the list-view currency are fixed to Brazil,
 * Portuguese and Brazilian real.
 */
package com.b2w.droidwork.criteo;

import android.content.Context;

import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.product.Product;
import com.criteo.events.BasketViewEvent;
import com.criteo.events.DeeplinkEvent;
import com.criteo.events.EventService;
import com.criteo.events.ProductListViewEvent;
import com.criteo.events.ProductViewEvent;
import com.criteo.events.TransactionConfirmationEvent;
import com.criteo.events.product.BasketProduct;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class CriteoService {

    /**
     * Created and configured only by initialize; null until then.
     */
    private static CriteoService mInstance;
    private EventService mCriteoEvent;

    private CriteoService() {
    }

    public static CriteoService getInstance() {
        return mInstance;
    }

    public void sendDeepLinkEvent(String url) {
        checkCriteoInitialization();
        DeeplinkEvent deeplinkEvent = new DeeplinkEvent(url);
        mCriteoEvent.send(deeplinkEvent);
    }

    public void sendTransactionEvent(String checkoutId, List<CartLine> cartLineList) {
        checkCriteoInitialization();


        TransactionConfirmationEvent transaction = new TransactionConfirmationEvent(checkoutId);

        // Each cart line becomes one basket product: its id, the unit amount converted to double
        // and the quantity narrowed with intValue. An empty list still sends a transaction with no
        // products, and a null list throws NullPointerException here.
        for(CartLine cartLine : cartLineList) {
            BasketProduct basketProduct = new BasketProduct(cartLine.getProductId(),
                    cartLine.getPriceFromAmount().getAmount().doubleValue(),
                    cartLine.getQuantity().intValue());
            transaction.addBasketProduct(basketProduct);
        }

        mCriteoEvent.send(transaction);
    }


    public void sendBasketViewEvent(String customerId, List<CartLine> cartLineList) {
        checkCriteoInitialization();
        BasketViewEvent basketViewEvent = new BasketViewEvent();

        for(CartLine cartLine : cartLineList) {
            BasketProduct basketProduct = new BasketProduct(cartLine.getProductId(),
                    cartLine.getPriceFromAmount().getAmount().doubleValue(),
                    cartLine.getQuantity().intValue());
            basketViewEvent.addBasketProduct(basketProduct);
        }
        // The customer id is set on the shared EventService rather than on the event itself, just
        // before sending.
        mCriteoEvent.setCustomerId(customerId);
        mCriteoEvent.send(basketViewEvent);
    }

    /**
     * Repeated calls keep the existing instance and EventService, so a later context argument is
     * ignored. The two checks are separate so that an instance without a service still gets one.
     */
    public static void initialize(Context appContext) {

        if (mInstance == null) {
            mInstance = new CriteoService();
        }

        if (mInstance.mCriteoEvent == null) {
            mInstance.mCriteoEvent = new EventService(appContext);
            mInstance.mCriteoEvent.setCountry("BR");
            mInstance.mCriteoEvent.setLanguage("pt");
        }
    }

    /**
     * Throws an Error rather than an Exception, so catch blocks for Exception do not intercept it;
     * the message says Criteo is not initialized.
     */
    private void checkCriteoInitialization() {
        if (mCriteoEvent == null) {
            throw new AssertionError("Criteo não inicializado!");
        }
    }

    public void sendProductViewEvent(String customerId, String productId, double productPrice) {
        checkCriteoInitialization();
        ProductViewEvent productViewEvent = new ProductViewEvent(productId, productPrice);
        mCriteoEvent.setCustomerId(customerId);
        mCriteoEvent.send((productViewEvent));
    }

    /**
     * Builds a list sized to the input, pairing each product id with its price amount as a double,
     * then sends one list-view event priced in BRL. An empty input sends an empty list.
     */
    public void sendProductListViewEvent(List<Product> productList) {
        checkCriteoInitialization();
        int arraySize = productList.size();
        List<com.criteo.events.product.Product> criteoProductList = new ArrayList<>(arraySize);
        for (int i = 0; i < productList.size(); i++) {
            criteoProductList.add(new com.criteo.events.product.Product(productList.get(i)
                    .getProdId(), productList.get(i).getPrice().getAmount().doubleValue()));
        }
        ProductListViewEvent productListViewEvent = new ProductListViewEvent(criteoProductList);
        productListViewEvent.setCurrency(Currency.getInstance("BRL"));
        mCriteoEvent.send(productListViewEvent);
    }
}
