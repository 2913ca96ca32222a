/*
 * Wraps the checkout and order REST endpoints as RxJava observables that turn each HTTP result,
 * success or Retrofit failure, into a parsed response object instead of an onError signal. Each
 * public method first checks whether its feature is enabled and, if not, returns at once without a
 * network call. A create call reads the new checkout ID from the response header and keeps it in
 * the shared cart manager. The address, payment and voucher calls later read that stored ID, so a
 * create must have succeeded before they are used. Regular and buy-now checkouts are stored and
 * read through separate cart manager accessors, while doOrder takes its checkout ID from the
 * caller.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.b2wapi.checkout.CheckoutRequest;
import com.b2w.droidwork.model.b2wapi.checkout.CheckoutUpdateRequest;
import com.b2w.droidwork.model.b2wapi.checkout.payment.CheckoutPaymentRequest;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.order.OrderProperties;
import com.b2w.droidwork.model.b2wapi.order.OrderRequest;
import com.b2w.droidwork.model.b2wapi.order.OrderResponse;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.CheckoutRestClient;
import com.b2w.droidwork.network.service.restclient.OrderRestClient;
import com.b2w.droidwork.parser.b2wapi.BaseApiResponseParser;
import com.b2w.droidwork.parser.b2wapi.CheckoutParser;
import com.b2w.droidwork.parser.b2wapi.OrderResponseParser;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * Relies on members inherited from BaseApiService: mServiceFactory to build the clients,
 * mCartManager as the shared store of cart and checkout state, and parseResponse and
 * getIdFromHeader to turn responses into model objects.
 */
public class CheckoutApiService extends BaseApiService {

    /**
     * Feature configs looked up once at construction; each supplies the endpoint and API key for
     * its client and gates the public methods through isEnabled.
     */
    private Feature mCheckoutFeature;
    private Feature mOrderFeature;

    /**
     * Secure JSON Retrofit clients, one per service, built from the features above; every request
     * in this class goes through one of them.
     */
    private CheckoutRestClient mCheckoutRestClient;
    private OrderRestClient mOrderRestClient;

    public CheckoutApiService(Context context) {
        super(context);

        // Both lookups must return a feature, since their endpoint and API key are read right
        // below with no null check.
        mCheckoutFeature = B2WApplication.getFeatureByService("checkout_service");
        mOrderFeature = B2WApplication.getFeatureByService("order_service");

        // Both clients are built once here and reused for every request made by this instance.
        mCheckoutRestClient =
                mServiceFactory.getSecureJsonService(
                        CheckoutRestClient.class,
                        mCheckoutFeature.getEndpoint(),
                        mCheckoutFeature.getApiKey());

        mOrderRestClient =
                mServiceFactory.getSecureJsonService(
                        OrderRestClient.class,
                        mOrderFeature.getEndpoint(),
                        mOrderFeature.getApiKey());
    }

    /**
     * Return a checkout object as returned by the API.
     *
     * @param checkoutId Id of the checkout.
     * @return A checkout object.
     */
    public Observable<Checkout> getCheckout(String checkoutId) {
        // A disabled feature yields a freshly constructed Checkout, emitted as a normal item, with
        // no request sent.
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new Checkout());
        }

        // The raw Response is parsed by CheckoutParser and emitted as a single item.
        return mCheckoutRestClient.getCheckout(checkoutId)
                .flatMap(new Func1<Response, Observable<Checkout>>() {
                    @Override
                    public Observable<Checkout> call(Response response) {
                        return Observable.just((Checkout) parseResponse(response, new CheckoutParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Checkout>>() {
                    // Retrofit failures, HTTP error statuses included, reach this function; the
                    // throwable is cast to RetrofitError so parseResponse can build a Checkout
                    // from it, and the stream then completes normally with that result.
                    @Override
                    public Observable<? extends Checkout> call(Throwable throwable) {
                        return Observable.just
                                ((Checkout) parseResponse((RetrofitError) throwable, new CheckoutParser()));
                    }
                });
    }

    /**
     * Create a new checkout for the current cart and store its ID returned by the API.
     *
     * @return The response status for this request.
     */
    public Observable<BaseApiResponse> createCheckout() {
        // The cart is read before the feature check; a missing cart also returns an empty
        // BaseApiResponse, so no request is sent without a cart ID.
        final Cart cart = (Cart) mCartManager.getCart();
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        } else if (cart == null) {
            return Observable.just(new BaseApiResponse());
        }

        // The request carries only the cart ID of the current cart.
        return mCheckoutRestClient.createCheckout(new CheckoutRequest(cart.getId()))
                .map(new Func1<Response, BaseApiResponse>() {
                    @Override
                    public BaseApiResponse call(Response response) {
                        // 201 Created: the new checkout ID comes in the response header
                        if (response.getStatus() == 201) {
                            Checkout checkout = new Checkout();
                            checkout.setId(getIdFromHeader(response));
                            // The stored checkout holds only the ID; updateAddress, updatePayment,
                            // addVoucher and removeVoucher read it back through getCheckout. Any
                            // other success status leaves the previously stored checkout
                            // untouched.
                            mCartManager.setCheckout(checkout);
                        }
                        // The parsed response is returned whether or not a 201 arrived, so the
                        // caller learns the outcome from its contents.
                        return parseResponse(response, new BaseApiResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        // Same error-to-result conversion as in getCheckout, with
                        // BaseApiResponseParser.
                        return Observable.just
                                ((BaseApiResponse) parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Create a new checkout from the 'buy now' cart and store its ID returned by the API.
     *
     * @return The response status for this request.
     */
    public Observable<BaseApiResponse> createBuyNowCheckout(final String cartId) {
        // Unlike createCheckout, no cart null check happens here; the cart ID comes from the
        // caller.
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        return mCheckoutRestClient.createCheckout(new CheckoutRequest(cartId))
                .map(new Func1<Response, BaseApiResponse>() {
                    @Override
                    public BaseApiResponse call(Response response) {
                        // Same 201 check as createCheckout, with the ID again taken from the
                        // response header.
                        if (response.getStatus() == 201) {
                            Checkout checkout = new Checkout();
                            checkout.setId(getIdFromHeader(response));
                            // Stored through setBuyNowCheckout rather than setCheckout;
                            // updateBuyNowAddress and updatePaymentBuyNow read this one back
                            // through getBuyNowCheckout.
                            mCartManager.setBuyNowCheckout(checkout);
                        }
                        return parseResponse(response, new BaseApiResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return Observable.just
                                ((BaseApiResponse) parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Update the Buy Now checkout order with the selected address ID.
     *
     * @return The response status for this request.
     */
    public Observable<BaseApiResponse> updateBuyNowAddress(String addressId) {
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // The buy-now checkout ID is read when this method is called, not when the observable is
        // subscribed, so createBuyNowCheckout must have stored it beforehand.
        return mCheckoutRestClient.updateCheckout(mCartManager.getBuyNowCheckout().getId(),
                new CheckoutUpdateRequest(addressId))
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        // Using just inside flatMap acts like a map here, since one parsed
                        // response is emitted per HTTP response.
                        return Observable.just((BaseApiResponse) parseResponse(response, new BaseApiResponseParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return Observable.just
                                ((BaseApiResponse) parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Update current checkout order with the selected address ID.
     *
     * @return The response status for this request.
     */
    public Observable<BaseApiResponse> updateAddress(String addressId) {
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // Reads the regular checkout ID at call time, so a prior createCheckout must have stored
        // it.
        return mCheckoutRestClient.updateCheckout(mCartManager.getCheckout().getId(),
                new CheckoutUpdateRequest(addressId))
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        return Observable.just((BaseApiResponse) parseResponse(response, new BaseApiResponseParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return Observable.just
                                ((BaseApiResponse) parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Update the Buy now current checkout order with selected credit card and number of installments.
     *
     * @param creditCard Selected credit card.
     * @param installmentOption Selected installment option.
     * @return The response status for this request.
     */
    public Observable<BaseApiResponse> updatePaymentBuyNow(CreditCard creditCard, InstallmentOption installmentOption) {
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // One payment entry built from the chosen option's total amount and installment quantity;
        // this buy-now variant sends no security code, unlike updatePayment.
        List<CheckoutPaymentRequest> paymentsArray = new ArrayList<>();
        paymentsArray.add(new CheckoutPaymentRequest(creditCard, installmentOption.getTotalAmount(),
                installmentOption.getQuantity(),
                Boolean.TRUE));

        // The one-element list is the whole payments payload for the stored buy-now checkout.
        return mCheckoutRestClient.updatePayment(mCartManager.getBuyNowCheckout().getId(),
                paymentsArray)
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response updatePaymentResponse) {
                        // Success and failure both end up as a BaseApiResponse, so subscribers
                        // inspect its contents instead of handling onError.
                        return Observable.just((BaseApiResponse)
                                parseResponse(updatePaymentResponse, new BaseApiResponseParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return Observable.just((BaseApiResponse)
                                parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Update current checkout order with selected credit card and number of installments.
     *
     * @param creditCard Selected credit card.
     * @param installmentOption Selected installment option.
     * @param cvv Credit Card's security code.
     * @return The response status for this request.
     */
    public Observable<BaseApiResponse> updatePayment(CreditCard creditCard, InstallmentOption installmentOption, String cvv) {
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        List<CheckoutPaymentRequest> paymentsArray = new ArrayList<CheckoutPaymentRequest>();
        // Same single-entry payload as updatePaymentBuyNow, plus the security code.
        paymentsArray.add(new CheckoutPaymentRequest(creditCard, installmentOption.getTotalAmount(),
                installmentOption.getQuantity(),
                Boolean.TRUE, cvv));

        // Needs a checkout ID stored by a prior createCheckout call, read here at call time.
        return mCheckoutRestClient.updatePayment(mCartManager.getCheckout().getId(),
                paymentsArray)
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response updatePaymentResponse) {
                        return Observable.just((BaseApiResponse)
                                parseResponse(updatePaymentResponse, new BaseApiResponseParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return Observable.just((BaseApiResponse)
                                parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Create a new checkout order, provides its address and payment in order to finish the
     * checkout payment flow.
     *
     * @param addressId Id of the selected address that the freight will be sent to.
     * @param creditCard Payment method for the transaction.
     * @param freightAmount Amount of freight added to the total.
     * @param installmentCount Number of installments.
     * @param securityCode Credit Card's security code.
     * @return The response status for this request.
     */
    public Observable<BaseApiResponse> createCheckout(final String addressId, final CreditCard creditCard,
                                               final Money freightAmount, final Integer installmentCount,
                                               final String securityCode) {
        // Chains three requests, each only after the previous one succeeded: create the checkout,
        // set address and freight, then set payment. The observable emits one BaseApiResponse,
        // taken from the first step that fails or else from the payment step.
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        if (mCartManager.getCart() == null) {
            return Observable.just(new BaseApiResponse());
        }

        // A one-element array lets the anonymous map and flatMap functions share the create
        // response: captured locals must be final, but the array slot can still be written. map
        // writes it before flatMap reads it for the same emission.
        final Response[] createResponse = new Response[1];
        // The cart is fetched again here, after the null check above.
        return mCheckoutRestClient.createCheckout(new CheckoutRequest(mCartManager.getCart().getId()))
                .map(new Func1<Response, Checkout>() {
                    @Override
                    public Checkout call(Response response) {
                        // On a status other than 201 this checkout keeps no ID and the stored
                        // checkout is not replaced; the next step then emits the parsed create response.
                        createResponse[0] = response;
                        Checkout checkout = new Checkout();
                        if (response.getStatus() == 201) {
                            checkout.setId(getIdFromHeader(response));
                            mCartManager.setCheckout(checkout);
                        }
                        return checkout;
                    }
                })
                .flatMap(new Func1<Checkout, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(final Checkout checkout) {
                        // Example: create answers 200 instead of 201, so the checkout has no ID;
                        // this branch emits the parsed create response and neither update request
                        // is sent.
                        if (createResponse[0].getStatus() != 201) {
                            return Observable.just((BaseApiResponse)
                                    parseResponse(createResponse[0], new BaseApiResponseParser()));
                        }
                        // The payment amount is the cart total with the freight amount added
                        // through Money.add, and the cart is read again at this point, when the
                        // create response arrives. The list is built before the address update but
                        // only sent if that update succeeds.
                        final List<CheckoutPaymentRequest> paymentsArray = new ArrayList<>();
                        paymentsArray.add(new CheckoutPaymentRequest(creditCard,
                                mCartManager.getCart().getTotal().add(freightAmount), installmentCount,
                                Boolean.TRUE, securityCode));

                        // Address and freight go in one update, so both are set on the checkout
                        // before the payment request.
                        return mCheckoutRestClient.updateCheckout(checkout.getId(),
                                                new CheckoutUpdateRequest(addressId, freightAmount))
                                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                                    @Override
                                    public Observable<BaseApiResponse> call(Response updateAddressResponse) {
                                        BaseApiResponse baseApiResponse =
                                                (BaseApiResponse) parseResponse(updateAddressResponse, new BaseApiResponseParser());
                                        // Only send the payment once the address update succeeded
                                        if (!baseApiResponse.hasErrors()) {
                                            // The payment is sent to the same checkout ID the
                                            // address update used, and its parsed response becomes
                                            // the final result of the chain.
                                            return mCheckoutRestClient.updatePayment(checkout.getId(), paymentsArray)
                                                    .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                                                        @Override
                                                        public Observable<BaseApiResponse> call(Response updatePaymentResponse) {
                                                            return Observable.just((BaseApiResponse)
                                                                    parseResponse(updatePaymentResponse, new BaseApiResponseParser()));
                                                        }
                                                    });
                                        } else {
                                            // The address-update response carries errors, so it
                                            // becomes the final result and the payment request is
                                            // skipped.
                                            return Observable.just(baseApiResponse);
                                        }
                                    }
                                });
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    // Catches a failure from any of the three requests, so a failed update is
                    // reported the same way as a failed create.
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return Observable.just((BaseApiResponse)
                                parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Add a voucher to the current checkout.
     *
     * @param voucherNumber Voucher number.
     * @return The response status for this request.
     */
    public Observable<BaseApiResponse> addVoucher(String voucherNumber) {
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // Uses the regular checkout ID read at call time; there is no buy-now variant of the
        // voucher calls here.
        return mCheckoutRestClient.addVoucher(mCartManager.getCheckout().getId(), voucherNumber, "")
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        return Observable.just((BaseApiResponse) parseResponse(response, new BaseApiResponseParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return Observable.just
                                ((BaseApiResponse) parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Remove a voucher from the current checkout.
     *
     * @param voucherNumber Voucher number.
     * @return The response status for this request.
     */
    public Observable<BaseApiResponse> removeVoucher(String voucherNumber) {
        if (!mCheckoutFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // Mirrors addVoucher, using the same stored checkout ID.
        return mCheckoutRestClient.removeVoucher(mCartManager.getCheckout().getId(), voucherNumber)
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        return Observable.just((BaseApiResponse) parseResponse(response, new BaseApiResponseParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return Observable.just
                                ((BaseApiResponse) parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Create a new order from an existing checkout.
     *
     * @param checkoutId Id of created checkout.
     * @param userToken the user authentication token.
     * @param orderProperties Properties of the order.
     * @return The response status for this request.
     */
    public Observable<OrderResponse> doOrder(String checkoutId, String userToken,
                                                    OrderProperties orderProperties) {
        // Unlike the checkout methods, a disabled order feature emits no item at all: subscribers
        // get only onCompleted, so code waiting for an OrderResponse in onNext never runs.
        if (!mOrderFeature.isEnabled()) {
            return Observable.empty();
        }

        // The checkout ID comes from the caller rather than the cart manager, so either a regular
        // or a buy-now checkout ID can be passed.
        return mOrderRestClient.doOrder(new OrderRequest(checkoutId, userToken, orderProperties))
                .flatMap(new Func1<Response, Observable<OrderResponse>>() {
                    @Override
                    public Observable<OrderResponse> call(Response response) {
                        // OrderResponseParser is used both here and on the error path, so failures
                        // also arrive as an OrderResponse.
                        return Observable.just((OrderResponse) parseResponse(response, new OrderResponseParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends OrderResponse>>() {
                    @Override
                    public Observable<? extends OrderResponse> call(Throwable throwable) {
                        return Observable.just
                                ((OrderResponse) parseResponse((RetrofitError) throwable, new OrderResponseParser()));
                    }
                });
    }

}
