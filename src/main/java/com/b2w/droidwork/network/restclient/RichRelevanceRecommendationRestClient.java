/*
 * Declares a Retrofit interface for the recsForPlacements endpoint that returns the parsed
 * recommendation as an RxJava Observable. Both overloads call the same path with the same client
 * key, API key, placements and user query parameters.
 */
package com.b2w.droidwork.network.restclient;

import com.b2w.droidwork.model.recommendation.richrelevance.RichRelevanceRecommendation;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface RichRelevanceRecommendationRestClient {

    @GET("/rrserver/api/rrPlatform/recsForPlacements")
    Observable<RichRelevanceRecommendation> getRecommendation(@Query("apiClientKey") String apiClientKey,
                                                              @Query("apiKey") String apiKey,
                                                              @Query("placements") String placements,
                                                              @Query("userId") String userId);

    /**
     * Sends the same request plus a productId query parameter; use this overload when a product id
     * is to be sent with the placements.
     */
    @GET("/rrserver/api/rrPlatform/recsForPlacements")
    Observable<RichRelevanceRecommendation> getRecommendation(@Query("apiClientKey") String apiClientKey,
                                                              @Query("apiKey") String apiKey,
                                                              @Query("placements") String placements,
                                                              @Query("userId") String userId,
                                                              @Query("productId") String productId);

}
