/*
 * Drives the checkout card in the cart screen: it shows the order summary, the one-click switch
 * and the buy button, and runs both checkout paths. Buy-button clicks go to a
 * CheckoutPresenterImpl that is given this view as its CheckoutView and CheckoutController.
 * doCheckout creates a checkout and opens the payment web page, logging the user in first if
 * needed. doOneClickCheckout asks for the card security code, updates the payment when an amount
 * is due, then places the order. mProgressDialog is created by oneClickCheckout and shared with
 * the CVV dialog and the order calls, and every failure ends in rollBackOneClick, which hands a
 * generic error to the CartView.
 */
package com.b2w.droidwork.customview.checkout;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.b2w.droidwork.AnswersUtils;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.activity.cart.BaseCartActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.analytics.CheckoutStep;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.B2WAccountManagerCallback;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.customview.cart.CartOneClickView;
import com.b2w.droidwork.customview.cart.CartSummaryCardView;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartCustomer;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.checkout.voucher.Voucher;
import com.b2w.droidwork.model.b2wapi.librato.Gauge;
import com.b2w.droidwork.model.b2wapi.librato.Librato;
import com.b2w.droidwork.model.b2wapi.order.OrderProperties;
import com.b2w.droidwork.model.b2wapi.order.OrderResponse;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.network.service.CartApiService;
import com.b2w.droidwork.network.service.CheckoutApiService;
import com.b2w.droidwork.network.service.LibratoApiService;
import com.b2w.droidwork.presenter.cart.CartView;
import com.b2w.droidwork.presenter.cart.checkout.CheckoutController;
import com.b2w.droidwork.presenter.cart.checkout.CheckoutPresenter;
import com.b2w.droidwork.presenter.cart.checkout.CheckoutPresenterImpl;
import com.b2w.droidwork.presenter.cart.checkout.CheckoutView;
import com.b2w.droidwork.presenter.cart.checkout.oneclick.OneClickController;
import com.b2w.droidwork.presenter.cart.checkout.oneclick.OneClickView;
import com.b2w.droidwork.presenter.freight.FreightResultView;
import com.criteo.events.EventService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Plays three roles at once: it renders presenter output (CheckoutView), relays freight results
 * (FreightResultView) and carries out the checkout actions the presenter asks for
 * (CheckoutController).
 */
public class CheckoutCardView extends BaseCompatCardView implements CheckoutView, FreightResultView,
        CheckoutController {

    private SharedPreferences mSharedPreferences;
    private CheckoutPresenter mCheckoutPresenter;
    private OneClickController mOneClickController;
    private OneClickView mCartOneClickView;
    private LinearLayout mCheckoutCard;
    private ProgressBar mProgressBar;
    private TextView mOneClickDisclaimer;
    private LinearLayout mOneClickLayout;
    private Switch mOneClickSwitch;
    private LinearLayout mCheckoutButton;
    private CartSummaryCardView mCartSummaryCardView;
    private TextView mCheckoutButtonText;
    private ProgressBar mCheckoutButtonProgressBar;
    private AnalyticsHelper mAnalyticsHelper;
    private ProgressDialog mProgressDialog;
    private CheckoutApiService mCheckoutApiService;
    private CartApiService mCartApiService;
    /**
     * Captured once at construction and only used to decide whether init can install a
     * LayoutTransition.
     */
    private int mCurrentApiVersion = Build.VERSION.SDK_INT;
    private AnswersUtils mAnswers;
    private LibratoApiService mLibratoApiService;
    private EventService mCriteoEventService;
    private CartView mCartView;
    /**
     * Both singletons are fetched in field initialisers, so they are set before the constructor
     * body and init() run.
     */
    private SSOManager mSsoManager = B2WApplication.getSSOManager();
    private CartManager mCartManager = B2WApplication.getCartManager();
    /**
     * Set in init from a feature extra. When true, the one-click disclaimer is never looked up and
     * stays null, so every disclaimer access repeats the same check.
     */
    private Boolean mNewLayoutCart;
    /**
     * Shared scratch list for metrics. Each send clears it, adds exactly one gauge and passes a
     * copy, so the request never sees a later clear.
     */
    private List<Gauge> gauges = new ArrayList<>();
    /**
     * Read by the CVV dialog's dismiss listener. The positive-button path sets it to false so the
     * waiting dialog it has just shown stays up during the payment update and order. Nothing in
     * Each new CVV dialog sets it back to true.
     */
    private Boolean shouldDismissWaitingAfterCVVDialog = true;

    /**
     * The layout is chosen by the identifier passed to super, and child views are bound afterwards
     * in init().
     */
    public CheckoutCardView(Context context, OneClickController controller, CartView cartView) {
        super(context, null, "view_checkout_card");
        mAnalyticsHelper = AnalyticsHelper.getInstance(context);
        mSharedPreferences = B2WApplication.getSharedPreferences();
        mOneClickController = controller;
        // The presenter is built before init() binds the child views, so any call the presenter's
        // constructor makes back into this view would find those fields still null.
        mCheckoutPresenter = new CheckoutPresenterImpl(this, this, controller, cartView);
        mCartView = cartView;
        mCheckoutApiService = new CheckoutApiService(context);
        mCartApiService = new CartApiService(context);
        mAnswers = new AnswersUtils();
        mLibratoApiService = new LibratoApiService(context);
        mCriteoEventService = new EventService(context);
        // Square corners; setNoBorder in init finishes the card styling.
        setRadius(0);
        init();
    }

    private void init() {
        // LayoutTransition animates child visibility changes. Only the DISAPPEARING type is turned
        // off, so views that go away vanish at once while appearing and layout changes still
        // animate.
        if (mCurrentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition lt = new LayoutTransition();
            lt.disableTransitionType(LayoutTransition.DISAPPEARING);
            setLayoutTransition(lt);
        }

        // Boolean.valueOf accepts only a case-insensitive "true". Any other extra, including the
        // "false" default, keeps the older layout with its disclaimer.
        mNewLayoutCart = Boolean.valueOf(B2WApplication.getFeatureByService("cart_view").getExtra("new_layout_cart", "false"));

        // Every child is resolved through mIdentifierUtils by resource name rather than by R.id,
        // so a renamed layout id yields null here and fails on first use.
        mCheckoutCard = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("checkout_card_layout"));
        mProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_checkout_progress_bar"));
        if(!mNewLayoutCart) {
            // Only the older layout has a disclaimer view, so this lookup is skipped when
            // mNewLayoutCart is true.
            mOneClickDisclaimer = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("one_click_disclaimer"));
        }
        mOneClickLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("one_click_layout"));
        mOneClickSwitch = (Switch) findViewById(mIdentifierUtils.getItemIdByIdentifier("one_click_switch"));
        mCartOneClickView = (CartOneClickView) findViewById(mIdentifierUtils.getItemIdByIdentifier("one_click_cart_view"));
        mCartSummaryCardView = (CartSummaryCardView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_summary_view"));
        mCheckoutButton = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_checkout_button"));
        mCheckoutButtonText = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("card_checkout_button_text"));
        mCheckoutButtonProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_checkout_button_progress_bar"));

        // The embedded one-click view gets the same controller the presenter uses, so both read
        // the same card and installment data.
        mCartOneClickView.setOneClickController(mOneClickController);

        mCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap goes to the presenter only when one-click is off, or on and its view has
                // finished loading. A tap while one-click data is still loading is dropped
                // silently.
                if (mCartOneClickView.isLoaded() || !mOneClickSwitch.isChecked()) {
                    mCheckoutPresenter.onBuyButtonClicked();
                }
            }
        });

        setNoBorder(false);
    }

    @Override
    public void setupOneClick() {
        // Restores the last persisted one-click choice, defaulting to off. No listener is attached
        // yet, so this setChecked sends no gauge and does not call setOneClick.
        mOneClickSwitch.setChecked(mSharedPreferences.getBoolean("hasOneClickEnabled", false));

        // When the stored choice is on, the presenter is told directly and the payment step is
        // tracked, standing in for the listener that was not yet attached.
        if (mOneClickSwitch.isChecked()) {
            mAnalyticsHelper.trackCheckoutStep(CheckoutStep.PAYMENT);
            mCheckoutPresenter.onOneClickChanged(true);
        }

        // Attached last, so only later user toggles reach the listener.
        mOneClickSwitch.setOnCheckedChangeListener(onOneClickSwitchChanged());
    }

    @Override
    public void unavailableProducts() {
        // With unavailable items the button is disabled, and every one-click and voucher element
        // is hidden and the summary cleared, so no stale totals remain.
        mCheckoutButton.setEnabled(false);
        mCartOneClickView.setVisibility(GONE);

        if(!mNewLayoutCart) {
            mOneClickDisclaimer.setVisibility(GONE);
        }

        mOneClickLayout.setVisibility(GONE);
        hideVoucherLine();
        mCartSummaryCardView.cleanSummary();
    }

    @Override
    public void enableSwitch(Boolean flag) {
        mOneClickSwitch.setEnabled(flag);
    }

    @Override
    public void checkSwitch(Boolean flag) {
        // Detaching the listener stops a programmatic change from sending a gauge or re-entering
        // setOneClick. A fresh listener is attached afterwards.
        mOneClickSwitch.setOnCheckedChangeListener(null);
        mOneClickSwitch.setChecked(flag);
        mOneClickSwitch.setOnCheckedChangeListener(onOneClickSwitchChanged());
    }

    @Override
    public void showVoucherLine() {
        mCartSummaryCardView.showVoucherLine();
    }

    @Override
    public void hideVoucherLine() {
        mCartSummaryCardView.hideVoucherLine();
    }

    @Override
    public Boolean hasInstallmentSelected() {
        return mCartOneClickView.hasInstallmentSelected();
    }

    @Override
    public void updateInstallmentValue(InstallmentOption installmentOption) {
        mCartSummaryCardView.updateInstallmentValue(installmentOption);
    }

    /**
     * Every user toggle sends a one-click load gauge.
     */
    private CompoundButton.OnCheckedChangeListener onOneClickSwitchChanged() {
        // Each call builds a new listener instance. It records one gauge, then runs the same path
        // as a user-driven setOneClick.
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cleared first so the request carries only this toggle's gauge and none left over
                // from an earlier send.
                gauges.clear();
                gauges.add(new Gauge("one-click.load", 1, mIdentifierUtils.getStringByIdentifier("api_librato_source")));
                mLibratoApiService.sendLibrato(new Librato(new ArrayList<>(gauges), null));
                setOneClick(isChecked);
            }
        };
    }

    private void setCheckoutButtonLoading() {
        // The label is swapped for a spinner here, and it comes back only when showOneClickView or
        // hideOneClickView runs.
        mCheckoutButtonText.setVisibility(GONE);
        mCheckoutButtonProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public OneClickView getOneClickView() {
        return mCartOneClickView;
    }

    @Override
    public void showOneClickView() {
        // Must run before toggleOneClick, because toggleOneClick persists isOneClickActivated(),
        // which reads the presenter. Reversing the order would store the previous state.
        mCheckoutPresenter.setOneClickActivated(true);
        toggleOneClick();
        mCartOneClickView.setVisibility(VISIBLE);

        if(!mNewLayoutCart) {
            mOneClickDisclaimer.setVisibility(GONE);
        }

        mCheckoutButtonProgressBar.setVisibility(GONE);
        mCheckoutButtonText.setVisibility(VISIBLE);
        // The button label switches to the one-click text, and hideOneClickView restores the
        // regular one.
        mCheckoutButtonText.setText(mIdentifierUtils.getStringByIdentifier("cart_buy_one_click_button"));
    }

    @Override
    public void hideOneClickView() {
        // Cleared before toggleOneClick for the same reason as in showOneClickView, so "off" is
        // what gets persisted.
        mCheckoutPresenter.setOneClickActivated(false);
        toggleOneClick();
        mCartOneClickView.setVisibility(GONE);
        // A voucher line only makes sense with one-click on, so it is hidden together with the
        // one-click view.
        hideVoucherLine();

        if(!mNewLayoutCart) {
            mOneClickDisclaimer.setVisibility(VISIBLE);
        }

        mCheckoutButtonProgressBar.setVisibility(GONE);
        mCheckoutButtonText.setVisibility(VISIBLE);
        mCheckoutButtonText.setText(mIdentifierUtils.getStringByIdentifier("cart_buy_button"));

        // Unchecks the switch without firing the listener, so hiding does not loop back into
        // setOneClick and onOneClickChanged(false).
        checkSwitch(false);
        mOneClickSwitch.setOnCheckedChangeListener(null);
        mOneClickSwitch.setOnCheckedChangeListener(onOneClickSwitchChanged());
    }

    @Override
    public void setOneClick(Boolean flag) {
        // The spinner shows right away while the presenter reacts to the change.
        setCheckoutButtonLoading();
        mCheckoutPresenter.onOneClickChanged(flag);

        // A layout pass is scheduled 700 ms later on this view's message queue instead of running
        // now.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        }, 700);
    }

    @Override
    public Boolean isOneClickActivated() {
        return mCheckoutPresenter.isOneClickActivated();
    }

    @Override
    public void finishInitialLoading() {
        // Swaps the initial spinner for the card content. Before this call the card layout stays
        // in whatever visibility the layout file gives it.
        mProgressBar.setVisibility(GONE);
        mCheckoutCard.setVisibility(VISIBLE);
    }

    @Override
    public void updateValues(Money subTotal, Money totalDiscounts, Freight freight) {
        mCartSummaryCardView.updateValues(subTotal, totalDiscounts, freight);
    }

    @Override
    public void updateVoucherValue(int quantity, Money value) {
        // Values are written before the line is shown, so the line never appears with old numbers.
        mCartSummaryCardView.updateVoucherValue(quantity, value);
        showVoucherLine();
    }

    @Override
    public void updateTotalItems(int total) {
        mCartSummaryCardView.updateTotalItems(total);
    }

    @Override
    public FreightResultView getFreightResultView() {
        return mCartSummaryCardView;
    }

    @Override
    public void setFreight(Freight freight) {
        // Without a cart there are no totals to combine with the freight, so the call is ignored.
        // Otherwise the cart's total and discounts are redisplayed with the new freight.
        if (mCartManager.hasCart()) {
            updateValues(mCartManager.getCart().getTotal(), mCartManager.getCart().getDiscounts(), freight);
        }
    }

    /**
     * No-op: product-level freight, freight errors and freight progress are not shown on this
     * card.
     */
    @Override
    public void setFreight(FreightProduct freight) {

    }

    @Override
    public void showFreightError(Freight freight) {

    }

    @Override
    public void showFreightProgress() {

    }

    @Override
    public void hideFreightProgress() {

    }

    private void toggleOneClick() {
        // Persists the current presenter state. commit() writes synchronously, so a later
        // setupOneClick reads this value even if the process ends soon after.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("hasOneClickEnabled", isOneClickActivated());
        editor.commit();
    }

    @Override
    public void hideLoading() {
        mCartSummaryCardView.hideLoading();
    }

    @Override
    public void updateTotal() {
        mCartSummaryCardView.updateTotal();
    }

    @Override
    public void showLoading() {
        mCartSummaryCardView.showLoading();
    }

    @Override
    public void enableBuyButton(Boolean flag) {
        mCheckoutButton.setEnabled(flag);
    }

    private void doOneClickOrder() {
        // Requires mProgressDialog, which only oneClickCheckout creates, and a checkout held by
        // CartManager, whose id the order call uses.
        mProgressDialog.show();
        // Orders placed here are always flagged as one-click and tagged with the app's origin
        // string and build version.
        OrderProperties orderProperties = new OrderProperties.Creator()
                .withOneClick(true)
                .withOrigin(mIdentifierUtils.getStringByIdentifier("app_ckt_origin"))
                .withOriginVersion(B2WApplication.APP_BI_VERSION).build();

        // bindToLifecycle ties the subscription to the hosting activity, so the context must be a
        // BaseActionBarActivity or the cast fails.
        mCheckoutApiService.doOrder(mCartManager.getCheckout().getId(), mSsoManager.getCustomerToken(), orderProperties)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((BaseActionBarActivity) getContext()).bindToLifecycle())
                .subscribe(new Action1<OrderResponse>() {
                    @Override
                    public void call(OrderResponse orderResponse) {
                        mProgressDialog.dismiss();

                        // The success path logs the purchase, sends the transaction event with the
                        // order id and cart lines, stores the response in CartManager before
                        // finishOrder uses it, and records an order.finalize gauge.
                        if (!orderResponse.hasErrors()) {
                            mAnswers.logCartPurchase(mCartManager.getCart());

                            CriteoService.getInstance().sendTransactionEvent(
                                    orderResponse.getId(), mCartManager.getCart().getCartLines()
                            );

                            // The host must be a BaseCartActivity here, a narrower type than the
                            // cast used for the lifecycle binding.
                            mCartManager.setOrderReponse(orderResponse);
                            ((BaseCartActivity) getContext()).finishOrder(orderResponse);
                            gauges.clear();
                            gauges.add(new Gauge("order.finalize", 1, mIdentifierUtils.getStringByIdentifier("api_librato_source")));
                            mLibratoApiService.sendLibrato(new Librato(new ArrayList<>(gauges), null));
                        } else {
                            // An error in the response body is handled like a network failure: the
                            // dialog closes and the generic error is shown.
                            rollBackOneClick();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        rollBackOneClick();
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Asks for the card security code. Only a non-blank code moves on to the payment update or the
     * order, while cancel and any other dismissal close the waiting dialog.
     */
    private void showRequestSecurityCodeDialog(final String cardBrand, final String lastFour) {
        // Reset for each dialog, so an earlier successful submit does not stop this dialog's
        // dismissal from closing the waiting dialog.
        shouldDismissWaitingAfterCVVDialog = true;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View promptView = layoutInflater.inflate(R.layout.dialog_request_cvv, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(promptView);
        // A null listener still creates the button. Its real handler is set after show(), because
        // a builder listener would always close the dialog and a blank code could not be rejected.
        builder.setPositiveButton("CONTINUAR", null);
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling also closes the waiting dialog that oneClickCheckout showed behind
                // this one.
                dialog.dismiss();
                if(mProgressBar != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
        final AlertDialog dialog = builder.create();
        // Opens the keyboard together with the dialog so the code can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Back presses and outside taps end here as well, so the waiting dialog closes on
                // those too unless the positive path has cleared the flag.
                if(mProgressBar != null && shouldDismissWaitingAfterCVVDialog) {
                    mProgressDialog.dismiss();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The message is formatted with the card brand and last four digits, and is
                // skipped if the layout has no such text view.
                TextView securityCodeTextMessage = (TextView) dialog.findViewById(R.id.security_code_text);
                if (securityCodeTextMessage != null) {
                    securityCodeTextMessage.setText(getResources().getString(R.string.security_code_message, cardBrand, lastFour));
                }
                // Button colours are set in onShow because AlertDialog creates its buttons only
                // when it is shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(mIdentifierUtils.getColorByIdentifier("color_primary"));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(mIdentifierUtils.getColorByIdentifier("text_dark_light"));
            }
        });
        dialog.show();
        // getButton returns the button only after show(), which is why this follows dialog.show().
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText securityCodeEdit = (EditText) dialog.findViewById(R.id.security_code_edit_text);
                // The code is stored on the one-click view, and both the blank check and the
                // payment update read it back from there.
                mCartOneClickView.setSecurityCode(securityCodeEdit.getText().toString());

                // Blank input, empty or only whitespace, leaves the dialog open with an error on
                // the field.
                if(StringUtils.isNotBlank(mCartOneClickView.getSecurityCode())) {
                    InputMethodManager imm = (InputMethodManager) securityCodeEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard that SOFT_INPUT_STATE_VISIBLE opened with the
                    // dialog.
                    imm.hideSoftInputFromWindow(securityCodeEdit.getWindowToken(), 0);
                    dialog.dismiss();
                    mProgressDialog.show();
                    // Keeps the dismiss listener from closing the waiting dialog shown just above.
                    // That listener is delivered through a posted message, so it reads the value
                    // set here.
                    shouldDismissWaitingAfterCVVDialog = false;

                    // With an amount due, the card, installment and code are first sent through
                    // updatePayment, and the order is placed only if that succeeds. With nothing
                    // due the order goes out directly.
                    if(mCartManager.getCheckout().getAmountDue().hasValue()) {
                        if(mCartOneClickView.hasInstallmentSelected()) {
                            mCheckoutApiService
                                    .updatePayment(mOneClickController.getCreditCard(), mCartOneClickView.getSelectedInstallmentOption(), mCartOneClickView.getSecurityCode())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(((BaseActionBarActivity) getContext()).bindToLifecycle())
                                    .subscribe(new Action1<BaseApiResponse>() {
                                        @Override
                                        public void call(BaseApiResponse baseApiResponse) {
                                            if(!baseApiResponse.hasErrors()) {
                                                doOneClickOrder();
                                            } else {
                                                rollBackOneClick();
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            rollBackOneClick();
                                            throwable.printStackTrace();
                                        }
                                    });
                        }
                    } else {
                        doOneClickOrder();
                    }
                } else {
                    securityCodeEdit.setError("Campo obrigatório!");
                }
            }
        });
    }

    private void oneClickCheckout() {
        // ProgressDialog.show creates and displays the dialog at once, so it sits behind the CVV
        // dialog, and later steps reuse this same instance.
        mProgressDialog = ProgressDialog.show(getContext(), null, mIdentifierUtils.getStringByIdentifier("account_register_processing"));
        // The installment quantity is formatted into the tracked action string, so each
        // installment count is tracked as its own action.
        mAnalyticsHelper.trackAction(getContext().getString(R.string.analytics_key_action_installment_selected, mCartOneClickView.getInstallmentQuantity()));
        mAnalyticsHelper.trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_action_do_one_click_checkout"));
        // Card brand comes from the one-click view and the last digits from the controller's
        // credit card.
        showRequestSecurityCodeDialog(mCartOneClickView.getCreditCardBrand(), mOneClickController.getCreditCard().getLastDigits());
    }

    @Override
    public void doCheckout() {
        mAnalyticsHelper.trackAction(getContext().getString(R.string.analytics_key_action_do_checkout));
        // Logged-in users go straight to checkout creation. Others are first sent through the
        // account login, and the checkout is created in its callback.
        if (mSsoManager.isLogged()) {
            mCheckoutApiService.createCheckout()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(((BaseActionBarActivity) getContext()).bindToLifecycle())
                    .subscribe(new Action1<BaseApiResponse>() {
                        @Override
                        public void call(BaseApiResponse baseApiResponse) {
                            if (!baseApiResponse.hasErrors()) {
                                // On success the payment step is handed off to a web view
                                // activity, and the start of checkout is logged with the cart
                                // total and item count.
                                getContext().startActivity(NewCktWebViewActivity.newLoadPaymentPageActivity(getContext(), "Pagamento"));
                                mAnswers.logStartCheckout(mCartManager.getTotalAmount(), mCartManager.getItemCount(), false);
                            } else {
                                rollBackOneClick();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            rollBackOneClick();
                            throwable.printStackTrace();
                        }
                    });
        } else {
            // Login is tracked as a checkout step and also recorded as a login.load gauge before
            // the account prompt opens.
            AnalyticsHelper.getInstance(getContext()).trackCheckoutStep(CheckoutStep.LOGIN);
            gauges.clear();
            gauges.add(new Gauge("login.load", 1, mIdentifierUtils.getStringByIdentifier("api_librato_source")));
            mLibratoApiService.sendLibrato(new Librato(new ArrayList<>(gauges), null));

            mSsoManager.getAccountCredentials((Activity) getContext(), new B2WAccountManagerCallback() {
                @Override
                protected void afterResult(Bundle bundle) {
                    ((BaseActionBarActivity) getContext()).getUserHistory();
                    // A cart with no customer is first linked to the logged-in customer's id and
                    // token, because a checkout is created only after that update.
                    if (mCartManager.getCart().getCartCustomer() == null) {
                        mCartApiService.updateCart(new CartRequest(new CartCustomer(mSsoManager.getCustomerId(), mSsoManager.getCustomerToken(), false)))
                                .doOnNext(new Action1<BaseApiResponse>() {
                                    @Override
                                    public void call(BaseApiResponse baseApiResponse) {
                                        // Runs in doOnNext, before observeOn, so checkout creation
                                        // starts on whatever thread the update emits on. Checkout
                                        // creation then moves its own result to the main thread.
                                        createCheckoutExtracted();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<BaseApiResponse>() {
                                    // Empty because the work is in doOnNext. Only errors are
                                    // handled here, and checkout creation runs for every emitted
                                    // response, including one whose body has errors.
                                    @Override
                                    public void call(BaseApiResponse baseApiResponse) {
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        rollBackOneClick();
                                        throwable.printStackTrace();
                                    }
                                });
                    } else {
                        createCheckoutExtracted();
                    }
                }
            });
        }
    }

    /**
     * Same steps as the logged-in branch of doCheckout, but it also records whether the post-login
     * checkout creation succeeded, as account.auth or account.auth-error.
     */
    private void createCheckoutExtracted() {
        mCheckoutApiService.createCheckout()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((BaseActionBarActivity) getContext()).bindToLifecycle())
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(BaseApiResponse baseApiResponse) {
                        if (!baseApiResponse.hasErrors()) {
                            gauges.clear();
                            gauges.add(new Gauge("account.auth", 1, mIdentifierUtils.getStringByIdentifier("api_librato_source")));
                            mLibratoApiService.sendLibrato(new Librato(new ArrayList<>(gauges), null));
                            getContext().startActivity(NewCktWebViewActivity.newLoadPaymentPageActivity(getContext(), "Pagamento"));
                            mAnswers.logStartCheckout(mCartManager.getTotalAmount(), mCartManager.getItemCount(), false);
                        } else {
                            gauges.clear();
                            gauges.add(new Gauge("account.auth-error", 1, mIdentifierUtils.getStringByIdentifier("api_librato_source")));
                            mLibratoApiService.sendLibrato(new Librato(new ArrayList<>(gauges), null));
                            rollBackOneClick();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        rollBackOneClick();
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void doOneClickCheckout() {
        // Without a session, the one-click flow resumes in the login callback, so the CVV prompt
        // appears only after credentials are obtained.
        if (mSsoManager.isLogged()) {
            oneClickCheckout();
        } else {
            AnalyticsHelper.getInstance(getContext()).trackCheckoutStep(CheckoutStep.LOGIN);
            mSsoManager.getAccountCredentials((Activity) getContext(), new B2WAccountManagerCallback() {
                @Override
                protected void afterResult(Bundle bundle) {
                    oneClickCheckout();
                    ((BaseActionBarActivity) getContext()).getUserHistory();
                }
            });
        }
    }

    @Override
    public void updateVoucher() {
        // Sums the used amount of every voucher on the checkout. Vouchers of 10 and 5 give
        // quantity 2 and total 15, and an empty list gives quantity 0 with the untouched new
        // Money.
        Money total = new Money();

        for(Voucher voucher : mCartManager.getCheckout().getVoucherList()) {
            total = total.add(voucher.getUsedAmount());
        }

        updateVoucherValue(mCartManager.getCheckout().getVoucherList().size(), total);
    }

    @Override
    public void removeCheckout() {
        // The checkout is dropped locally and the total refreshed before the network call, so the
        // card shows cart-only values while the coupon is removed.
        showLoading();
        mCartManager.removeCheckout();
        updateTotal();

        if (mCartManager.hasCart()) {
            mCartApiService.removeCoupon()
                    .flatMap(new Func1<BaseApiResponse, Observable<Cart>>() {
                        @Override
                        public Observable<Cart> call(BaseApiResponse baseApiResponse) {
                            if (!baseApiResponse.hasErrors()) {
                                return mCartApiService.getCart(mCartManager.getCart().getId());
                            } else {
                                return Observable.just(mCartManager.getCart());
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(((BaseActionBarActivity) getContext()).bindToLifecycle())
                    .subscribe(new Action1<Cart>() {
                        @Override
                        public void call(Cart cart) {
                            // Loading is hidden only here. When there is no cart, no request is
                            // made and this never runs.
                            hideLoading();
                            mCartView.reloadCart(cart);
                        }
                    });
        }
    }

    @Override
    public Boolean hasAmountDue() {
        // With no checkout yet, an amount is always treated as due. Once a checkout exists, the
        // answer is whether its amount due holds a value.
        return !mCartManager.hasCheckout() ? Boolean.TRUE
                : mCartManager.getCheckout().getAmountDue().hasValue();
    }

    private void rollBackOneClick() {
        // The null check is needed because mProgressDialog exists only after oneClickCheckout, and
        // the regular checkout path also ends here.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Every failure path shows the same generic error, and the cart screen decides how to undo
        // the one-click state.
        mCartView.rollBackOneClick(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
    }
}
