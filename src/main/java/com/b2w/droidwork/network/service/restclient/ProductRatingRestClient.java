/*
 * Fetches product reviews from a reviews JSON endpoint as a raw Response.
 */
package com.b2w.droidwork.network.service.restclient;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface ProductRatingRestClient {

    /**
     * Parameter names are capitalized as the endpoint expects. The pass key travels in the query
     * string, skuFilter is sent as Filter, and null values such as an unset offset or limit are
     * omitted.
     */
    @GET("/data/reviews.json")
    Observable<Response> getRatingsForProduct(@Query("ApiVersion") final String apiVersion,
                                              @Query("Stats") final String stats,
                                              @Query("PassKey") final String passKey,
                                              @Query("ExcludeFamily") final Boolean excludeFamily,
                                              @Query("Include") final String include,
                                              @Query("Sort") final String sort,
                                              @Query("Filter") final String skuFilter,
                                              @Query("Offset") final Integer offset,
                                              @Query("Limit") final Integer limit);
}
