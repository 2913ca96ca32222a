/*
 * Fetches the daily offer list for the app's brand from a mobile services endpoint and parses it
 * into a DailyOfferList. Two clients are built up front, one for the normal endpoint and a debug
 * one for a staging endpoint. A shared-preferences flag, read on every request, picks between
 * them. Disabled features, request errors and parse errors all yield an empty DailyOfferList, so
 * callers always receive one item.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.MobileServicesRestClient;
import com.b2w.droidwork.parser.DailyOfferParser;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

@Deprecated
public class DailyOfferService extends BaseApiService {

    private Feature mOfferFeature;
    private SharedPreferences mPrefs;
    private MobileServicesRestClient mDailyOfferRestClient;
    private MobileServicesRestClient mDebugDailyOfferRestClient;

	public DailyOfferService(Context context) {
		super(context);
        mOfferFeature = B2WApplication.getFeatureByService("offer_service");
        mPrefs = B2WApplication.getSharedPreferences();
        mDailyOfferRestClient = mServiceFactory.getJsonService(MobileServicesRestClient.class, mOfferFeature.getEndpoint());
        // The staging endpoint comes from the Feature extra "staging_endpoint" and falls back to
        // the normal endpoint when that extra is absent.
        mDebugDailyOfferRestClient = mServiceFactory.getDebugJsonService(MobileServicesRestClient.class, mOfferFeature.getExtra("staging_endpoint", mOfferFeature.getEndpoint()));
	}


    @Deprecated
    public Observable<DailyOfferList> getDailyOfferList() {
        if (!mOfferFeature.isEnabled()) {
            return Observable.just(new DailyOfferList());
        }

        // The brand name is looked up through the identifier utils and sent as the request
        // parameter.
        return getDailyOfferClient().getDailyOfferList(mIdentifierUtils.getStringByIdentifier("brand_name"))
                .map(new Func1<Response, DailyOfferList>() {
                    @Override
                    public DailyOfferList call(Response response) {
                        return createDailyOfferList(response);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends DailyOfferList>>() {
                    @Override
                    public Observable<? extends DailyOfferList> call(Throwable throwable) {
                        // Request failures are only printed; the caller receives an empty list and
                        // cannot tell an error from no offers.
                        throwable.printStackTrace();
                        return Observable.just(new DailyOfferList());
                    }
                });
    }

    // Uses the staging client while banner debug mode is on
    @Deprecated
	private MobileServicesRestClient getDailyOfferClient() {
        // The flag is read on each request, so switching debug mode takes effect on the next call
        // without rebuilding the service.
        return mPrefs.getBoolean("BannerDebugMode", false)
            ? mDebugDailyOfferRestClient
            : mDailyOfferRestClient;
	}

    @Deprecated
    private DailyOfferList createDailyOfferList(Response response) {
        DailyOfferList dailyOfferList;
        try {
            DailyOfferParser parser = new DailyOfferParser();
            dailyOfferList = parser.parseInput(response.getBody().in());
        } catch (Exception e) {
            e.printStackTrace();
            dailyOfferList = new DailyOfferList();
        }
        return dailyOfferList;
    }
}
