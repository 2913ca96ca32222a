/*
 * Wraps three remote services (payment, customer and payment info) as RxJava Observables for
 * validating cards, reading and removing a customer's saved cards, adding a card with an address,
 * and looking up card payment info. The constructor reads one Feature per service and builds one
 * REST client per Feature. Every public method first checks its Feature's enabled flag and, when
 * it is off, sends no request. On success each raw Response is turned into a model by a parser
 * through the inherited parseResponse. Errors go through onErrorResumeNext and are parsed into the
 * same model type, so HTTP failures arrive as an emitted item rather than through onError.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.creditcard.AssociateAddressRequest;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.customer.OneClickInfo;
import com.b2w.droidwork.model.b2wapi.paymentinfo.CreditCardPaymentInfo;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ValidateCreditCardResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.CustomerRestClient;
import com.b2w.droidwork.network.service.restclient.PaymentInfoRestClient;
import com.b2w.droidwork.network.service.restclient.PaymentRestClient;
import com.b2w.droidwork.parser.b2wapi.BaseApiResponseParser;
import com.b2w.droidwork.parser.b2wapi.CreditCardPaymentInfoParser;
import com.b2w.droidwork.parser.b2wapi.GetCreditCardParser;
import com.b2w.droidwork.parser.b2wapi.GetOneClickInfoParser;
import com.b2w.droidwork.parser.b2wapi.ValidateCreditCardResponseParser;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class CreditCardApiService extends BaseApiService {

	/**
	 * Each Feature is read once, at construction, for its endpoint and API key; only isEnabled is
	 * checked again on every call.
	 */
	private Feature mPaymentServiceFeature, mCustomerServiceFeature, mPaymentInfoServiceFeature;

	private PaymentRestClient mPaymentRestClient;

	private CustomerRestClient mCustomerRestClient;

	private PaymentInfoRestClient mPaymentInfoRestClient;

	/**
	 * The Features must be fetched before the clients are built, because each client takes its
	 * endpoint and API key from the matching Feature.
	 */
	public CreditCardApiService(Context context) {
		super(context);
		mPaymentServiceFeature = B2WApplication.getFeatureByService("payment_service");
		mCustomerServiceFeature = B2WApplication.getFeatureByService("customer_service");
        mPaymentInfoServiceFeature = B2WApplication.getFeatureByService("payment_info_service");
		mPaymentRestClient = mServiceFactory.getSecureJsonService(PaymentRestClient.class,
				mPaymentServiceFeature.getEndpoint(), mPaymentServiceFeature.getApiKey());
		mCustomerRestClient = mServiceFactory.getSecureJsonService(CustomerRestClient.class,
				mCustomerServiceFeature.getEndpoint(), mCustomerServiceFeature.getApiKey());
        mPaymentInfoRestClient = mServiceFactory.getSecureJsonService(PaymentInfoRestClient.class,
                mPaymentInfoServiceFeature.getEndpoint(), mPaymentInfoServiceFeature.getApiKey());
    }
	
	/* Payment Service */

	
	/**
	 * Validate credit card number
	 * 
	 * @param cardNumber
	 * @return Observable of ValidateCreditCardResponse
	 */
	public Observable<ValidateCreditCardResponse> validateCreditCard(String cardNumber) {
		// Returns an empty Observable, so subscribers get onCompleted with no item; the
		// customer-service methods below instead emit a fresh empty model.
		if (!mPaymentServiceFeature.isEnabled()) {
			return Observable.empty();	// disabled feature, don't send request
		}

		// Blocking (first) step: the number is sent as-is to the payment service, and the Response
		// body is parsed into a ValidateCreditCardResponse.
		return mPaymentRestClient.validateCreditCard(cardNumber)
				.map(new Func1<Response, ValidateCreditCardResponse>() {
					@Override
					public ValidateCreditCardResponse call(Response response) {
						return parseResponse(response, new ValidateCreditCardResponseParser());
					}
				})
				.onErrorResumeNext(new Func1<Throwable, Observable<? extends ValidateCreditCardResponse>>() {
					@Override
					public Observable<? extends ValidateCreditCardResponse> call(Throwable throwable) {
						// The error path parses the HTTP response carried by the Retrofit error
						// with the same parser, so a rejected card number is emitted as a
						// ValidateCreditCardResponse instead of ending the stream with an error.
						return Observable.just(parseResponse(((RetrofitError) throwable).getResponse(), new ValidateCreditCardResponseParser()));
					}
				});
	}
	
	
	/**
	 * Validate credit card BIN number
	 * 
	 * @param cardBin
	 * @return Observable of ValidateCreditCardResponse
	 */
	public Observable<ValidateCreditCardResponse> validateCardBin(String cardBin) {
		if (!mPaymentServiceFeature.isEnabled()) {
			return Observable.empty();	// disabled feature, don't send request
		}

		// flatMap into Observable.just has the same effect here as the map used in
		// validateCreditCard.
		return mPaymentRestClient.validateBin(cardBin)
				.flatMap(new Func1<Response, Observable<ValidateCreditCardResponse>>() {
					@Override
					public Observable<ValidateCreditCardResponse> call(Response response) {
						return Observable.just(parseResponse(response, new ValidateCreditCardResponseParser()));
					}
				})
				.onErrorResumeNext(new Func1<Throwable, Observable<? extends ValidateCreditCardResponse>>() {
					@Override
					public Observable<? extends ValidateCreditCardResponse> call(Throwable throwable) {
						return Observable.just(parseResponse(((RetrofitError) throwable).getResponse(), new ValidateCreditCardResponseParser()));
					}
				});
	}

	
	/* Customer Service */
	
	
	/**
	 * Info about one click payment
	 * @param customerId
	 * @param token
	 * @return Observable of OneClickInfo
	 */
	public Observable<OneClickInfo> getOneClickInfo(String customerId, String token) {
		if (!mCustomerServiceFeature.isEnabled()) {
			// Emits a new OneClickInfo with no data instead of completing empty, so callers always
			// receive one item.
			return Observable.just(new OneClickInfo());	// disabled feature, don't send request and return empty OneClickInfo
		}

		return mCustomerRestClient.getOneClickInfo(customerId, token)
                .map(new Func1<Response, OneClickInfo>() {
                    @Override
                    public OneClickInfo call(Response response) {
                        return parseResponse(response, new GetOneClickInfoParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends OneClickInfo>>() {
                    @Override
                    public Observable<? extends OneClickInfo> call(Throwable throwable) {
                        // Unlike the validate methods, this uses the parseResponse overload that
                        // takes the RetrofitError itself rather than its Response.
                        return Observable.just(parseResponse((RetrofitError) throwable, new GetOneClickInfoParser()));
                    }
                });
	}

	
	/**
	 * Get credit card info for one click payment
	 * @param customerId
	 * @param creditCardId
	 * @param token
	 * @return Observable of CreditCard
	 */
	public Observable<CreditCard> getCreditCardInfo(String customerId, String creditCardId, String token) {
		if (!mCustomerServiceFeature.isEnabled()) {
			return Observable.just(new CreditCard());	// disabled feature, don't send request and return a empty CreditCard
		}

		return mCustomerRestClient.getCreditCard(customerId, creditCardId, token)
                .map(new Func1<Response, CreditCard>() {
                    @Override
                    public CreditCard call(Response response) {
                        return parseResponse(response, new GetCreditCardParser());
                    }
                })
                .flatMap(new Func1<CreditCard, Observable<CreditCard>>() {
                    @Override
                    public Observable<CreditCard> call(final CreditCard creditCard) {
                        // The BIN sent to the payment service comes from the card just returned by
                        // the customer service.
                        return mPaymentRestClient.validateBin(creditCard.getCardBin())
                                .flatMap(new Func1<Response, Observable<CreditCard>>() {
                                    @Override
                                    public Observable<CreditCard> call(Response response) {
                                        ValidateCreditCardResponse validateCreditCardResponse = parseResponse(response, new ValidateCreditCardResponseParser());
                                        // The brand is copied only when BIN validation reports no
                                        // errors; otherwise the card is emitted with whatever
                                        // brand the first parser set.
                                        if(!validateCreditCardResponse.hasErrors()) {
                                            creditCard.setBrand(validateCreditCardResponse.getCardBrand());
                                        }
                                        return Observable.just(creditCard);
                                    }
                                });
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends CreditCard>>() {
                    @Override
                    public Observable<? extends CreditCard> call(Throwable throwable) {
                        return Observable.just(parseResponse((RetrofitError) throwable, new GetCreditCardParser()));
                    }
                });
	}

	
	/**
	 * Remove credit card info for one click payment
	 * @param customerId
	 * @param creditCardId
	 * @param token
	 * @return base api response with ok or error code
	 */
	public Observable<BaseApiResponse> removeCreditCard(String customerId, String creditCardId, String token) {
		if (!mCustomerServiceFeature.isEnabled()) {
			return Observable.just(new BaseApiResponse());	// disabled feature, don't send request and return an empty BaseApiResponse
		}

		// The deletion result is emitted as a BaseApiResponse; an HTTP error is parsed into the
		// same type by the handler below.
		return mCustomerRestClient.removeCreditCard(customerId, creditCardId, token)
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

	
	/**
	 * Add a new credit card and associate it with an address
	 * @param creditCard
	 * @param customerId
	 * @param addressId
	 * @param token
	 * @return Observable of base api response
	 */
	public Observable<BaseApiResponse> createCreditCardWithOneClick(final CreditCard creditCard, final String customerId, final String addressId, final String token) {
		if (!mCustomerServiceFeature.isEnabled()) {
			return Observable.just(new BaseApiResponse());	// disabled feature, don't send request and return a empty BaseApiResponse
		}

		// First of two dependent requests: the card is created, then linked to the address.
		return mCustomerRestClient.createCreditCard(creditCard, customerId, token)
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        // Only the id is used from the creation response; it names the new card in
                        // the association call.
                        final BaseApiResponse baseApiResponse = parseResponse(response, new BaseApiResponseParser());
                        // The emitted item is the association response alone, so a successful
                        // creation followed by a failed association surfaces only the association
                        // error.
                        return mCustomerRestClient.associateAddress(new AssociateAddressRequest(addressId, creditCard), customerId, baseApiResponse.getId(), token)
                                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                                    @Override
                                    public Observable<BaseApiResponse> call(Response response) {
                                        return Observable.just(parseResponse(response, new BaseApiResponseParser()));
                                    }
                                });
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        // Errors from either request end here and are parsed into one
                        // BaseApiResponse, so callers cannot tell which of the two steps failed.
                        return Observable.just(parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
	}


    public Observable<CreditCardPaymentInfo> getCreditCardPaymentInfo(String checkoutId, String cardBin){
        // Enabled state comes from the payment info service feature, matching the payment info
        // client the request goes through.
        if (!mPaymentInfoServiceFeature.isEnabled()) {
            return Observable.just(new CreditCardPaymentInfo()); // disabled feature, don't send request and return a empty CreditCardPaymentInfo
        }

        // Both the checkout id and the card BIN are passed to the payment info client, and the
        // Response is parsed into a CreditCardPaymentInfo.
        return mPaymentInfoRestClient.getCreditCardPaymentInfo(checkoutId, cardBin)
                .flatMap(new Func1<Response, Observable<CreditCardPaymentInfo>>() {
                    @Override
                    public Observable<CreditCardPaymentInfo> call(Response response) {
                        return Observable.just(parseResponse(response, new CreditCardPaymentInfoParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends CreditCardPaymentInfo>>() {
                    @Override
                    public Observable<? extends CreditCardPaymentInfo> call(Throwable throwable) {
                        return Observable.just(parseResponse((RetrofitError) throwable, new CreditCardPaymentInfoParser()));
                    }
                });
    }
	
}
