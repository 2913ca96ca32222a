package com.b2w.droidwork.model.product;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XML root is "data", with the products as inline "product" children. The list starts empty,
 * so a response without products and a list built in code both give an empty, non-null list.
 */
@Root(name = "data", strict = false)
public class ProductList implements Serializable {

    @ElementList(inline = true, required = false)
    private List<Product> productList = new ArrayList<Product>();

    public ProductList() {
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public Boolean hasProducts() {
        return productList != null && !productList.isEmpty();
    }

    /**
     * The first product; callers check hasProducts first.
     */
    public Product singleResult() {
        return productList.get(0);
    }

    public Product get(int position) {
        return productList.get(position);
    }

    public int size() {
        return productList.size();
    }

    public void add(Product product) {
        productList.add(product);
    }

    public void addAll(ProductList products) {
        productList.addAll(products.getProductList());
    }

    /**
     * A new list holding only the products in stock, in the same order.
     */
    @JsonIgnore
    public ProductList getAllInStock() {
        ProductList inStock = new ProductList();

        for (Product product : productList) {
            if (product.getStock()) {
                inStock.add(product);
            }
        }

        return inStock;
    }

    /**
     * Orders the products as the requested ids were given. A null id list leaves the order as
     * the service sent it.
     */
    public void sortProducts(List<String> ids) {
        if (ids != null) {
            Collections.sort(productList, Product.comparatorUsingIdOrder(ids));
        }
    }
}
