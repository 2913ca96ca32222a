// Stand-in for the Criteo events SDK (not served by a registry): members this app calls only.
package com.criteo.events;

import com.criteo.events.product.BasketProduct;

import java.util.ArrayList;
import java.util.List;

public class TransactionConfirmationEvent extends Event {

    private final String mTransactionId;
    private final List<BasketProduct> mBasketProducts = new ArrayList<>();

    public TransactionConfirmationEvent(String transactionId) {
        mTransactionId = transactionId;
    }

    public void addBasketProduct(BasketProduct basketProduct) {
        mBasketProducts.add(basketProduct);
    }
}
