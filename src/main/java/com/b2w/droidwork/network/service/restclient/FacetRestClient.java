/*
 * Loads filter facets into a FacetList, either within a category whose id fills the path, or
 * without a category using only tag and limit.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.filter.FacetList;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface FacetRestClient {

    /**
     * The trailing slash after the category id is part of the request path.
     */
    @GET("/mobile_facets/categoria/{category_id}/")
    Observable<FacetList> getFacetList(
            @Path("category_id") final String categoryId,
            @Query("tag") final String tagName,
            @Query("limit") final Integer limit
    );

    @GET("/mobile_facets")
    Observable<FacetList> getFacetList(
            @Query("tag") final String tagName,
            @Query("limit") final Integer limit
    );
}
