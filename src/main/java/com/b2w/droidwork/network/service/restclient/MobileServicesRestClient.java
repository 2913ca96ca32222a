/*
 * Fetches the daily offer list for a brand as a raw Response.
 */
package com.b2w.droidwork.network.service.restclient;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface MobileServicesRestClient {

    @GET("/offer")
    Observable<Response> getDailyOfferList(@Query("brand") final String brand);
}
