/*
 * Fetches product recommendations for the home page and product pages from a remote recommendation
 * endpoint, and sends click-tracking GET requests. Both fetch methods first check the
 * "recommendation_service" feature. When it is disabled, or when the request fails, they emit a
 * single empty RichRelevanceRecommendation, so subscribers get a value instead of an error. The
 * REST client is built once, during field initialization, from that feature's endpoint. track()
 * sends its request on its own OkHttpClient, separate from that REST client.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;
import android.util.Log;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.recommendation.richrelevance.RichRelevanceRecommendation;
import com.b2w.droidwork.network.restclient.RichRelevanceRecommendationRestClient;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Func1;

public class RichRelevanceRecommendationApiService extends RecommendationApiService {

    /**
     * Must stay declared above mRecommendationRestClient: field initializers run in textual order,
     * and the client reads this feature's endpoint.
     */
    private Feature mRecommendationFeature = B2WApplication.getFeatureByService("recommendation_service");
    private OkHttpClient trackUrlHttpClient = new OkHttpClient();
    /**
     * Runs after super(context) returns, so mServiceFactory must already be set by the superclass
     * constructor. The factory caches clients by class simple name, so an existing instance is
     * returned and this endpoint is ignored.
     */
    private RichRelevanceRecommendationRestClient mRecommendationRestClient = mServiceFactory.getJsonService(
            RichRelevanceRecommendationRestClient.class,
            mRecommendationFeature.getEndpoint());

    public RichRelevanceRecommendationApiService(Context context) {
        super(context);
    }

    public Observable<RichRelevanceRecommendation> getHomeRecommendation() {
        if (!mRecommendationFeature.isEnabled()) {
            return Observable.just(new RichRelevanceRecommendation());
        }

        // The client key comes from the feature extras and falls back to an empty string. The
        // pipe-separated string is sent as a single argument.
        return mRecommendationRestClient.getRecommendation(
                mRecommendationFeature.getExtra("client_key", ""),
                mRecommendationFeature.getApiKey(),
                "home_page.app1|home_page.app2|home_page.app3|home_page.app4", uid)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends RichRelevanceRecommendation>>() {
                    @Override
                    public Observable<? extends RichRelevanceRecommendation> call(Throwable throwable) {
                        // Any error from the request or its JSON conversion ends here, so the
                        // stream emits one empty result and completes.
                        return Observable.just(new RichRelevanceRecommendation());
                    }
                });
    }

    public Observable<RichRelevanceRecommendation> getProductRecommendation(String productId) {
        if (!mRecommendationFeature.isEnabled()) {
            return Observable.just(new RichRelevanceRecommendation());
        }

        // Same request as getHomeRecommendation, with a different pipe-separated string and
        // productId appended.
        return mRecommendationRestClient.getRecommendation(
                mRecommendationFeature.getExtra("client_key", ""),
                mRecommendationFeature.getApiKey(),
                "item_page.app1|item_page.app2|item_page.app3", uid, productId)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends RichRelevanceRecommendation>>() {
                    @Override
                    public Observable<? extends RichRelevanceRecommendation> call(Throwable throwable) {
                        return Observable.just(new RichRelevanceRecommendation());
                    }
                });
    }

    /**
     * Fire-and-forget: returns as soon as the call is queued, and the outcome is only logged.
     * Blank or null URLs are ignored. A malformed URL makes Request.Builder.url throw, and the
     * outer catch logs it.
     */
    public void track(final String clickUrl) {

        if (StringUtils.isBlank(clickUrl))
            return;

        try {
            Request.Builder requestBuilder = new Request.Builder().url(clickUrl);

            Request request;
            if (!(requestBuilder instanceof Request.Builder)) {
                request = requestBuilder.build();
            } else {
                request = OkHttp2Instrumentation.build(requestBuilder);
            }

            Call call;
            if (!(trackUrlHttpClient instanceof OkHttpClient)) {
                call = trackUrlHttpClient.newCall(request);
            } else {
                call = OkHttp2Instrumentation.newCall(trackUrlHttpClient, request);
            }
            // enqueue runs the callbacks on OkHttp's dispatcher thread, not on the caller's
            // thread.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("RECOMMENDATION_TRACK/CLICK_URL", "Ocorreu um erro ao chamar a url [" + clickUrl + "]", e);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        Log.d("RECOMMENDATION_TRACK/CLICK_URL", "Código de retorno do GET em [" + clickUrl + "]: " + response.code());
                    } finally {
                        // Closed in finally so the connection is released even if logging throws;
                        // only the status code is read.
                        response.body().close();
                    }
                }

            });
        } catch (Throwable e) {
            Log.e("RECOMMENDATION_TRACK/CLICK_URL", "Ocorreu um erro ao chamar a url [" + clickUrl + "]", e);
        }
    }

}
