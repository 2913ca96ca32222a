// Stand-in for the Criteo events SDK (not served by a registry): members this app calls only.
package com.criteo.events.product;

public class BasketProduct extends Product {

    private final int mQuantity;

    public BasketProduct(String productId, double price, int quantity) {
        super(productId, price);
        mQuantity = quantity;
    }
}
