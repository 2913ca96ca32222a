/*
 * Posts a Librato metrics body to /metrics and returns the raw Response.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.b2wapi.librato.Librato;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface LibratoRestClient {

    @POST("/metrics")
    Observable<Response> doLibrato(@Body Librato librato);
}
