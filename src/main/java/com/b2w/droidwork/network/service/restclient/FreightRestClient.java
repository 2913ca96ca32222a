/*
 * Asks for freight options for a cep and a list of products, returning the raw Response.
 */
package com.b2w.droidwork.network.service.restclient;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

import rx.Observable;

/**
 * Retrofit 1 adds one product query parameter per list element, and the origin goes in the
 * X-Action header.
 */
public interface FreightRestClient {
    /**
     * Get freight options for passed list of products
     *
     * @return Observable<Response>
     */
    @GET("/freight")
    Observable<Response> getFreight(@Header("X-Action") String origin, @Query("cep") String cep,
                                    @Query("opn") String opName, @Query("product") List<String> product);
}
