/*
 * Retrofit endpoint that loads one StaticContent entry by its id from the mobile_estatico
 * resource.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.staticContent.StaticContent;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface StaticRestClient {

    @GET("/mobile_estatico/")
    Observable<StaticContent> getStaticContent(@Query("id") String id);

}
