/*
 * Retrofit endpoint that fetches the Android publications for one brand and site page; both values
 * fill path segments, and the raw Response is returned.
 */
package com.b2w.droidwork.network.service.restclient;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;

public interface SpaceyRestClient {

    @GET("/spacey-api/publications/app/{brand}/{sitePage}/android")
    Observable<Response> getPublications(@Path("brand") String brand,
                                         @Path("sitePage") String sitePage);

}
