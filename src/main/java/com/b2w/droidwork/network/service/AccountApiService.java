/*
 * Wraps the account REST client for login, password update and password retrieval, each returning
 * an Observable of BaseApiResponse. The constructor reads the account_service feature, which
 * supplies the endpoint and API key for the secure JSON client and a switch that every call
 * checks. When the feature is disabled, a call emits an empty BaseApiResponse without touching the
 * network. Otherwise the success body and the error body both go through the inherited
 * parseResponse with a BaseApiResponseParser, so failures arrive as a normal emission instead of
 * onError.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.account.UpdatePassword;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.AccountRestClient;
import com.b2w.droidwork.parser.b2wapi.BaseApiResponseParser;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class AccountApiService extends BaseApiService {

    private Feature mAccountServiceFeature;
    private AccountRestClient mAccountRestClient;

    /**
     * The application's feature list must contain account_service, because its endpoint and key
     * are read here right away.
     */
    public AccountApiService(Context context) {
        super(context);
        mAccountServiceFeature = B2WApplication.getFeatureByService("account_service");

        mAccountRestClient = mServiceFactory.getSecureJsonService(AccountRestClient.class, mAccountServiceFeature.getEndpoint(), mAccountServiceFeature.getApiKey());
    }

    public Observable<BaseApiResponse> login(String originAction, String username, String password) {
        // The password is sent in a body map rather than as a separate parameter; the map is built
        // before the feature check.
        Map<String, String> passwordKeyValue = new HashMap<String, String>();
        passwordKeyValue.put("password", password);

        if (!mAccountServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // The origin is sent as a formatted string, so an originAction of "cart" becomes "Origin:
        // cart".
        return
                mAccountRestClient.login(String.format("Origin: %s", originAction), passwordKeyValue, username)
                        .map(new Func1<Response, BaseApiResponse>() {
                            @Override
                            public BaseApiResponse call(Response response) {
                                return parseResponse(response, new BaseApiResponseParser());
                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                            // This assumes every failure is a RetrofitError so its error response
                            // can be parsed like a success; the parsed object is emitted and the
                            // stream completes normally.
                            @Override
                            public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                                return Observable.just(parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                            }
                        });

    }

    /**
     * Follows the same disabled, parse and error-recovery path as login, and passes the
     * UpdatePassword object, username and token through unchanged.
     */
    public Observable<BaseApiResponse> updatePassword(UpdatePassword updatePassword, String username, String token) {
        if (!mAccountServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        return
                mAccountRestClient.updatePassword(updatePassword, username, token)
                        .map(new Func1<Response, BaseApiResponse>() {
                            @Override
                            public BaseApiResponse call(Response response) {
                                return parseResponse(response, new BaseApiResponseParser());
                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                            @Override
                            public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                                return Observable.just(parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                            }
                        });

    }

    public Observable<BaseApiResponse> retrievePassword(String username) {
        if (!mAccountServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // The literal string "{}", an empty JSON object, is passed as the second argument
        // alongside the username.
        return
                mAccountRestClient.retrievePassword(username, "{}")
                        .map(new Func1<Response, BaseApiResponse>() {
                            @Override
                            public BaseApiResponse call(Response response) {
                                return parseResponse(response, new BaseApiResponseParser());
                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                            @Override
                            public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                                return Observable.just(parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                            }
                        });
    }

}
