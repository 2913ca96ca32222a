/*
 * Asks the freight service for a shipping quote for a set of SKUs to a zip code, tagged with the
 * cart's OPN and a simulation origin. When the feature is disabled it emits nothing and completes;
 * otherwise the single response, or the failed request's error body, is parsed into a Freight.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.FreightRestClient;
import com.b2w.droidwork.parser.FreightResponseParser;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class FreightApiService extends BaseApiService {
    private Feature mFreightServiceFeature = B2WApplication.getFeatureByService("freight_service");
    private FreightRestClient mFreightRestClient;

    public FreightApiService(final Context context) {
        super(context);

        mFreightRestClient = mServiceFactory.getSecureJsonService(FreightRestClient.class,
                mFreightServiceFeature.getEndpoint(), mFreightServiceFeature.getApiKey());
    }

    public Observable<Freight> getFreight(String simulationOrigin, String zipcode, List<String> skuList) {
        // Empty rather than an error, so a subscriber gets onCompleted with no Freight item.
        if (!mFreightServiceFeature.isEnabled()) {
            return Observable.empty();
        }

        // The origin is sent as a formatted string, so an origin of "cart" becomes "Origin: cart".
        return mFreightRestClient.getFreight(String.format("Origin: %s", simulationOrigin), zipcode
                , B2WApplication.getCartManager().getOpn(), skuList)
                .map(new Func1<Response, Freight>() {

                    @Override
                    public Freight call(Response response) {
                        return parseResponse(response, new FreightResponseParser());
                    }

                }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Freight>>() {
                    @Override
                    public Observable<? extends Freight> call(Throwable error) {

                        // Network failures are parsed by the same freight parser, so the
                        // subscriber receives a Freight item built from the error instead of
                        // onError.
                        return Observable.just(parseResponse((RetrofitError) error, new FreightResponseParser()));
                    }
                });
    }
}
