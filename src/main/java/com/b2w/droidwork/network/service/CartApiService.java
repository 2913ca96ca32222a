/*
 * Wraps each cart REST call in an RxJava Observable and gates it on the cart_service feature: when
 * the feature is off, a method emits an empty Cart or BaseApiResponse without touching the
 * network. Responses become models through the inherited parseResponse with a CartParser or
 * BaseApiResponseParser. Every method except createCart also routes errors through parseResponse,
 * so subscribers receive a response object instead of onError. getCart recovers from client errors
 * by clearing the stored cart and chaining into createCart. updateCart, addCoupon and removeCoupon
 * read the cart id from the inherited cart manager, so a cart must be stored there first.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.CartRestClient;
import com.b2w.droidwork.parser.b2wapi.BaseApiResponseParser;
import com.b2w.droidwork.parser.b2wapi.CartParser;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

import static rx.Observable.just;

public class CartApiService extends BaseApiService {

    /**
     * Upper bound of the client-error range checked in getCart: statuses 400 through 499 inclusive
     * count as client errors, so a 404 leads to a new cart while a 500 does not.
     */
    private static final int STATUS_CODE_MAX_RANGE = 499;

    /**
     * Looked up once in the constructor. Its isEnabled flag is checked again on every call, and
     * its endpoint and API key configure the REST client.
     */
    private Feature mCartServiceFeature;
    private CartRestClient mCartRestClient;

    /**
     * Reads the endpoint and key from the feature immediately, so a cart_service feature entry has
     * to be available when the service is constructed.
     */
    public CartApiService(Context context) {
        super(context);

        mCartServiceFeature = B2WApplication.getFeatureByService("cart_service");

        String endpoint = mCartServiceFeature.getEndpoint();
        String apiKey = mCartServiceFeature.getApiKey();

        // The client is built once here and reused by every request method.
        mCartRestClient = mServiceFactory.getSecureJsonService(CartRestClient.class, endpoint, apiKey);
    }

    /**
     * Emits one Cart: an empty one when the feature is off, a Cart carrying only the id from the
     * response header on 201, or the CartParser result for any other status. No error handler is
     * attached, so failures reach the subscriber as onError. getCart's recovery path inherits that
     * behaviour.
     */
    public Observable<Cart> createCart() {

        if (!mCartServiceFeature.isEnabled()) {
            Cart emptyCart = new Cart();
            return just(emptyCart);
        }

        // A new CartRequest is sent with no fields set by this method.
        return mCartRestClient.createCart( new CartRequest() )
                .flatMap(new Func1<Response, Observable<Cart>>() {
                    @Override
                    public Observable<Cart> call(Response response) {
                        Observable<Cart> cartObservable;
                        // 201 Created: the new cart id comes in the response header
                        if(response.getStatus() == 201) {

                            Cart cart = new Cart();
                            // Only the id is set on this branch; no response body is parsed.
                            cart.setId(getIdFromHeader(response));

                            cartObservable = just(cart);
                        }
                        else {
                            // Any non-201 status that still arrives through onNext is parsed from
                            // the body with CartParser.
                            Cart cart = parseResponse(response, new CartParser());
                            cartObservable = just(cart);
                        }

                        return cartObservable;
                    }
                });
    }

    /**
     * Same request as updateCart but sent to the caller-supplied cartId rather than the stored
     * cart's id, so it can target a cart other than the one held by the cart manager.
     */
    public Observable<BaseApiResponse> updateBuyNowCart(CartRequest pCartRequest, String cartId) {

        if (!mCartServiceFeature.isEnabled()) {
            return just(new BaseApiResponse());
        }

        return mCartRestClient.updateCart(pCartRequest, cartId)
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        BaseApiResponse baseApiResponse = parseResponse(response, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        // The throwable is cast to RetrofitError so that its response can be
                        // parsed into a BaseApiResponse, which the subscriber then gets instead of
                        // onError.
                        BaseApiResponse baseApiResponse = parseResponse((RetrofitError) throwable, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                });
    }

    /**
     * Targets the cart id held by the inherited cart manager at the moment this method is called,
     * not when the Observable is subscribed.
     */
    public Observable<BaseApiResponse> updateCart(CartRequest pCartRequest) {

        if (!mCartServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        return mCartRestClient.updateCart(pCartRequest, mCartManager.getCart().getId())
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        BaseApiResponse baseApiResponse = parseResponse(response, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        BaseApiResponse baseApiResponse = parseResponse((RetrofitError) throwable, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                });

    }

    /**
     * Emits the parsed Cart for pCartId on success. On failure the error is parsed to read its
     * HTTP status. A status from 400 to 499 discards the stored cart and replaces it with a new
     * one from createCart. Any other status yields the cart currently held by the application's
     * cart manager.
     */
    public Observable<Cart> getCart(String pCartId) {

        if (!mCartServiceFeature.isEnabled()) {
            Cart emptyCart = new Cart();
            return Observable.just(emptyCart);
        }

        return mCartRestClient.getCart(pCartId)
                .flatMap(new Func1<Response, Observable<Cart>>() {

                    @Override
                    public Observable<Cart> call(Response response) {
                        Cart cart = parseResponse(response, new CartParser());
                        return just(cart);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Cart>>() {
                    @Override
                    public Observable<? extends Cart> call(Throwable throwable) {
                        BaseApiResponse baseApiResponse = parseResponse((RetrofitError) throwable, new BaseApiResponseParser());
                        // Example: a 404 gives httpErrorStatus 404, which falls in 400..499 and
                        // triggers recreation.
                        int httpErrorStatus = baseApiResponse.getErrorResponse().getHttpStatusCode();

                        Observable<Cart> cartObservable;
                        // client errors: drop the stored cart and start a new one
                        if (httpErrorStatus >= 400 && httpErrorStatus <= STATUS_CODE_MAX_RANGE) {
                            // The stored cart is removed before createCart's Observable is
                            // returned, and that Observable is then subscribed as the continuation
                            // of this stream.
                            mCartManager.removeCart();
                            cartObservable = createCart();
                        } else {
                            // Reads the cart from B2WApplication's cart manager rather than the
                            // inherited field. For a 503 the subscriber receives whatever cart is
                            // stored there.
                            cartObservable = just(B2WApplication.getCartManager().getCart());
                        }

                        return cartObservable;
                    }
                });
    }

    /**
     * Posts pCartLine to cartId and emits the parsed response, or the parsed error.
     */
    public Observable<BaseApiResponse> addLine(CartLine pCartLine, String cartId) {

        if (!mCartServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        CartLine addCartLine = new CartLine();
        // CartLineRequest is an inner class of CartLine, so a throwaway CartLine is created only
        // to serve as its enclosing instance. The line data comes from pCartLine.
        CartLine.CartLineRequest addCartLineRequest = addCartLine.new CartLineRequest(pCartLine);

        return mCartRestClient.addLine(addCartLineRequest, cartId)
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        BaseApiResponse baseApiResponse = parseResponse(response, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        BaseApiResponse baseApiResponse = parseResponse((RetrofitError) throwable, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                });
    }

    /**
     * Addresses the line by the id carried in cartLine itself, so cartLine must hold the id of an
     * existing line in cartId.
     */
    public Observable<BaseApiResponse> updateLine(CartLine cartLine, String cartId) {
        if (!mCartServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        CartLine addCartLine = new CartLine();
        CartLine.CartLineRequest addCartLineRequest = addCartLine.new CartLineRequest(cartLine);

        return mCartRestClient.updateLine(addCartLineRequest, cartId, cartLine.getId())
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {

                        BaseApiResponse baseApiResponse = parseResponse(response, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {

                        BaseApiResponse baseApiResponse = parseResponse((RetrofitError) throwable, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                });
    }

    /**
     * Deletes lineId from cartId. Both ids are passed straight through.
     */
    public Observable<BaseApiResponse> removeLine(String cartId, String lineId) {
        if (!mCartServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        return mCartRestClient.removeLine(cartId, lineId)
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {

                        BaseApiResponse baseApiResponse = parseResponse(response, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        BaseApiResponse baseApiResponse = parseResponse((RetrofitError) throwable, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                });
    }

    /**
     * Applies couponId to the stored cart, whose id is read when this method runs. The third
     * argument is always an empty string.
     */
    public Observable<BaseApiResponse> addCoupon(String couponId) {
        if (!mCartServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        return mCartRestClient.addCoupon(mCartManager.getCart().getId(), couponId, "")
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        return just(parseResponse(response, new BaseApiResponseParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return just(parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    /**
     * Removes the coupon from the stored cart without naming it, so only the cart id is sent.
     */
    public Observable<BaseApiResponse> removeCoupon() {
        if (!mCartServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        return mCartRestClient.removeCoupon(mCartManager.getCart().getId())
                .flatMap(new Func1<Response, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Response response) {
                        return just(parseResponse(response, new BaseApiResponseParser()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        return just(parseResponse((RetrofitError) throwable, new BaseApiResponseParser()));
                    }
                });
    }

    public Observable<BaseApiResponse> addService(CartLine cartLine, String cartId, ServiceOption service) {
        if (!mCartServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // Uses map instead of flatMap, which gives the same result here because each response is
        // converted into exactly one BaseApiResponse.
        return mCartRestClient.addService(service, cartId, cartLine.getId())
                .map(new Func1<Response, BaseApiResponse>() {
                    @Override
                    public BaseApiResponse call(Response response) {
                        return parseResponse(response, new BaseApiResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        BaseApiResponse baseApiResponse = parseResponse((RetrofitError) throwable, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                });
    }

    public Observable<BaseApiResponse> removeService(CartLine cartLine, String cartId, ServiceOption service) {
        if (!mCartServiceFeature.isEnabled()) {
            return Observable.just(new BaseApiResponse());
        }

        // Sends the service id from the ServiceOption and the SKU from the cart line, along with
        // the cart and line ids.
        return mCartRestClient.removeService(cartId, cartLine.getId(), service.getServiceId(), cartLine.getSku())
                .map(new Func1<Response, BaseApiResponse>() {
                    @Override
                    public BaseApiResponse call(Response response) {
                        return parseResponse(response, new BaseApiResponseParser());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable throwable) {
                        BaseApiResponse baseApiResponse = parseResponse((RetrofitError) throwable, new BaseApiResponseParser());
                        return just(baseApiResponse);
                    }
                });
    }
}
