/*
 * Retrofit endpoint that queries the product-service resource by SKU, store and sale price; it
 * returns the raw Response and leaves the body for the caller to parse.
 */
package com.b2w.droidwork.network.service.restclient;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface ProductServicesRestClient {

    @GET("/product-service")
    Observable<Response> getProductServices(@Query("productSku") String productSku,
                                            @Query("storeId") String storeId,
                                            @Query("salesPrice") Double salesPrice);
}
