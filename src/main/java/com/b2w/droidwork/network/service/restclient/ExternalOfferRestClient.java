/*
 * Reads banners, coupons and parsed offers as raw Responses.
 */
package com.b2w.droidwork.network.service.restclient;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface ExternalOfferRestClient {

    @GET("/banner/v2")
    Observable<Response> getOffers(@Query("brand") String brand, @Query("platform") String platform);

    /**
     * The fixed system=android query is part of the path and is sent alongside brand and platform.
     */
    @GET("/banner/coupon?system=android")
    Observable<Response> getCoupon(@Query("brand") String brand, @Query("platform") String platform);

    /**
     * Overload of getOffers told apart by its single argument, which is sent as the url parameter.
     */
    @GET("/parse/v2")
    Observable<Response> getOffers(@Query("url") String partnerName);
}
