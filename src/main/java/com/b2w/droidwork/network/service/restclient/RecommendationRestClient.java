/*
 * Retrofit endpoint that fetches a Recommendation for a model id and page from the rec_server
 * script, with json sent as an integer query value.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.recommendation.Recommendation;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface RecommendationRestClient {
    @GET("/scripts/rec_server.php")
    Observable<Recommendation> getRecommendation(@Query("j") String modelId, @Query("page") String page, @Query("json") int json);
}
