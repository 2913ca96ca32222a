/*
 * Wraps the search endpoint for autocomplete and paged search, returning Observables that do not
 * signal errors from a failed request. getSearchResults chains two requests. The search response
 * supplies product IDs, CatalogApiService fetches those products, and both are merged into a new
 * SearchResultList. Both methods return an empty value at once when the "search_service" feature
 * is disabled.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.search.SearchResultList;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.SearchRestClient;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class SearchApiService extends BaseApiService {
    /**
     * Must be declared before mSearchRestClient, whose initializer reads this feature's endpoint.
     */
    private Feature mSearchServiceFeature = B2WApplication.getFeatureByService("search_service");
    private Feature mCatalogServiceFeature = B2WApplication.getFeatureByService("catalog_service");
    private SearchRestClient mSearchRestClient = mServiceFactory.getJsonService(
            SearchRestClient.class,
            mSearchServiceFeature.getEndpoint());
    /**
     * Created in the constructor, after the superclass constructor has run, with the same Context.
     */
    private CatalogApiService mCatalogApiService;

    public SearchApiService(Context context) {
        super(context);
        mCatalogApiService = new CatalogApiService(context);
    }

    public Observable<List<String>> getAutocompleteSuggestions(String term) {
        if (!mSearchServiceFeature.isEnabled()) {
            return Observable.just(Collections.<String>emptyList());
        }

        return mSearchRestClient
                .getAutocompleteSuggestions("mobile", term)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<String>>>() {
                    @Override
                    public Observable<? extends List<String>> call(Throwable throwable) {
                        // Unlike the disabled case, which emits one empty list, a failure
                        // completes without emitting anything, so subscribers may get no onNext at
                        // all.
                        return Observable.empty();
                    }
                });
    }

    public Observable<SearchResultList> getSearchResults(String queryParams, Integer page) {
        if (!mSearchServiceFeature.isEnabled()) {
            return Observable.just(new SearchResultList());
        }

        // Spaces become '+', so "smart tv" is sent as "smart+tv". queryParams must be non-null:
        // replaceAll would throw before any Observable exists, outside onErrorResumeNext.
        return mSearchRestClient
                .getSearchResults(queryParams.replaceAll(" ", "+"), page, mCartManager.getOpn())
                .flatMap(new Func1<SearchResultList, Observable<ProductList>>() {
                    @Override
                    public Observable<ProductList> call(SearchResultList searchResultList) {
                        // Runs once per search response; the resulting ProductList is paired with
                        // that same response in the selector below.
                        return mCatalogApiService.getProductsById(searchResultList.getProductIds(), false);
                    }
                }, new Func2<SearchResultList, ProductList, SearchResultList>() {
                    @Override
                    public SearchResultList call(SearchResultList searchResultList, ProductList productList) {
                        // Builds a new list from the search response and the fetched products
                        // rather than changing the incoming one.
                        searchResultList = new SearchResultList(searchResultList, productList.getProductList());
                        return searchResultList;
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends SearchResultList>>() {
                    @Override
                    public Observable<? extends SearchResultList> call(Throwable throwable) {
                        // Covers failures in either request, so a catalog error also yields an
                        // empty SearchResultList.
                        return Observable.just(new SearchResultList());
                    }
                });
    }
}
