// Stand-in for the Criteo events SDK (not served by a registry): members this app calls only.
package com.criteo.events;

public class ProductViewEvent extends Event {

    private final String mProductId;
    private final double mPrice;

    public ProductViewEvent(String productId, double price) {
        mProductId = productId;
        mPrice = price;
    }
}
