/*
 * Looks up credit-card payment info for a checkout and a card bin, both sent as query parameters.
 */
package com.b2w.droidwork.network.service.restclient;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface PaymentInfoRestClient {

    @GET("/credit-card-payment-info")
    Observable<Response> getCreditCardPaymentInfo(@Query("checkoutId") String checkoutId, @Query("bin") String bin);
}
