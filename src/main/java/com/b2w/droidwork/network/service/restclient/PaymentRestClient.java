/*
 * Validates either a full card number, sent as a path segment, or just a bin, sent as a query
 * parameter.
 */
package com.b2w.droidwork.network.service.restclient;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface PaymentRestClient {

    @GET("/credit-card/{card_number}")
    Observable<Response> validateCreditCard(@Path("card_number") String cardNumber);

    @GET("/credit-card")
    Observable<Response> validateBin(@Query("bin") String binNumber);
}
