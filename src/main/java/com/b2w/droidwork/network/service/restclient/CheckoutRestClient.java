/*
 * Retrofit declarations for the checkout lifecycle: create, read and update a checkout, add or
 * remove a voucher, and send its payments, all returning the raw Response. After creation the
 * checkout id is always a path segment.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.b2wapi.checkout.CheckoutRequest;
import com.b2w.droidwork.model.b2wapi.checkout.CheckoutUpdateRequest;
import com.b2w.droidwork.model.b2wapi.checkout.payment.CheckoutPaymentRequest;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface CheckoutRestClient {

    @POST("/checkout")
    Observable<Response> createCheckout(@Body CheckoutRequest checkoutRequest);

    @GET("/checkout/{checkout_id}")
    Observable<Response> getCheckout(@Path("checkout_id") String checkoutId);

    /**
     * Updates POST a CheckoutUpdateRequest to the checkout's own path, unlike createCheckout,
     * which posts to the collection.
     */
    @POST("/checkout/{checkout_id}")
    Observable<Response> updateCheckout(@Path("checkout_id") String checkoutId,
                                        @Body CheckoutUpdateRequest checkoutUpdateRequest);

    /**
     * The voucher number goes in the path; an empty body string is sent, as the HTTP client
     * refuses a POST without a body.
     */
    @POST("/checkout/{checkout_id}/voucher/{voucher_number}")
    Observable<Response> addVoucher(@Path("checkout_id") String checkoutId,
                                    @Path("voucher_number") String voucherNumber, @Body String requestBody);

    /**
     * Removal identifies the voucher by its path alone and sends no body.
     */
    @DELETE("/checkout/{checkout_id}/voucher/{voucher_number}")
    Observable<Response> removeVoucher(@Path("checkout_id") String checkoutId,
                                       @Path("voucher_number") String voucherNumber);

    /**
     * The payments go as a whole list in one PUT body.
     */
    @PUT("/checkout/{checkout_id}/payment")
    Observable<Response> updatePayment(@Path("checkout_id") String checkoutId,
                                       @Body List<CheckoutPaymentRequest> checkoutPaymentRequest);
}
