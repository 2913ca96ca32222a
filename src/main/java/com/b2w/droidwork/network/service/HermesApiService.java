/*
 * Registers this device's Firebase token with the push service and reports what happened to
 * received notifications, both gated on the service's feature flag. Registering with a customer id
 * links the device to that customer, and unregistering is the same call sent with a null id. When
 * the feature is off each call emits one error response instead of touching the network, and
 * request failures are parsed into response items, so every call path yields an item.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.hermes.HermesNotificationResult;
import com.b2w.droidwork.model.b2wapi.hermes.HermesRegisterRequest;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.HermesRestClient;
import com.b2w.droidwork.parser.b2wapi.BaseApiResponseParser;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

import rx.Observable;
import rx.functions.Func1;

public class HermesApiService extends BaseApiService {

    /**
     * Null marks "no customer"; it is what both logged-out registration and unregistering send.
     */
    public static final String EMPTY_CUSTOMER_ID = null;
    private Feature mHermesFeature = B2WApplication.getFeatureByService("hermes_service");
    private HermesRestClient mHermesRestClient;

    public HermesApiService(Context context) {

        super(context);
        mHermesRestClient = mServiceFactory.getSecureJsonService(HermesRestClient.class
                , mHermesFeature.getEndpoint(), mHermesFeature.getApiKey());
    }

    public Observable<BaseApiResponse> registerDevice(String customerId, List<HermesRegisterRequest.OptIn> optIns) {
        if(!mHermesFeature.isEnabled()) {
            // A disabled service still emits one item, an error response, so callers need no
            // separate empty-stream handling.
            return defaultDisabledResponse();
        }

        // The Firebase token is read at call time, so a token refreshed since the last call is the
        // one sent.
        return mHermesRestClient.registerDevice(FirebaseInstanceId.getInstance().getToken(), new HermesRegisterRequest(customerId, optIns))
            .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                @Override
                public Observable<? extends BaseApiResponse> call(Throwable error) {
                    // Failed requests become parsed response items rather than errors.
                    return Observable.just(parseResponse((RetrofitError) error, new BaseApiResponseParser()));
                }
            });
    }

    public Observable<BaseApiResponse> registerDevice(List<HermesRegisterRequest.OptIn> optIns) {
        // Uses the SSO customer id when logged in, otherwise the null id, so a logged-out device
        // is registered without a customer.
        return registerDevice(getCustomerId(), optIns);
    }

    public Observable<BaseApiResponse> unregisterDevice(List<HermesRegisterRequest.OptIn> optIns) {
        // Unregistering re-sends the registration with the given opt-ins but no customer id.
        return registerDevice(EMPTY_CUSTOMER_ID, optIns);
    }

    public Observable<BaseApiResponse> notificationResult(String appCode,
                                                          String notificationId,
                                                          HermesNotificationResult.NotificationStatus status) {

        if (!mHermesFeature.isEnabled()) {
            return defaultDisabledResponse();
        }
        // The app code and the device token go with the notification id and its status.
        return mHermesRestClient.notificationReceived(appCode, FirebaseInstanceId.getInstance().getToken()
                , new HermesNotificationResult(notificationId, status))
            .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                @Override
                public Observable<? extends BaseApiResponse> call(Throwable error) {
                    return Observable.just(parseResponse((RetrofitError) error, new BaseApiResponseParser()));
                }
            });
    }

    @NonNull
    private Observable<BaseApiResponse> defaultDisabledResponse() {
        // Code 422 with "Disabled" as both title and message and an empty map of details.
        return Observable.just(
            new BaseApiResponse(
                new ErrorResponse(
                    422
                    , "Disabled"
                    , "Disabled"
                    , new HashMap<String, String>()
                )
        ));
    }

    /**
     * Never throws for a logged-out user; the null default is returned unchanged.
     */
    private String getCustomerId() {
        String customerId = EMPTY_CUSTOMER_ID;
        if (B2WApplication.getSSOManager().isLogged()) {
            customerId = B2WApplication.getSSOManager().getCustomerId();
        }
        return customerId;
    }
}
