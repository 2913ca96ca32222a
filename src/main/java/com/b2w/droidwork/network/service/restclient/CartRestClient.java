/*
 * Retrofit declarations for cart operations: creating and reading a cart, editing its lines, the
 * services attached to a line, and its coupon. Every call returns an Observable of the raw
 * Response, and updates of the cart and its lines use POST against the existing resource path.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface CartRestClient {

    @POST("/cart")
    Observable<Response> createCart(@Body final CartRequest cartRequest);

    @GET("/cart/{cart_id}")
    Observable<Response> getCart(@Path("cart_id") final String cartId);

    @POST("/cart/{cart_id}")
    Observable<Response> updateCart(@Body final CartRequest cartRequest, @Path("cart_id") final String cartId);

    @POST("/cart/{cart_id}/line")
    Observable<Response> addLine(@Body final CartLine.CartLineRequest cartLine, @Path("cart_id") final String cartId);

    @DELETE("/cart/{cart_id}/line/{line_id}")
    Observable<Response> removeLine(@Path("cart_id") final String cartId, @Path("line_id") final String lineId);

    @POST("/cart/{cart_id}/line/{line_id}")
    Observable<Response> updateLine(@Body final CartLine.CartLineRequest cartLine, @Path("cart_id") final String cartId, @Path("line_id") final String lineId);

    @POST("/cart/{cart_id}/line/{line_id}/service")
    Observable<Response> addService(@Body final ServiceOption serviceOption, @Path("cart_id") final String cartId, @Path("line_id") final String lineId);

    /**
     * Besides the three path ids, the line's SKU is sent as the productSku query parameter.
     */
    @DELETE("/cart/{cart_id}/line/{line_id}/service/{service_id}")
    Observable<Response> removeService(@Path("cart_id") final String cartId, @Path("line_id") final String lineId, @Path("service_id") final String serviceId, @Query("productSku") final String lineSku);

    /**
     * The coupon code is a path segment and the body is a separate string argument, since a PUT
     * carries a body. Removal needs only the cart id because the coupon path has no coupon
     * segment.
     */
    @PUT("/cart/{cart_id}/coupon/{coupon_id}")
    Observable<Response> addCoupon(@Path("cart_id") final String cartId, @Path("coupon_id") final String couponId, @Body final String requestBody);

    @DELETE("/cart/{cart_id}/coupon")
    Observable<Response> removeCoupon(@Path("cart_id") final String cartId);

}
