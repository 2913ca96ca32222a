/*
 * Runs a one-product buy-now screen. onStart creates a cart, binds it to the signed-in customer
 * when there is one, and passes the cart to onNext. When the cart has no lines, onNext adds the
 * product named by the sku and partner arguments, and publishing the cart id reloads the cart into
 * onNext again. A valid cart with lines gets a buy-now checkout, then a PDG lookup that fills the
 * summary and shipping/payment cards. The cart, its id and the checkout held by the cart manager
 * are shared across these callbacks, and most failures go through setErrorView.
 */
package com.b2w.droidwork.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.customview.card.buynow.BuyNowShippingPaymentCardView;
import com.b2w.droidwork.customview.card.buynow.BuyNowSummaryCardView;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartCustomer;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.cart.installment.Installments;
import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.pdg.buynow.PDGBuyNowResponse;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.response.context.pdg.BuyNowContext;
import com.b2w.droidwork.network.service.CartApiService;
import com.b2w.droidwork.network.service.CheckoutApiService;
import com.b2w.droidwork.network.service.PDGApiService;
import com.b2w.droidwork.presenter.buynow.BuyNowView;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Serves as the Cart observer for both the create-cart chain and the reload chain, so every
 * fetched cart lands in onNext; it is also the BuyNowView given to the shipping/payment card and
 * the click listener of the payment options card.
 */
public class BuyNowFragment extends CustomProgressFragment<Cart>implements BuyNowView, View.OnClickListener {
    private SSOManager mSsoManager = B2WApplication.getSSOManager();
    private CartManager mCartManager = B2WApplication.getCartManager();
    private BuyNowSummaryCardView mSummaryCardView;
    private BuyNowShippingPaymentCardView mShippingPaymentCardView;
    /**
     * A PublishSubject only delivers ids emitted after subscription, so these subjects are useful
     * only once onAttach has wired them up.
     */
    private PublishSubject<String> mCheckoutIdPublishSubject = PublishSubject.create();
    private PublishSubject<String> mCartIdPublishSubject = PublishSubject.create();
    private CheckoutApiService mCheckoutApiService;
    private Installments mInstallments;
    private Address mAddress;
    private CreditCard mCreditCard;
    private PDGApiService mPdgApiService;
    /**
     * The customer id and token are copied from the SSO manager on each onNext and sent with the
     * PDG buy-now request.
     */
    private String mCustomerId;
    private String mCustomerToken;
    private String mSku;
    private String mPartnerId;
    /**
     * Set first when the cart is created and again on every onNext; getUpdateCartObservable and
     * addProduct read mCartId, so the cart must exist before they run.
     */
    private Cart mCart;
    private String mCartId;
    private BaseCompatCardView mPaymentOptions;
    private CartApiService mCartApiService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The services need the activity, so they are built here; onStart and onNext use them,
        // which relies on attach coming before start.
        mCartApiService = new CartApiService(activity);
        mCheckoutApiService = new CheckoutApiService(activity);
        mPdgApiService = new PDGApiService(activity);

        // Reloads the cart whenever a cart id is published
        mCartIdPublishSubject.flatMap(new Func1<String, Observable<Cart>>() {
            @Override
            public Observable<Cart> call(String cartId) {
                // flatMap merges its inner requests, so ids published in quick succession start
                // overlapping getCart calls, and each result reaches onNext.
                return mCartApiService.getCart(cartId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).compose(this.<Cart>bindToLifecycle()).subscribe(this);

        // Refreshes the stored buy now checkout whenever a checkout id is published
        mCheckoutIdPublishSubject.flatMap(new Func1<String, Observable<Checkout>>() {
            @Override
            public Observable<Checkout> call(String checkoutId) {
                return mCheckoutApiService.getCheckout(checkoutId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).compose(this.<Checkout>bindToLifecycle()).subscribe(new Action1<Checkout>() {
            @Override
            public void call(Checkout checkout) {
                // Later reads of the checkout id in loadData, onNext and onClick go through the
                // cart manager, so this keeps them on the fetched checkout.
                mCartManager.setBuyNowCheckout(checkout);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each time the fragment starts again a new cart is created and
        // the flow restarts through onNext.
        getCreateCartObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Cart>bindToLifecycle())
                .subscribe(this);
    }

    /**
     * doOnNext records the cart and its id before the flatMap, because getUpdateCartObservable
     * reads mCartId rather than the emitted cart. Signed-in users get their cart updated; everyone
     * else gets the created cart unchanged.
     */
    private Observable<Cart> getCreateCartObservable() {
        return mCartApiService.createCart().doOnNext(new Action1<Cart>() {
            @Override
            public void call(Cart cart) {
                mCart = cart;
                mCartId = mCart.getId();
            }
        })
                .flatMap(new Func1<Cart, Observable<Cart>>() {
                    @Override
                    public Observable<Cart> call(Cart cart) {
                        if (mSsoManager.isLogged()) {
                            // Ties the cart to the signed-in customer's id and token, along with
                            // the opn and epar values kept by the cart manager.
                            CartRequest cartRequest = new CartRequest(
                                    new CartCustomer(
                                            mSsoManager.getCustomerId(),
                                            mSsoManager.getCustomerToken(),
                                            false
                                    ),
                                    mCartManager.getOpn(),
                                    mCartManager.getEpar(),
                                    null,
                                    false
                            );

                            return getUpdateCartObservable(cartRequest);
                        } else {
                            return Observable.just(cart);
                        }
                    }
                });
    }

    /**
     * A successful update is followed by a fresh getCart so the observer sees the server's updated
     * cart. On an error response the error view is shown, and the cart stored at creation is still
     * emitted so the chain completes with a value.
     */
    private Observable<Cart> getUpdateCartObservable(CartRequest cartRequest) {
        return mCartApiService.updateBuyNowCart(cartRequest, mCartId)
                .flatMap(new Func1<BaseApiResponse, Observable<Cart>>() {
                    @Override
                    public Observable<Cart> call(BaseApiResponse response) {
                        if (!response.hasErrors()) {
                            return mCartApiService.getCart(mCartId);
                        } else {
                            // Network failures and other failures get different messages; both
                            // clear the buy-now checkout.
                            if (response.hasNetworkErrorOccurred()) {
                                setErrorView(mIdentifierUtils.getStringByIdentifier("cart_network_error"));
                            } else {
                                setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                            }

                            return Observable.just(mCart);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must be set. Missing "sku" or "partner" keys leave those fields null, and
        // addProduct then passes the nulls into the CartLine.
        Bundle bundle = getArguments();

        if (bundle.containsKey("sku")) {
            mSku = bundle.getString("sku");
        }

        if (bundle.containsKey("partner")) {
            mPartnerId = bundle.getString("partner");
        }

        // The layout is kept in mView instead of being returned; the superclass view is returned,
        // and onCompleted later installs mView with setContentView.
        mView = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_buy_now"), container, false);

        mSummaryCardView = (BuyNowSummaryCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_summary_card_view"));
        mShippingPaymentCardView = (BuyNowShippingPaymentCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_shipping_payment_card_view"));
        mPaymentOptions = (BaseCompatCardView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_payment_options"));

        mPaymentOptions.setOnClickListener(this);
        // Lets the shipping/payment card call back into this fragment's BuyNowView methods.
        mShippingPaymentCardView.setBuyNowView(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onNext(Cart cart) {
        // Each incoming cart replaces the stored one, including carts reloaded after addProduct.
        mCart = cart;
        mCartId = cart.getId();
        mCustomerId = mSsoManager.getCustomerId();
        mCustomerToken = mSsoManager.getCustomerToken();

        // There are three outcomes. An empty cart triggers addProduct, which reloads the cart into
        // this method. A cart with lines that is not valid ends with the no-stock error. A valid
        // cart goes on to checkout.
        if (mCart.hasCartLines()) {
            if (mCart.isValid()) {
                // The create-checkout response is used only to order the calls; the checkout id
                // for the PDG request is read from the cart manager after the call completes.
                mCheckoutApiService.createBuyNowCheckout(mCartId).flatMap(new Func1<BaseApiResponse, Observable<PDGBuyNowResponse>>() {
                            @Override
                            public Observable<PDGBuyNowResponse> call(BaseApiResponse baseApiResponse) {
                                return mPdgApiService.getBuyNowInfo(mCustomerId, mCustomerToken, mCartManager.getBuyNowCheckout().getId(), mCart.getFreightProductList());
                            }
                        }
                ).flatMap(new Func1<PDGBuyNowResponse, Observable<BuyNowContext>>() {
                    @Override
                    public Observable<BuyNowContext> call(PDGBuyNowResponse pdgBuyNowResponse) {
                        // The raw PDG response is wrapped in BuyNowContext, which decides which
                        // error applies and extracts the checkout, card, address and payment info.
                        return Observable.just(new BuyNowContext(pdgBuyNowResponse));
                    }
                }).observeOn(AndroidSchedulers.mainThread()).compose(this.<BuyNowContext>bindToLifecycle()).subscribe(new Action1<BuyNowContext>() {
                    @Override
                    public void call(BuyNowContext buyNowContext) {
                        if (buyNowContext.shouldShowFreightErrorMessage()) {
                            // Hands the freight error code back to the caller and closes the screen
                            Intent i = new Intent();
                            // The activity's own intent extras are reused, and the freight error
                            // code is added to them before they are returned.
                            Bundle bundle = getActivity().getIntent().getExtras();
                            bundle.putString("freightError", buyNowContext.getFreightErrorCode());
                            i.putExtras(bundle);
                            getActivity().setResult(2, i);
                            getActivity().finish();
                            getActivity().finish();
                        } else {

                            // The context's error message is treated as a string resource
                            // identifier, and the screen closes through setErrorView.
                            if (buyNowContext.shouldShowErrorMessage()) {
                                setErrorView(mIdentifierUtils.getStringByIdentifier(buyNowContext.getErrorMessage()));
                                return;
                            }

                            // The checkout returned by PDG replaces the one stored in the cart
                            // manager, so the total and freight below come from it.
                            mCartManager.setBuyNowCheckout(buyNowContext.getCheckout());
                            mCreditCard = buyNowContext.getCreditCard();
                            mAddress = buyNowContext.getAddress();
                            mInstallments = buyNowContext.getCreditCardPaymentInfo().getInstallments();

                            // The address update is sent without waiting for its result or
                            // handling its errors.
                            mCheckoutApiService.updateBuyNowAddress(mAddress.getId()).subscribe();
                            // The subtotal and discount come from the cart, while the total and
                            // freight price come from the checkout stored just above.
                            setSubtotal(mCart.getTotal());
                            setTotal(mCartManager.getBuyNowCheckout().getTotal());
                            setFreight(mAddress.getZipCode(), new Money(mCartManager.getBuyNowCheckout().getCheckoutFreight().getPrice()));
                            setDiscount(mCart.getDiscounts());
                            setInstallments(mInstallments);
                            setShippingAddress(mAddress);
                            setPayment(mCreditCard);
                            // The content becomes visible only after every card has been filled.
                            setContentShown(true);
                        }

                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                    }
                });
            } else {
                setErrorView(mIdentifierUtils.getStringByIdentifier("cart_no_stock_error"));
            }
        } else {
            addProduct();
        }

        // Called directly after branching, so mView is installed as content before the
        // asynchronous checkout result arrives.
        onCompleted();
    }

    @Override
    public void onCompleted() {
        // Also called when the create-cart or reload chain completes.
        setContentView(mView);
    }

    @Override
    public void onError(Throwable error) {
        super.onError(error);
        setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
    }

    private void addProduct() {
        // On success the cart id is published, which makes the onAttach chain fetch the cart and
        // call onNext again, this time with a line in it.
        mCartApiService.addLine(new CartLine(mSku, mPartnerId), mCartId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseApiResponse>bindToLifecycle())
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(BaseApiResponse baseApiResponse) {
                        if (!baseApiResponse.hasErrors()) {
                            mCartIdPublishSubject.onNext(mCart.getId());
                        } else if (baseApiResponse.hasNetworkErrorOccurred()) {
                            setErrorView(mIdentifierUtils.getStringByIdentifier("cart_network_error"));
                        } else {
                            setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void loadData() {
        // Does nothing until a cart exists; after that it republishes the stored checkout id so
        // the checkout is fetched again into the cart manager.
        if (StringUtils.isNotBlank(mCartId)) {
            mCheckoutIdPublishSubject.onNext(mCartManager.getBuyNowCheckout().getId());
        }
    }

    private void setErrorView() {
        mCartManager.removeBuyNowCheckout();

        Toast.makeText(getActivity(), mIdentifierUtils.getStringByIdentifier("buy_now_order_failed"), Toast.LENGTH_SHORT).show();

        getActivity().finish();
    }

    @Override
    public void setSubtotal(Money subtotal) {
        mSummaryCardView.setSubtotal(subtotal);
    }

    @Override
    public void setTotal(Money total) {
        mSummaryCardView.setTotal(total);
    }

    @Override
    public void setFreight(String zipcode, Money freight) {
        mSummaryCardView.setFreight(zipcode, freight);
    }

    @Override
    public void setDiscount(Money discount) {
        mSummaryCardView.setDiscount(discount);
    }

    @Override
    public void setInstallments(Installments installments) {
        mShippingPaymentCardView.setInstallments(installments);
        // The shipping/payment card also receives the current cart along with the installments.
        mShippingPaymentCardView.setBuyNowCart(mCart);
    }

    @Override
    public void setShippingAddress(Address address) {
        mShippingPaymentCardView.setShippingAddress(address);
    }

    @Override
    public void setPayment(CreditCard creditCard) {
        mShippingPaymentCardView.setPayment(creditCard);
    }

    @Override
    public void updateInstallmentValue(InstallmentOption installmentOption) {
        mSummaryCardView.updateInstallmentValue(installmentOption);
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before the payment web view opens.
        AnalyticsHelper.getInstance(getActivity()).trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_buy_now_other_payment_options"));

        // Opens the payment web page for this cart and the stored checkout id and waits for a
        // result; a checkout must already be stored in the cart manager.
        getActivity().startActivityForResult(NewCktWebViewActivity.newLoadBuyNowPaymentPageActivity(getActivity(), mIdentifierUtils.getStringByIdentifier("buy_now_payment_webview_title"), mCartId, mCartManager.getBuyNowCheckout().getId(), Integer.valueOf(3)), 3);
    }

    private void setErrorView(String text) {
        // The checkout is cleared even when the fragment is detached. The toast and finish need an
        // attached activity, so they are skipped when isAdded is false.
        mCartManager.removeBuyNowCheckout();

        if (isAdded()) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

}
