/*
 * Runs the buy-now flow on the product screen. getUserInfo logs the click, makes sure the user is
 * logged in and then requests one-click info. The subscription set up in subscribeToOneClickData
 * turns each customer id and token pair into a one-click lookup. It then either starts buy-now or
 * falls back to createAddAddressRequest, which loads the customer and opens the address list with
 * the add-credit-card screen as the next step. Results are handled on the main thread and bound to
 * the ProductActivity lifecycle, so the view must live inside a ProductActivity.
 */
package com.b2w.americanas.customview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.activity.account.manager.AmericanasAddCreditCardActivity;
import com.b2w.americanas.activity.account.manager.AmericanasAddressListActivity;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.analytics.CheckoutStep;
import com.b2w.droidwork.auth.B2WAccountManagerCallback;
import com.b2w.droidwork.customview.card.product.BaseBuyButtonCardView;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.customer.OneClickInfo;
import com.b2w.droidwork.network.service.CustomerApiService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Custom view utilizada na ProductActivity para efetuar a compra rápida de um item.
 */
public class BuyButtonCardView extends BaseBuyButtonCardView {

    public BuyButtonCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void getUserInfo() {
        // The analytics key is resolved with the current login state, so logged-in and anonymous
        // clicks are counted separately.
        AnalyticsHelper.getInstance(getContext()).trackAction(
                mIdentifierUtils.getStringByIdentifier("analytics_key_buy_now_click",
                        mSsoManager.isLogged()));

        if (!mSsoManager.isLogged()) {
            AnalyticsHelper.getInstance(getContext()).trackCheckoutStep(CheckoutStep.LOGIN);
            // Login runs through the account manager of the hosting activity; the flow continues
            // only inside afterResult.
            mSsoManager.getAccountCredentials((ProductActivity) getContext(),
                    new B2WAccountManagerCallback() {
                        @Override
                        protected void afterResult(Bundle result) {
                            // After login, the one-click lookup starts and the activity is asked
                            // to reload the user's history.
                            getOneClickInfo();
                            ((BaseActionBarActivity) getContext()).getUserHistory();
                        }
                    });
        } else {
            getOneClickInfo();
        }
    }

    @Override
    protected void subscribeToOneClickData() {
        //verifica se o usuário tem OneClick. Caso não tenha, abrirá a tela de cadastro de novo
        // endereço.
        mOneClickPublishSubject
                .doOnNext(new Action1<String[]>() {
                    @Override
                    public void call(String[] customerIdTokenArr) {
                        // Index 0 is the customer id and index 1 is the token; both are kept in
                        // fields for later steps such as the address list.
                        mCustomerId = customerIdTokenArr[0];
                        mCustomerToken = customerIdTokenArr[1];
                    }
                })
                .flatMap(new Func1<String[], Observable<OneClickInfo>>() {
                    @Override
                    public Observable<OneClickInfo> call(String[] customerIdTokenArr) {
                        // flatMap chains this network lookup onto each emitted pair.
                        return mCreditCardApiService
                                .getOneClickInfo(customerIdTokenArr[0], customerIdTokenArr[1]);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((ProductActivity) getContext()).<OneClickInfo>bindToLifecycle())
                .subscribe(new Action1<OneClickInfo>() {
                    @Override
                    public void call(OneClickInfo oneClickInfo) {
                        // The progress dialog is dismissed on every response before the flow
                        // branches.
                        mProgressDialog.dismiss();
                        AnalyticsHelper.getInstance(getContext())
                                .trackAction(
                                        mIdentifierUtils.getStringByIdentifier(
                                                "analytics_key_buy_now_one_click_active",
                                                !oneClickInfo.hasErrors()
                                                        && oneClickInfo.hasOneClickInfo()));

                        // One-click counts as usable only when the response has no errors and
                        // carries one-click info; any other response, including one with errors,
                        // sends the user on to register an address.
                        if (!oneClickInfo.hasErrors() && oneClickInfo.hasOneClickInfo()) {
                            startBuyNowActivity();
                        } else {
                            createAddAddressRequest();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // In RxJava an error ends this subscription, so later pairs from the
                        // subject are no longer handled by it.
                        setErrorView(
                                mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Busca os dados do Customer e abre a lista de endereços para prosseguir com a
     * compra
     */
    @Override
    public void createAddAddressRequest() {
        CustomerApiService mCustomerApiService = new CustomerApiService(getContext());
        // The customer is fetched with the SSO manager's id and token, while the address list
        // below receives the mCustomerToken stored from the one-click pair.
        mCustomerApiService.getCustomer(
                getContext().getString(R.string.buy_button_screen_name),
                mSsoManager.getCustomerId(),
                mSsoManager.getCustomerToken())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((ProductActivity) getContext()).<Customer>bindToLifecycle())
                .subscribe(new Action1<Customer>() {
                    @Override
                    public void call(Customer customer) {
                        // On success, the address list opens for a result with request code 5 and
                        // carries an intent for AmericanasAddCreditCardActivity as the screen that
                        // follows.
                        if (!customer.hasErrors()) {
                            ((ProductActivity) getContext()).startActivityForResult(
                                    AmericanasAddressListActivity.newActivity(getContext(),
                                            mCustomerToken, customer,
                                            new Intent(getContext(),
                                                    AmericanasAddCreditCardActivity.class)),
                                    5);
                        } else {
                            // A customer response with errors shows the same generic error as a
                            // failed request.
                            setErrorView(mIdentifierUtils
                                    .getStringByIdentifier(
                                            "cart_generic_error"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setErrorView(
                                mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        throwable.printStackTrace();
                    }
                });
    }
}
