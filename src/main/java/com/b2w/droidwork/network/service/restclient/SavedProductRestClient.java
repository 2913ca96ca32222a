/*
 * Retrofit endpoints for a customer's saved products: create one from a request body, delete or
 * fetch one by the id in the path, and list them by customer and type. Each returns the raw
 * Response, so the caller decodes the body itself.
 */
package com.b2w.droidwork.network.service.restclient;

import android.support.annotation.NonNull;

import com.b2w.droidwork.model.b2wapi.savedproduct.SavedProductRequest;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface SavedProductRestClient {

    /**
     * Retrofit's converter serializes the request object as the POST body.
     */
    @POST("/saved-product")
    Observable<Response> saveProduct(@Body @NonNull SavedProductRequest savedProductJsonObject);

    @DELETE("/saved-product/{saved_product_id}")
    Observable<Response> removeProduct(@Path("saved_product_id") @NonNull String savedProductId);

    @GET("/saved-product/{saved_product_id}")
    Observable<Response> getSavedProduct(@Path("saved_product_id") @NonNull String savedProductId,
                                         @Query("opn") String opn);

    @GET("/saved-product")
    Observable<Response> getSavedProductsList(@Query("customerId") @NonNull String customerId,
                                              @Query("type") @NonNull String type);
}
