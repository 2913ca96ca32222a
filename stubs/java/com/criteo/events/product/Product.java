// Stand-in for the Criteo events SDK (not served by a registry): members this app calls only.
package com.criteo.events.product;

public class Product {

    private final String mProductId;
    private final double mPrice;

    public Product(String productId, double price) {
        mProductId = productId;
        mPrice = price;
    }
}
