/*
 * Three POSTs to the same /pdg path with a TypedString query body, told apart only by how Retrofit
 * converts the reply: raw Response, PDGBuyNowResponse or PDGOneClickResponse.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.b2wapi.pdg.buynow.PDGBuyNowResponse;
import com.b2w.droidwork.model.b2wapi.pdg.oneclick.PDGOneClickResponse;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.mime.TypedString;

import rx.Observable;

public interface PDGRestClient {

    @POST("/pdg")
    Observable<Response> postPDGProductFreight(@Body TypedString query);

    @POST("/pdg")
    Observable<PDGBuyNowResponse> postPDGBuyNowQuery(@Body TypedString query);

    @POST("/pdg")
    Observable<PDGOneClickResponse> postPDGOneClickQuery(@Body TypedString query);
}
