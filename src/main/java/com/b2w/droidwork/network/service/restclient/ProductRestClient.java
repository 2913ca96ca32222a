/*
 * Declares the Retrofit endpoints that fetch product data, each returning an RxJava Observable of
 * a ProductList: lookup by EAN, lookup by a list of identifiers, and the highlighted home list.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.product.ProductList;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface ProductRestClient {
    @GET("/mobile_product_by_ean")
    Observable<ProductList> getProductByEan(@Query("ean") String ean);

    @GET("/mobile_products_by_identifiers")
    Observable<ProductList> getProductsById(@Query("productIds") List<String> productIds,
                                            @Query("opn") String opn,
                                            @Query("epar") String epar,
                                            @Query("crmKey") String crmKey,
                                            @Query("franq") String franq,
                                            @Query("productPage") Boolean isProductPage);

    @GET("/mobile_product_home_list")
    Observable<ProductList> getProductsHighLight();
}
