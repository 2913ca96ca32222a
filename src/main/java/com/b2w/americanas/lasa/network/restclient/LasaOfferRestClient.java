/*
 * Retrofit interface whose single GET fetches active advertisements as an Observable list of
 * offers.
 */
package com.b2w.americanas.lasa.network.restclient;

import com.b2w.americanas.lasa.model.offer.LasaOffer;

import java.util.List;

import retrofit.http.GET;

import rx.Observable;

public interface LasaOfferRestClient {
    @GET("/cms-api/v1/activeAdvertise")
    Observable<List<LasaOffer>> getOffers();
}
