// Stand-in for the Criteo events SDK (not served by a registry): members this app calls only.
package com.criteo.events;

import com.criteo.events.product.Product;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class ProductListViewEvent extends Event {

    private final List<Product> mProducts;
    private Currency mCurrency;

    public ProductListViewEvent(List<Product> products) {
        mProducts = new ArrayList<>(products);
    }

    public void setCurrency(Currency currency) {
        mCurrency = currency;
    }
}
