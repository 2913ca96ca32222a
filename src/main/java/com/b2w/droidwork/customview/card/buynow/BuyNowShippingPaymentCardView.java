/*
 * Shows the shipping address, the stored credit card and an installment picker for a one-click
 * purchase, and places the order when the buy button is tapped. A tap with an installment selected
 * shows a progress dialog and runs updatePayment, which sends the card and installment to the
 * checkout service. Only after that call emits does it chain an order request, using the id and
 * token of the cart manager's buy-now checkout. A response without errors sends a Criteo
 * transaction event and calls finishOrder, which opens the confirmation web view; an error
 * response or a thrown error dismisses the dialog and shows a toast. setPayment and setBuyNowCart
 * need to run before the button is used, and the hosting context must be a BuyNowActivity, which
 * is cast to both its own type and BaseActionBarActivity.
 */
package com.b2w.droidwork.customview.card.buynow;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.activity.cart.BuyNowActivity;
import com.b2w.droidwork.adapter.cart.spinner.InstallmentsAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.cart.installment.Installments;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.order.OrderProperties;
import com.b2w.droidwork.model.b2wapi.order.OrderResponse;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.CheckoutApiService;
import com.b2w.droidwork.presenter.buynow.BuyNowView;
import com.criteo.events.EventService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BuyNowShippingPaymentCardView extends BaseCompatCardView implements View.OnClickListener {

    private Spinner mInstallmentsSelector;
    /**
     * Stored when setInstallments runs; only used to build the spinner adapter.
     */
    private Installments mInstallments;
    private TextView mPaymentNameCC;
    private TextView mPaymentNumberCC;
    private TextView mShippingAddress;
    private CreditCard mCreditCard;
    /**
     * Created anew on each valid tap; each outcome path dismisses it, null-checked.
     */
    private ProgressDialog mProgressDialog;
    private Cart mCart;
    /**
     * Optional listener for installment changes; stays null until setBuyNowView is called, and
     * selections are then not forwarded.
     */
    private BuyNowView mBuyNowView;
    private EventService mCriteoEventService;
    /**
     * Application-wide manager; its buy-now checkout supplies the id and token for doOrder and the
     * checkout id for purchase tracking.
     */
    private CartManager mCartManager = B2WApplication.getCartManager();
    private CheckoutApiService mCheckoutApiService;

    public BuyNowShippingPaymentCardView(Context context, AttributeSet attrs) {
        // The layout identifier is handed to the base card, so the child views exist by the time
        // init looks them up.
        super(context, attrs, "view_shipping_payment_buy_now");
        init();
    }

    private void init() {
        mCheckoutApiService = new CheckoutApiService(getContext());
        mShippingAddress = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_shipping_address"));
        mPaymentNumberCC = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_payment_number_cc"));
        mPaymentNameCC = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_payment_name_cc"));
        mInstallmentsSelector = (Spinner) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_installments_selector"));
        mCriteoEventService = new EventService(getContext());

        // The card itself handles the buy button, so onClick below only ever sees that button.
        findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_now_buy_button")).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {

        // The spinner reports no selected item when setInstallments has not run or its adapter is
        // empty, so an order is never attempted without an installment.
        if (getSelectedInstallmentOption() != null) {
            AnalyticsHelper.getInstance(getContext()).trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_buy_now_do_checkout"));
            // Shown before the network chain starts so the user cannot act while the order is in
            // flight.
            mProgressDialog = ProgressDialog.show(getContext(), null, mIdentifierUtils.getStringByIdentifier("buy_now_complete_order"));
            updatePayment();
        } else {
            Toast.makeText(getContext(), R.string.alert_pick_installment_option, Toast.LENGTH_SHORT).show();
        }
    }

    public void setShippingAddress(final Address address) {
        // The string resource receives six values in order: street, number, neighborhood, city,
        // state and zip code.
        mShippingAddress.setText(mIdentifierUtils.getStringByIdentifier("buy_now_shipping_address", address.getAddress(),
                address.getNumber(), address.getNeighborhood(), address.getCity(),
                address.getState(), address.getZipCode()));
    }

    /**
     * The card kept here is the one sent to updatePaymentBuyNow on the next tap.
     */
    public void setPayment(final CreditCard creditCard) {
        mCreditCard = creditCard;
        mPaymentNumberCC.setText(mCreditCard.getNumber());
        mPaymentNameCC.setText(mCreditCard.getHolderName());
    }

    public void setInstallments(final Installments installments) {
        mInstallments = installments;
        mInstallmentsSelector.setAdapter(new InstallmentsAdapter(getContext(), mInstallments));
        // Each selection is forwarded to mBuyNowView, keeping its installment value in step with
        // the picker.
        mInstallmentsSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mBuyNowView != null) {
                    mBuyNowView.updateInstallmentValue((InstallmentOption) parent.getItemAtPosition(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Returns null when nothing is selected; the cast relies on InstallmentsAdapter items being
     * InstallmentOption.
     */
    private InstallmentOption getSelectedInstallmentOption() {
        return (InstallmentOption) mInstallmentsSelector.getSelectedItem();
    }

    private void updatePayment() {
        // Logs the chosen number of installments before the payment update is sent.
        AnalyticsHelper.getInstance(getContext()).trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_action_installment_selected",
                                                                  getSelectedInstallmentOption().getQuantity()));

        // flatMap places the order only after the payment update emits; if the update fails,
        // doOrder never runs and the error handler below gets the failure.
        mCheckoutApiService.updatePaymentBuyNow(mCreditCard, getSelectedInstallmentOption())
                .flatMap(new Func1<BaseApiResponse, Observable<OrderResponse>>() {
                    @Override
                    public Observable<OrderResponse> call(BaseApiResponse baseApiResponse) {
                        // Marks the order as one-click and tags it with the app's origin string
                        // and version.
                        OrderProperties orderProperties = new OrderProperties.Creator().withOneClick(true).
                                withOrigin(mIdentifierUtils.getStringByIdentifier("app_ckt_origin")).
                                withOriginVersion(B2WApplication.APP_BI_VERSION).build();

                        return mCheckoutApiService.doOrder(mCartManager.getBuyNowCheckout().getId(), mCartManager.getBuyNowCheckout().getToken(), orderProperties);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose((((BaseActionBarActivity) getContext())).<OrderResponse>bindToLifecycle())
                .subscribe(new Action1<OrderResponse>() {
                               @Override
                               public void call(OrderResponse orderResponse) {
                                   // An order response flagged with errors is handled like a
                                   // failure: dialog dismissed, generic message shown, no
                                   // tracking.
                                   if (!orderResponse.hasErrors()) {
                                       // Reads mCart, so setBuyNowCart must have been called
                                       // before a successful order.
                                       CriteoService.getInstance().sendTransactionEvent(orderResponse.getId(), mCart.getCartLines());
                                       finishOrder(orderResponse);
                                   } else {
                                       if (mProgressDialog != null) {
                                           mProgressDialog.dismiss();
                                       }
                                       Toast.makeText(getContext(), R.string.default_error_message, Toast.LENGTH_SHORT).show();
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Reached for failures in either request, in which case no order
                                // response exists.
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                Toast.makeText(getContext(), R.string.default_error_message, Toast.LENGTH_SHORT).show();
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    /**
     * Tracks the purchase, closes the dialog and opens the order-success web view with the
     * response HTML; request code 3 is both passed to the web view and used for
     * startActivityForResult, so the result comes back to BuyNowActivity with that code.
     */
    public void finishOrder(OrderResponse orderResponse) {
        // The cart id and the buy-now checkout id are sent together so the purchase can be linked
        // to both.
        AnalyticsHelper.getInstance(getContext()).trackPurchase(getContext().getString(R.string.analytics_key_buy_now_finish_order_page), mCart.getId(), mCartManager.getBuyNowCheckout().getId());

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        ((BuyNowActivity) getContext()).startActivityForResult(NewCktWebViewActivity.newFinishOrderActivity(
                getContext(),
                mIdentifierUtils.getStringByIdentifier("checkout_order_successful_webview_title"),
                orderResponse.getHtmlResponse(),
                Integer.valueOf(3)), 3);
    }

    /**
     * Until this is set, installment selections reach no listener.
     */
    public void setBuyNowView(BuyNowView buyNowView) {
        mBuyNowView = buyNowView;
    }

    public void setBuyNowCart(Cart cart) {
        mCart = cart;
    }
}
