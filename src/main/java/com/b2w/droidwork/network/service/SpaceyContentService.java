/*
 * Loads content publications for a site page from the Spacey endpoint and parses the raw response
 * into a SpaceyContent. findMainContent reads the home page name from the "spacey_service" feature
 * extras and delegates to findContent. A disabled feature, a failed request and an unparseable
 * body each yield one empty SpaceyContent, so callers never receive an error.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.spacey.SpaceyContent;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.SpaceyRestClient;
import com.b2w.droidwork.parser.SpaceyContentParser;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class SpaceyContentService extends BaseApiService {
    /**
     * Used when the feature has no "home_site_page" extra.
     */
    private static final String DEFAULT_SPACEY_HOME = "home_app";
    private Feature mSpaceyFeature = B2WApplication.getFeatureByService("spacey_service");
    protected SpaceyRestClient mSpaceyRestClient;

    public SpaceyContentService(Context context) {
        super(context);
        // Built in the constructor, after super(context), so mServiceFactory is already set. The
        // field is protected, so subclasses can read or replace it.
        mSpaceyRestClient = mServiceFactory.getJsonService(
                SpaceyRestClient.class,
                mSpaceyFeature.getEndpoint());
    }

    public Boolean isEnabled() {
        return mSpaceyFeature.isEnabled();
    }

    public Observable<SpaceyContent> findMainContent() {
        return findContent(mSpaceyFeature.getExtra("home_site_page", DEFAULT_SPACEY_HOME));
    }

    public Observable<SpaceyContent> findContent(String sitePage) {
        if (!mSpaceyFeature.isEnabled()) {
            return Observable.just(new SpaceyContent());
        }
        // The store id is looked up by name through mIdentifierUtils and sent with the requested
        // site page.
        return mSpaceyRestClient
                .getPublications(mIdentifierUtils.getStringByIdentifier("store_id"), sitePage)
                .flatMap(new Func1<Response, Observable<SpaceyContent>>() {
                    @Override
                    public Observable<SpaceyContent> call(Response spaceyResponse) {
                        try {
                            // The raw Retrofit Response is parsed by hand from its body stream. A
                            // parse exception is caught here and becomes an empty result, so it
                            // never reaches onErrorResumeNext.
                            return Observable.just(new SpaceyContentParser().parseInput(spaceyResponse.getBody().in()));
                        } catch (Exception e) {
                            return Observable.just(new SpaceyContent());
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends SpaceyContent>>() {
                    @Override
                    public Observable<? extends SpaceyContent> call(Throwable throwable) {
                        // Handles network and HTTP errors raised by getPublications.
                        return Observable.just(new SpaceyContent());
                    }
                });
    }
}
