/*
 * Wraps two REST clients, one for a customer's saved addresses and one for zip code lookups; each
 * client is built from and gated by its own feature, customer_service and zip_code_service. Read
 * operations return an Observable of AddressListResponse. A disabled feature yields a response
 * with an empty list, and both success bodies and RetrofitError bodies are parsed with
 * AddressListResponseParser, so errors arrive as emissions. Write operations (create, update, make
 * primary, delete) instead take an Observer. They hand the client a callback built by the
 * inherited createCallback, which parses the result for that Observer.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.response.AddressListResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.AddressRestClient;
import com.b2w.droidwork.network.service.restclient.ZipCodeRestClient;
import com.b2w.droidwork.parser.b2wapi.AddressListResponseParser;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

public class AddressApiService extends BaseApiService {

    private Feature mCustomerServiceFeature;
    private Feature mZipCodeServiceFeature;

    private AddressRestClient mAddressRestClient;
    private ZipCodeRestClient mZipCodeRestClient;

    /**
     * Both features must exist in the app configuration, because their endpoints and keys are read
     * here to build the secure JSON clients.
     */
    public AddressApiService(Context context) {
        super(context);

        mCustomerServiceFeature = B2WApplication.getFeatureByService("customer_service");
        mZipCodeServiceFeature = B2WApplication.getFeatureByService("zip_code_service");

        mAddressRestClient = mServiceFactory.getSecureJsonService(AddressRestClient.class, mCustomerServiceFeature.getEndpoint(), mCustomerServiceFeature.getApiKey());
        mZipCodeRestClient = mServiceFactory.getSecureJsonService(ZipCodeRestClient.class, mZipCodeServiceFeature.getEndpoint(), mZipCodeServiceFeature.getApiKey());
    }

    public Observable<AddressListResponse> getAddressList(String customerId, String token) {
        if (!mCustomerServiceFeature.isEnabled()) {
            // The disabled result holds an empty, non-null address list, so callers can treat it
            // like a lookup that found no matches.
            return Observable.just(new AddressListResponse(new ArrayList<Address>()));
        }

        return mAddressRestClient.getAddressList(customerId, token)
                .map(new Func1<Response, AddressListResponse>() {
                    @Override
                    public AddressListResponse call(Response response) {
                        return parseResponse(response, new AddressListResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends AddressListResponse>>() {
                    @Override
                    public Observable<? extends AddressListResponse> call(Throwable error) {
                        // The cast assumes a RetrofitError; its error body is parsed into the same
                        // response type as a success.
                        return Observable.just(parseResponse((RetrofitError) error, new AddressListResponseParser()));
                    }
                });
    }

    /**
     * A single address comes back in the list response type, so the caller reads it from the
     * returned list.
     */
    public Observable<AddressListResponse> getAddress(String customerId, String addressId, String token) {
        if (!mCustomerServiceFeature.isEnabled()) {
            return Observable.just(new AddressListResponse(new ArrayList<Address>()));
        }

        return mAddressRestClient.getAddress(customerId, addressId, token)
                .map(new Func1<Response, AddressListResponse>() {
                    @Override
                    public AddressListResponse call(Response response) {
                        return parseResponse(response, new AddressListResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends AddressListResponse>>() {
                    @Override
                    public Observable<? extends AddressListResponse> call(Throwable error) {
                        return Observable.just(parseResponse((RetrofitError) error, new AddressListResponseParser()));
                    }
                });
    }

    /**
     * When customer_service is disabled, nothing is sent and the Observer is never called, unlike
     * the Observable methods, which emit an empty result.
     */
    public void createAddress(Address address, String customerId, Boolean isPrimary, String sessionToken, Observer<AddressListResponse> callback) {
        if (mCustomerServiceFeature.isEnabled()) {
            mAddressRestClient.createAddress(address, customerId, isPrimary, sessionToken, createCallback(new AddressListResponseParser(), callback));
        }
    }

    /**
     * Uses the same gating and callback path as createAddress; addressId names the address to
     * update, and isPrimary is passed through.
     */
    public void updateAddress(Address address, String customerId, String addressId, Boolean isPrimary, String sessionToken, Observer<AddressListResponse> callback) {
        if (mCustomerServiceFeature.isEnabled()) {
            mAddressRestClient.updateAddress(address, customerId, addressId, isPrimary, sessionToken, createCallback(new AddressListResponseParser(), callback));
        }
    }

    /**
     * Passes the inherited EMPTY_BODY constant along with the ids and the session token.
     */
    public void makePrimary(String customerId, String addressId, String sessionToken, Observer<AddressListResponse> callback) {
        if (mCustomerServiceFeature.isEnabled()) {
            mAddressRestClient.makePrimary(customerId, addressId, sessionToken, EMPTY_BODY, createCallback(new AddressListResponseParser(), callback));
        }
    }

    /**
     * Like the other write methods, this does nothing when the feature is off, so a caller waiting
     * on the Observer gets no completion.
     */
    public void deleteAddress(String customerId, String addressId, String sessionToken, Observer<AddressListResponse> callback) {
        if (mCustomerServiceFeature.isEnabled()) {
            mAddressRestClient.deleteAddress(customerId, addressId, sessionToken, createCallback(new AddressListResponseParser(), callback));
        }
    }

    /**
     * Zip code lookups are gated by zip_code_service, separately from customer_service, so one can
     * work while the other is switched off.
     */
    public Observable<AddressListResponse> getAddressByZip(String zipCode) {
        if (!mZipCodeServiceFeature.isEnabled()) {
            return Observable.just(new AddressListResponse(new ArrayList<Address>()));
        }

        return mZipCodeRestClient.getAddressByZipCode(zipCode)
                .map(new Func1<Response, AddressListResponse>() {
                    @Override
                    public AddressListResponse call(Response response) {
                        return parseResponse(response, new AddressListResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends AddressListResponse>>() {
                    @Override
                    public Observable<? extends AddressListResponse> call(Throwable throwable) {
                        return Observable.just(parseResponse((RetrofitError) throwable, new AddressListResponseParser()));
                    }
                });
    }

    /**
     * Looks up by street, city and state, and returns the same AddressListResponse shape with the
     * same disabled and error handling as getAddressByZip.
     */
    public Observable<AddressListResponse> getZipCodeByAddress(String address, String city, String state) {
        if (!mZipCodeServiceFeature.isEnabled()) {
            return Observable.just(new AddressListResponse(new ArrayList<Address>()));
        }

        return mZipCodeRestClient.getZipCodeByAddress(address, city, state)
                .map(new Func1<Response, AddressListResponse>() {
                    @Override
                    public AddressListResponse call(Response response) {
                        return parseResponse(response, new AddressListResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends AddressListResponse>>() {
                    @Override
                    public Observable<? extends AddressListResponse> call(Throwable throwable) {
                        return Observable.just(parseResponse((RetrofitError) throwable, new AddressListResponseParser()));
                    }
                });
    }

}
