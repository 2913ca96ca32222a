/*
 * Fetches external offers and coupons for the brand and a platform, and resolves deep-link URLs
 * into offers with a script fetched from app config. Every public method returns a plain empty
 * list when the offer feature is disabled, and failures in fetching or parsing collapse into an
 * empty list rather than an error. Offer and coupon requests go to either the main or the debug
 * client, chosen per call by a shared preference.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.deeplink.DeepLinkResolverService;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.ExternalOfferRestClient;
import com.b2w.droidwork.parser.ExternalOfferParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Deprecated
public class OfferService extends BaseApiService {

    private Feature mOfferFeature = B2WApplication.getFeatureByService("offer_service");

    private SharedPreferences mPrefs;

    private AppConfigApiService appConfigApiService;

    protected ExternalOfferRestClient mExternalOfferRestClient;
    protected ExternalOfferRestClient mDebugExternalOfferRestClient;

    public OfferService(final Context context) {
        super(context);

        mPrefs = B2WApplication.getSharedPreferences();

        mExternalOfferRestClient = mServiceFactory.getJsonService(
            ExternalOfferRestClient.class, mOfferFeature.getEndpoint());

        // The debug client uses the feature's "staging_endpoint" extra and falls back to the main
        // endpoint when that extra is absent.
        mDebugExternalOfferRestClient = mServiceFactory.getDebugJsonService(
            ExternalOfferRestClient.class
                , mOfferFeature.getExtra("staging_endpoint", mOfferFeature.getEndpoint()));

        appConfigApiService = new AppConfigApiService(context);
    }

    @Deprecated
    public Observable<List<ExternalOffer>> getOffers(final String platform) {

        if (!mOfferFeature.isEnabled()) {
            return Observable.just(Collections.<ExternalOffer> emptyList());
        }

        return getOfferClient()
            .getOffers(
                mIdentifierUtils.getStringByIdentifier("brand_name"), platform)
            .map(new Func1<Response, List<ExternalOffer>>() {

                @Override
                public List<ExternalOffer> call(final Response response) {
                    return createOfferList(response);
                }
            })
            .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<ExternalOffer>>>() {
                @Override
                public Observable<? extends List<ExternalOffer>> call(final Throwable throwable) {
                    // Request failures, including parse failures surfaced here, turn into an empty
                    // mutable list.
                    return Observable.just(new ArrayList<ExternalOffer>());
                }
            });

    }

    @Deprecated
    public Observable<List<ExternalOffer>> getCoupon(final String platform) {

        if (!mOfferFeature.isEnabled()) {
            return Observable.just(Collections.<ExternalOffer> emptyList());
        }

        return getOfferClient()
            .getCoupon(mIdentifierUtils.getStringByIdentifier("brand_name"),
                platform)
            .map(new Func1<Response, List<ExternalOffer>>() {

                @Override
                public List<ExternalOffer> call(final Response response) {
                    return createOfferList(response);
                }
            })
            .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<ExternalOffer>>>() {
                @Override
                public Observable<? extends List<ExternalOffer>> call(final Throwable throwable) {
                    return Observable.just(new ArrayList<ExternalOffer>());
                }
            });
    }

    public Observable<List<ExternalOffer>> resolveOffer(final String url) {

        if (!mOfferFeature.isEnabled()) {
            return Observable.just(Collections.<ExternalOffer> emptyList());
        }

        try {
            // The resolver script is fetched on the IO scheduler, and the URL is only parsed once
            // the script has arrived.
            return appConfigApiService.getDeeplinkScript().subscribeOn(Schedulers.io())
                .flatMap(new Func1<InputStream, Observable<List<ExternalOffer>>>() {

                    @Override
                    public Observable<List<ExternalOffer>> call(final InputStream deeplinkResolverScript) {
                        Observable<List<ExternalOffer>> result;
                        List<ExternalOffer> offers;

                        try {
                            // The script stream is read fully into a string and handed to the
                            // shared resolver instance.
                            DeepLinkResolverService service = DeepLinkResolverService.getInstance(
                                IOUtils.toString(deeplinkResolverScript));

                            offers = service.parseUrl(url);

                            // The deep-link event is sent only when the URL resolved to at least
                            // one offer.
                            if (offers != null && !offers.isEmpty()) {
                                CriteoService.getInstance().sendDeepLinkEvent(url);
                            }
                            // Emits whatever the resolver returned for the URL.
                            result = Observable.just(offers);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while reading the script or parsing the URL gives an
                            // empty list instead of an error.
                            result = Observable.just(Collections.<ExternalOffer> emptyList());
                        }

                        return result;
                    }

                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<ExternalOffer>>>() {
                    @Override
                    public Observable<? extends List<ExternalOffer>> call(final Throwable throwable) {
                        return Observable.just(new ArrayList<ExternalOffer>());
                    }
                });
        } catch (Exception e) {
            // Catches exceptions thrown while the chain is being assembled, before any
            // subscription; the method then falls through to an empty list.
            e.printStackTrace();
        }

        return Observable.just(Collections.<ExternalOffer> emptyList());
    }

    @Deprecated
    private ExternalOfferRestClient getOfferClient() {
        // Checked on every call, so toggling the preference switches clients without recreating
        // the service.
        if (mPrefs.getBoolean("BannerDebugMode", false)) {
            return mDebugExternalOfferRestClient;
        }

        return mExternalOfferRestClient;
    }

    @Deprecated
    private List<ExternalOffer> createOfferList(final Response response) {
        try {
            ExternalOfferParser parser = new ExternalOfferParser();
            // The whole response body stream is parsed; any exception, including a missing body,
            // yields an empty list.
            return parser.parseInput(response.getBody().in());
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }
}
