/*
 * Retrofit declarations for customer records and their stored credit cards, all returning the raw
 * Response. Calls on an existing customer put its id in the path and pass an access token as the
 * token query parameter. createCustomer has neither.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.b2wapi.creditcard.AssociateAddressRequest;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface CustomerRestClient {

    /**
     * Reads the customer's one-click data under the same id and token scheme as the card calls.
     */
    @GET("/customer/{customer_id}/one-click")
    Observable<Response> getOneClickInfo(@Path("customer_id") String customerId, @Query("token") String accessToken);

    @POST("/customer/{customer_id}/credit-card")
    Observable<Response> createCreditCard(@Body CreditCard body, @Path("customer_id") String customerId, @Query("token") String accessToken);

    @GET("/customer/{customer_id}/credit-card/{credit_card_id}")
    Observable<Response> getCreditCard(@Path("customer_id") String customerId, @Path("credit_card_id") String creditCardId, @Query("token") String accessToken);

    @DELETE("/customer/{customer_id}/credit-card/{credit_card_id}")
    Observable<Response> removeCreditCard(@Path("customer_id") String customerId, @Path("credit_card_id") String creditCardId, @Query("token") String accessToken);

    /**
     * Links an address to a stored card by POSTing to an action path, with the
     * AssociateAddressRequest as body.
     */
    @POST("/customer/{customer_id}/credit-card/{credit_card_id}/actions/associate-address")
    Observable<Response> associateAddress(@Body AssociateAddressRequest associateAddressRequest,
                                          @Path("customer_id") String customerId,
                                          @Path("credit_card_id") String creditCardId,
                                          @Query("token") String accessToken);

    /**
     * persist is a nullable query flag, left off the URL when null.
     */
    @POST("/customer")
    Observable<Response> createCustomer(@Body Customer customer, @Query("persist") Boolean persist);

    @POST("/customer/{customer_id}")
    Observable<Response> updateCustomer(@Body Customer customer, @Path("customer_id") String customerId,
                                        @Query("token") String accessToken, @Query("persist") Boolean persist);

    /**
     * The only customer call that also sends an X-Action header, taken from the origin argument.
     */
    @GET("/customer/{customer_id}")
    Observable<Response> getCustomer(@Header("X-Action") String origin,
                                     @Path("customer_id") String customerId,
                                     @Query("token") String token);
}
