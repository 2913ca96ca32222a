/*
 * Reads, registers and updates customers through the customer service, exposed as RxJava
 * Observables. One Feature supplies the client's endpoint and API key at construction and gates
 * every call through its enabled flag. Responses and Retrofit errors are both parsed into the
 * return model, so HTTP failures are emitted as items rather than signalled through onError.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.CreateCustomerResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.CustomerRestClient;
import com.b2w.droidwork.parser.b2wapi.BaseApiResponseParser;
import com.b2w.droidwork.parser.b2wapi.CreateCustomerResponseParser;
import com.b2w.droidwork.parser.b2wapi.GetCustomerParser;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class CustomerApiService extends BaseApiService {

	/**
	 * Read once in the constructor; only isEnabled is re-checked on each call.
	 */
	private Feature mCustomerServiceFeature;
	private CustomerRestClient mCustomerRestClient;

	public CustomerApiService(Context context) {
		super(context);
		mCustomerServiceFeature = B2WApplication.getFeatureByService("customer_service");
		mCustomerRestClient = mServiceFactory.getSecureJsonService(CustomerRestClient.class,
				mCustomerServiceFeature.getEndpoint(), mCustomerServiceFeature.getApiKey());
	}


	/**
	 * Retrieves the user information.
     * @param actionOrigin
	 * @param customerId
	 * @param token
	 */
	public Observable<Customer> getCustomer(String actionOrigin, String customerId, String token) {
		// Completes with no item when disabled, as createCustomer does; updateCustomer instead
		// emits an empty BaseApiResponse.
		if (!mCustomerServiceFeature.isEnabled()) {
			return Observable.empty();
		}

		// The origin is wrapped as "Origin: <value>", so an actionOrigin of "cart" is sent as
		// "Origin: cart".
		return mCustomerRestClient.getCustomer(String.format("Origin: %s", actionOrigin), customerId, token)
                .map(new Func1<Response, Customer>() {
                    @Override
                    public Customer call(Response response) {
                        return parseResponse(response, new GetCustomerParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Customer>>() {
                    @Override
                    public Observable<? extends Customer> call(Throwable throwable) {
                        // Passes the RetrofitError itself to parseResponse, so an HTTP error is
                        // emitted as a Customer built from the error.
                        return Observable.just(parseResponse((RetrofitError) throwable, new GetCustomerParser()));
                    }
                });
	}

	/**
	 * Register a new customer.
     * @param customer
     * @param persist
	 */
    public Observable<CreateCustomerResponse> createCustomer(Customer customer, Boolean persist) {
		if (!mCustomerServiceFeature.isEnabled()) {
			return Observable.empty();	// disabled feature, don't send request
		}
        // The persist flag goes to the client unchanged; an HTTP error is parsed into a
        // CreateCustomerResponse by the handler below.
        return mCustomerRestClient.createCustomer(customer, persist)
                .map(new Func1<Response, CreateCustomerResponse>() {
                    @Override
                    public CreateCustomerResponse call(Response response) {
                        return parseResponse(response, new CreateCustomerResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends CreateCustomerResponse>>() {
                    @Override
                    public Observable<? extends CreateCustomerResponse> call(Throwable throwable) {
                        return Observable.just(parseResponse((RetrofitError) throwable, new CreateCustomerResponseParser()));
                    }
                });
	}

	/**
	 * Update user information
	 * @param customer
	 * @param token
     * @param persist
	 */
	public Observable<BaseApiResponse> updateCustomer(final Customer customer, final String token, Boolean persist) {
		if (!mCustomerServiceFeature.isEnabled()) {
			return Observable.just(new BaseApiResponse());	// disabled feature, don't send request and return an empty BaseApiResponse
		}

        // The customer id comes from the Customer object, so customer must be non-null even though
        // no other id is passed in.
        return mCustomerRestClient.updateCustomer(customer, customer.getId(), token, persist)
                .map(new Func1<Response, BaseApiResponse>() {
                    @Override
                    public BaseApiResponse call(Response response) {
                        return parseResponse(response, new BaseApiResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        // Any failure is emitted as a BaseApiResponse parsed from the Retrofit
                        // error, keeping the return type identical for success and error.
                        return Observable.just(parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
	}


}
