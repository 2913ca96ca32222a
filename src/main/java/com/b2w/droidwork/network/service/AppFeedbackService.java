/*
 * Sends a user feedback message to the feedback_service endpoint and reports the outcome as an
 * Observable of BaseApiResponse. The constructor builds the secure client from that feature's
 * endpoint and key, and sendFeedback checks the feature before each send.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.feedback.AppFeedbackRequest;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.AppFeedbackRestClient;
import com.b2w.droidwork.parser.b2wapi.BaseApiResponseParser;

import retrofit.RetrofitError;

import rx.Observable;
import rx.functions.Func1;

public class AppFeedbackService extends BaseApiService {

    private Feature mFeedbackServiceFeature;
    private AppFeedbackRestClient mAppFeedbackRestClient;

    public AppFeedbackService(Context context) {
        super(context);
        mFeedbackServiceFeature = B2WApplication.getFeatureByService("feedback_service");

        mAppFeedbackRestClient = mServiceFactory.getSecureJsonService(AppFeedbackRestClient.class, mFeedbackServiceFeature.getEndpoint(), mFeedbackServiceFeature.getApiKey());
    }

    public Observable<BaseApiResponse> sendFeedback(String trackId, String message) {
        // When the feature is disabled, an empty response is emitted and nothing is sent.
        if (!mFeedbackServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // The customer id is read from the SSO manager at send time, so it reflects whoever is
        // signed in when the call is made.
        String customerId = B2WApplication.getSSOManager().getCustomerId();

        // The templateId extra defaults to an empty string when the feature does not define it.
        // The client already returns a BaseApiResponse, so only errors are parsed, on the
        // assumption that they are RetrofitErrors.
        return
                mAppFeedbackRestClient.sendFeedback(new AppFeedbackRequest(trackId, customerId, message), mFeedbackServiceFeature.getExtra("templateId", ""))
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                            @Override
                            public Observable<? extends BaseApiResponse> call(Throwable error) {
                                return Observable.just(parseResponse((RetrofitError) error, new BaseApiResponseParser()));
                            }
                        });
    }

}
