/*
 * Builds the three Retrofit clients for offers, stores and discounts from the "lasa_service"
 * feature configuration and wraps each call so that failures surface as an empty list instead of
 * an error. Offers and discounts pass through unchanged on success; store results are additionally
 * narrowed to entries whose isValid check passes and gathered into a single list.
 */
package com.b2w.americanas.lasa.network.service;

import android.content.Context;

import com.b2w.americanas.lasa.model.discount.LasaCookie;
import com.b2w.americanas.lasa.model.offer.LasaOffer;
import com.b2w.americanas.lasa.model.store.LasaStore;
import com.b2w.americanas.lasa.network.restclient.LasaOfferRestClient;
import com.b2w.americanas.lasa.network.restclient.LasaPaymentRestClient;
import com.b2w.americanas.lasa.network.restclient.LasaStoreRestClient;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;

public class LasaApiService extends BaseApiService {
    /**
     * Base URL used when the feature lacks a "cms" or "store" extra; the payment client has no
     * such fallback and takes the feature endpoint directly.
     */
    public static final String DEFAULT_LASA_URL = "http://retail-api.example";
    private LasaOfferRestClient mLasaOfferRestClient;
    private LasaStoreRestClient mLasaStoreRestClient;
    private LasaPaymentRestClient mLasaPaymentRestClient;

    public LasaApiService(Context context) {
        super(context);

        Feature lasaFeature = B2WApplication.getFeatureByService("lasa_service");

        mLasaOfferRestClient = mServiceFactory.getJsonService(LasaOfferRestClient.class, lasaFeature.getExtra("cms", DEFAULT_LASA_URL));
        mLasaStoreRestClient = mServiceFactory.getJsonService(LasaStoreRestClient.class, lasaFeature.getExtra("store", DEFAULT_LASA_URL));
        mLasaPaymentRestClient = mServiceFactory.getJsonService(LasaPaymentRestClient.class, lasaFeature.getEndpoint());
    }

    /**
     * Network or parsing errors are replaced by one empty list, so subscribers cannot tell a
     * failure from having no offers.
     */
    public Observable<List<LasaOffer>> getOffers() {
        return mLasaOfferRestClient.getOffers()
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<LasaOffer>>>() {
                    @Override
                    public Observable<? extends List<LasaOffer>> call(Throwable throwable) {
                        return Observable.just(new ArrayList<LasaOffer>());
                    }
                });
    }

    /**
     * meters is sent as the distance query parameter.
     */
    public Observable<List<LasaStore>> getStores(Double latitude, Double longitude, Double meters) {

        // collect starts from a fresh empty list and folds every emitted batch into it, emitting
        // the single combined list once the source completes.
        return mLasaStoreRestClient.getStores(latitude, longitude, meters).collect(
                new Func0<List<LasaStore>>() {
                    @Override
                    public List<LasaStore> call() {
                        return new ArrayList<LasaStore>();
                    }
                },
                new Action2<List<LasaStore>, List<LasaStore>>() {
                    @Override
                    public void call(final List<LasaStore> filteredList, List<LasaStore> lasaStoreList) {
                        // Walks the batch synchronously and keeps only stores whose isValid is
                        // true, so a store with a blank state or with city "0000" is dropped.
                        Observable.from(lasaStoreList).filter(new Func1<LasaStore, Boolean>() {
                            @Override
                            public Boolean call(LasaStore lasaStore) {
                                return lasaStore.isValid();
                            }
                        }).forEach(new Action1<LasaStore>() {
                            @Override
                            public void call(LasaStore lasaStore) {
                                filteredList.add(lasaStore);
                            }
                        });

                    }
                }
        ).onErrorResumeNext(new Func1<Throwable, Observable<? extends List<LasaStore>>>() {
            @Override
            public Observable<? extends List<LasaStore>> call(Throwable throwable) {
                return Observable.just(new ArrayList<LasaStore>());
            }
        });

    }

    /**
     * The document number is sent as the cpf query parameter; errors again become an empty list.
     */
    public Observable<List<LasaCookie>> getDiscounts(String documentNumber) {
        return mLasaPaymentRestClient.getDiscounts(documentNumber)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<LasaCookie>>>() {
                    @Override
                    public Observable<? extends List<LasaCookie>> call(Throwable throwable) {
                        return Observable.just(new ArrayList<LasaCookie>());
                    }
                });
    }

}
