/*
 * Retrofit endpoints for postal-code lookups in both directions: the address for a code, with the
 * code as a path segment, and the code for an address, city and state sent as query values.
 */
package com.b2w.droidwork.network.service.restclient;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface ZipCodeRestClient {
    @GET("/cep/{zip_code}")
    Observable<Response> getAddressByZipCode(@Path("zip_code") String zipCode);

    @GET("/cep")
    Observable<Response> getZipCodeByAddress(@Query("address") String address,
                                             @Query("city") String city,
                                             @Query("state") String state);
}
