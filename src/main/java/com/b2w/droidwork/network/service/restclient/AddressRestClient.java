/*
 * Retrofit declarations for a customer's addresses, each authorised by a token query parameter.
 * The two reads return an Observable of the raw Response. The writes are asynchronous void calls
 * that report through a Callback<JsonNode>, the shape BaseApiService.createCallback produces.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.b2wapi.address.Address;
import com.fasterxml.jackson.databind.JsonNode;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface AddressRestClient {

    @GET("/customer/{customer_id}/address")
    Observable<Response> getAddressList(@Path("customer_id") String customerId, @Query("token") String token);

    @GET("/customer/{customer_id}/address/{address_id}")
    Observable<Response> getAddress(@Path("customer_id") String customerId, @Path("address_id") String addressId,
                                    @Query("token") String token);

    /**
     * persist travels as a query flag; Retrofit 1 omits a query parameter whose value is null.
     */
    @PUT("/customer/{customer_id}/address/{address_id}")
    void updateAddress(@Body Address address, @Path("customer_id") String customerId,
                       @Path("address_id") String addressId, @Query("persist") Boolean persist,
                       @Query("token") String token, Callback<JsonNode> cb);

    /**
     * Marks this address as the customer's main one. The body is empty ("{}"): a PUT must carry one.
     */
    @PUT("/customer/{customer_id}/address/{address_id}/main")
    void makePrimary(@Path("customer_id") String customerId, @Path("address_id") String addressId,
                     @Query("token") String token, @Body String emptyBody, Callback<JsonNode> cb);

    /**
     * Same body and query flags as updateAddress, but POSTed to the collection path without an
     * address id.
     */
    @POST("/customer/{customer_id}/address")
    void createAddress(@Body Address address, @Path("customer_id") String customerId, @Query("persist") Boolean persist,
                       @Query("token") String token, Callback<JsonNode> cb);

    /**
     * Deletion sends no body; when wrapped by createCallback, a null node in the reply becomes a
     * null body for the parser.
     */
    @DELETE("/customer/{customer_id}/address/{address_id}")
    void deleteAddress(@Path("customer_id") String customerId, @Path("address_id") String addressId,
                       @Query("token") String token, Callback<JsonNode> cb);

}
