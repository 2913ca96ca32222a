/*
 * Fetches per-brand Android configuration files as raw Responses: the app config JSON for a given
 * version, and the deep-link script.
 */
package com.b2w.droidwork.network.service.restclient;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;

public interface AppConfigRestClient {

    @GET("/config-mobile/{brand}/android/{version}/appConfig.json")
    Observable<Response> getConfig(@Path("brand") String brand, @Path("version") String version);

    @GET("/config-mobile/{brand}/android/deeplink_script_min.js")
    Observable<Response> getDeeplinkScript(@Path("brand") String brand);
}
