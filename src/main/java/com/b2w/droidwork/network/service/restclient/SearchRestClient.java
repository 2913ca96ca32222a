/*
 * Retrofit endpoints for product search: a paged search that returns a SearchResultList, and an
 * autocomplete lookup that returns plain suggestion strings for a typed term.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.search.SearchResultList;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface SearchRestClient {
    @GET("/mobile_search_v2")
    Observable<SearchResultList> getSearchResults(@Query("query") String query, @Query("page") Integer page, @Query("opn") String opn);

    @GET("/autocomplete.php")
    Observable<List<String>> getAutocompleteSuggestions(@Query("origem") String origem, @Query("term") String term);
}
