/*
 * Retrofit interface querying stores near a latitude and longitude within a distance, each sent as
 * a query parameter, returning an Observable list.
 */
package com.b2w.americanas.lasa.network.restclient;

import com.b2w.americanas.lasa.model.store.LasaStore;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface LasaStoreRestClient {

    @GET("/store-api/api/v1/store")
    Observable<List<LasaStore>> getStores(@Query("latitude") Double latitude, @Query("longitude") Double longitude, @Query("distance") Double distance);
}
