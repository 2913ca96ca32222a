/*
 * Retrofit declarations for account login, password retrieval and password update; each call
 * returns an Observable of the raw Response, performed on subscription and left to the caller to
 * parse.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.b2wapi.account.UpdatePassword;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface AccountRestClient {

    /**
     * The account id in the path is the email argument, and the origin string is sent as the
     * X-Action header.
     */
    @POST("/account/{accountId}")
    Observable<Response> login(@Header("X-Action") final String origin, @Body final Map<String, String> data,
                               @Path("accountId") final String email);

    @POST("/account/{accountId}/password/actions/retrieve")
    Observable<Response> retrievePassword(@Path("accountId") final String accountId, @Body final String requestBody);

    @PUT("/account/{accountId}/password")
    Observable<Response> updatePassword(@Body final UpdatePassword updatePassword,
                                        @Path("accountId") final String accountId,
                                        @Query("token") final String token);
}
