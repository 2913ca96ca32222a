/*
 * Shows the shopping cart as a list and drives line edits, freight quotes and one-click checkout
 * through Rx subjects that onAttach wires once. Pushing a cart id updates and then refetches the
 * cart, which arrives in onNext. Pushing a checkout id fetches the checkout and then pushes the
 * cart id. Line update and remove requests and freight searches each run through their own
 * subject. onNext rebuilds CartManager, the adapter and the checkout card, and a line change sets
 * a flag so that onCompleted starts one more refresh. One-click goes from login to checkout
 * creation, then card, address and freight data, an address update, a checkout refetch and a cart
 * reload; deep-linked lines are added one at a time before the first load.
 */
package com.b2w.droidwork.fragment.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.cart.BaseCartActivity;
import com.b2w.droidwork.adapter.cart.CartAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.analytics.CheckoutStep;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.B2WAccountManagerCallback;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.customview.cart.CartDividerView;
import com.b2w.droidwork.customview.cart.EmptyCartView;
import com.b2w.droidwork.customview.checkout.CheckoutCardView;
import com.b2w.droidwork.customview.freight.FreightCardView;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartCustomer;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.librato.Gauge;
import com.b2w.droidwork.model.b2wapi.librato.Librato;
import com.b2w.droidwork.model.b2wapi.paymentinfo.CreditCardPaymentInfo;
import com.b2w.droidwork.model.b2wapi.pdg.oneclick.PDGOneClickResponse;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.response.context.pdg.OneClickContext;
import com.b2w.droidwork.network.service.CartApiService;
import com.b2w.droidwork.network.service.CheckoutApiService;
import com.b2w.droidwork.network.service.CustomerApiService;
import com.b2w.droidwork.network.service.FreightApiService;
import com.b2w.droidwork.network.service.LibratoApiService;
import com.b2w.droidwork.network.service.PDGApiService;
import com.b2w.droidwork.presenter.cart.CartView;
import com.b2w.droidwork.presenter.cart.checkout.CheckoutController;
import com.b2w.droidwork.presenter.cart.checkout.CheckoutView;
import com.b2w.droidwork.presenter.cart.checkout.oneclick.OneClickController;
import com.b2w.droidwork.presenter.cart.checkout.oneclick.OneClickView;
import com.b2w.droidwork.presenter.cart.line.CartLineView;
import com.b2w.droidwork.presenter.freight.FreightController;
import com.b2w.droidwork.presenter.freight.FreightResultView;
import com.b2w.droidwork.presenter.freight.FreightView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;

/**
 * Fragment for the list of products of the cart
 */
public class CartListFragment extends BaseListFragment<Cart> implements
        CartView,
        FreightController,
        OneClickController {

    /**
     * Key looked up in an error response's additional info; its presence marks a stock limit and
     * its value is parsed as the largest quantity allowed.
     */
    public static final String MAX_ALLOWED_QUANTITY = "maxAllowedQuantity";

    /**
     * Reused gauge list for metrics; the one-click error path clears it before adding and sends a
     * copy.
     */
    private List<Gauge> gauges;

    /**
     * Last freight from a freight search or from one-click data; passed to the checkout card's
     * updateValues and may be null before the first quote.
     */
    private Freight mFreight;

    private CartAdapter mAdapter;

    /**
     * Card, brand and address come from the one-click context; the address is also compared with
     * the checkout's delivery address before updating it.
     */
    private CreditCard mCreditCard;

    private String mCreditCardBrand;

    private Address mAddress;

    private CartDividerView mDividerView;

    /**
     * Services are built in onAttach with the activity, so they are null before the fragment is
     * attached.
     */
    private CartApiService mCartApiService;
    private FreightApiService mFreightApiService;
    private CustomerApiService mCustomerApiService;
    private CheckoutApiService mCheckoutApiService;
    private LibratoApiService mLibratoApiService;
    private PDGApiService mPdgApiService;

    /**
     * The checkout card is built in onCreateView, the one-click view is taken from it in
     * onViewCreated, and the freight view is replaced by whichever FreightView last passed the
     * freight filter.
     */
    private CheckoutView mCheckoutView;
    private FreightView mFreightView;
    private OneClickView mOneClickView;

    /**
     * Each emitted FreightView asks for a freight quote for its zip, if the filter in onAttach
     * lets it through.
     */
    private PublishSubject<FreightView> mFreightViewPublishSubject;
    /**
     * Each checkout id is fetched, stored in CartManager and followed by a push of the cart id, so
     * a checkout refresh always ends in a cart refetch.
     */
    private PublishSubject<String> mCheckoutIdPublishSubject;
    /**
     * Each cart id triggers an update of the cart and then a fetch of that cart, whose result goes
     * to onNext.
     */
    private PublishSubject<String> mCartIdPublishSubject;
    private PublishSubject<CartLineView> mUpdateLinePublishSubject;
    private PublishSubject<CartLineView> mRemoveLinePublishSubject;

    /**
     * Handed to CartAdapter; being a ReplaySubject, any subscriber gets every freight emitted
     * before it subscribed as well as later ones.
     */
    private ReplaySubject<Freight> mCartLineFreightSubject;

    /**
     * Line view of the latest update or remove; the response handlers, the stock alert and onNext
     * read it.
     */
    private CartLineView mCurrentCartLineView;

    /**
     * Set from CartManager in onStart, by the cart-id pipeline, from the first cart in onNext, or
     * after deep-link adds complete.
     */
    private String mCartId;

    private SSOManager mSsoManager = B2WApplication.getSSOManager();
    private CartManager mCartManager;

    /**
     * Deep-link lines waiting to be added; popping takes the last pushed first, so lines are sent
     * in reverse of the argument list order.
     */
    private Stack<CartLine> mCartLineStack;
    /**
     * Drives the deep-link adds one line per response, with null as the end signal.
     */
    private PublishSubject<CartLine> mAddLinePublishSubject;

    /**
     * Line whose add request is in flight; the success handler registers it with the activity.
     */
    private CartLine mCurrentCartLine;

    /**
     * Shared by saving a line and by one-click; each user dismisses any previous dialog before
     * showing or continuing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Makes setupOneClick run only for the first cart that has lines.
     */
    private boolean mFirstTimeLoadCart = true;
    /**
     * Set after a successful line update or remove so the following onCompleted runs
     * updateCartInfo once.
     */
    private boolean mShouldUpdateCartInfo = false;

    private AnalyticsHelper mAnalyticsHelper;

    /**
     * Read in onAttach from the feature extra; true places freight, checkout and divider views as
     * list headers, false places them as footers.
     */
    private Boolean mNewLayoutCart;

    /**
     * Subjects are created here so they exist before onAttach subscribes to them and before any
     * push.
     */
    public CartListFragment() {
        super();
        mCartManager = B2WApplication.getCartManager();
        mFreightViewPublishSubject = PublishSubject.create();
        mCheckoutIdPublishSubject = PublishSubject.create();
        mCartIdPublishSubject = PublishSubject.create();
        mUpdateLinePublishSubject = PublishSubject.create();
        mRemoveLinePublishSubject = PublishSubject.create();
        mCartLineFreightSubject = ReplaySubject.create();
        mCartLineStack = new Stack<>();
        mAddLinePublishSubject = PublishSubject.create();
        gauges = new ArrayList<>();
    }

    /**
     * onStart casts this value back to List<CartLine>, so callers pass such a list or null; an
     * empty or null list means no deep-link adds.
     */
    public static CartListFragment newInstance(final Serializable cartLineList) {
        final CartListFragment fragment = new CartListFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("cartLineList", cartLineList);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        // Relies on arguments set by newInstance.
        final List<CartLine> cartLineList = (List<CartLine>) getArguments().getSerializable("cartLineList");

        // Three cases: deep-linked lines are added first, a missing cart is created by the
        // activity, or an existing cart only has its id recorded.
        if (cartLineList != null && !cartLineList.isEmpty()) {
            setContentShown(false);

            for (final CartLine cartLine : cartLineList) {
                mCartLineStack.add(cartLine);
            }

            cartLineList.clear();

            addProductsFromDeepLinking();
        } else if (!mCartManager.hasCart()) {
            // Waits for the activity's cart-creation observable; its cart goes to onNext like any
            // other cart result.
            setContentShown(false);
            ((BaseCartActivity) getActivity()).getCreateCartObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(this);
        } else if (mCartManager.hasCart()) {
            // Only the id is kept; updateCartInfo needs it to refetch the cart when no checkout
            // exists.
            mCartId = mCartManager.getCart().getId();
        }

        super.onStart();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mAnalyticsHelper = AnalyticsHelper.getInstance(activity);
        mCartApiService = new CartApiService(activity);
        mCheckoutApiService = new CheckoutApiService(activity);
        mFreightApiService = new FreightApiService(activity);
        mCustomerApiService = new CustomerApiService(activity);
        mPdgApiService = new PDGApiService(activity);
        mLibratoApiService = new LibratoApiService(activity);

        // Boolean.valueOf gives true only for the text "true" in any case; a missing extra uses
        // the default and gives false.
        mNewLayoutCart = Boolean.valueOf(B2WApplication.getFeatureByService(
                "cart_view").getExtra("new_layout_cart", "false"));

        mCartIdPublishSubject
                .flatMap(new Func1<String, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(final String cartId) {
                        // Recorded before the request so the getCart call below uses this id.
                        mCartId = cartId;

                        // The update carries the opn, epar and franq values held by CartManager.
                        return mCartApiService
                                .updateCart(
                                        new CartRequest(mCartManager.getOpn(),
                                                mCartManager.getEpar(),
                                                mCartManager.getFranq()));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    // A failed update is replaced by an empty response, so the cart is still
                    // fetched.
                    @Override
                    public Observable<? extends BaseApiResponse> call(final Throwable throwable) {
                        return Observable.just(new BaseApiResponse());
                    }
                })
                .flatMap(new Func1<BaseApiResponse, Observable<Cart>>() {

                    @Override
                    public Observable<Cart> call(final BaseApiResponse baseApiResponse) {
                        // The fetched cart is delivered to this fragment's onNext, since the
                        // fragment itself is the subscriber.
                        return mCartApiService.getCart(mCartId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this);

        mCheckoutIdPublishSubject
                .flatMap(new Func1<String, Observable<Checkout>>() {
                    @Override
                    public Observable<Checkout> call(final String checkoutId) {
                        return mCheckoutApiService.getCheckout(checkoutId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Checkout>() {
                    @Override
                    public void call(final Checkout checkout) {
                        mCartManager.setCheckout(checkout);

                        // Uses the cart id held by CartManager, not mCartId, to trigger the cart
                        // refetch.
                        mCartIdPublishSubject.onNext(mCartManager.getCart().getId());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        throwable.printStackTrace();
                    }
                });


        mUpdateLinePublishSubject
                .doOnNext(new Action1<CartLineView>() {
                    @Override
                    public void call(final CartLineView cartLineView) {
                        // Kept so the response handler and the stock alert can reach the same line
                        // view.
                        mCurrentCartLineView = cartLineView;
                        mCurrentCartLineView.showQuantityLoading();
                    }
                })
                .flatMap(new Func1<CartLineView, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(final CartLineView cartLineView) {
                        // The line already carries the new quantity chosen in its view.
                        return mCartApiService
                                .updateLine(cartLineView.getCartLine(), mCartManager.getCart().getId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(final BaseApiResponse response) {
                        if (!response.hasErrors()) {
                            // The id is pushed and the flag set in the same main-thread call; the
                            // refetched cart arrives later through observeOn, so onCompleted sees
                            // the flag.
                            mCartIdPublishSubject.onNext(mCartId);
                            mShouldUpdateCartInfo = true;
                        } else if (response.hasNetworkErrorOccurred()) {
                            setErrorView(mIdentifierUtils.getStringByIdentifier("cart_network_error"));
                        } else if (hasExeededStockQuantity(response)) {
                            // Only a stock-limit error gets an alert; other non-network errors
                            // show nothing here.
                            showStockQuantityAlert(response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        setErrorView(mIdentifierUtils.getStringByIdentifier("cart_update_quantity_error"));
                        throwable.printStackTrace();
                    }
                });


        mRemoveLinePublishSubject
                .doOnNext(new Action1<CartLineView>() {
                    @Override
                    public void call(final CartLineView cartLineView) {
                        // Kept so the handler can read its sku, store and saved state and hide its
                        // loading.
                        mCurrentCartLineView = cartLineView;
                        mCurrentCartLineView.showLoading();
                    }
                })
                .flatMap(new Func1<CartLineView, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(final CartLineView cartLineView) {
                        return mCartApiService
                                .removeLine(mCartManager.getCart().getId(), cartLineView.getCartLine().getId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(final BaseApiResponse response) {
                        // On success the activity drops the sku for that store, the cart is
                        // refetched, a further refresh is flagged and the toast text depends on
                        // whether saveLine marked the line as saved.
                        if (!response.hasErrors()) {
                            ((BaseCartActivity) activity)
                                    .removeSku(
                                            mCurrentCartLineView.getCartLine().getSku(),
                                            mCurrentCartLineView.getCartLine().getStoreId());

                            mCartIdPublishSubject.onNext(mCartId);
                            mShouldUpdateCartInfo = true;

                            if (mCurrentCartLineView.isSaved()) {
                                Toast.makeText(getActivity(),
                                        mIdentifierUtils.getStringByIdentifier("cart_save_product_toast_message"),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(),
                                        mIdentifierUtils.getStringByIdentifier("cart_remove_single_product"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.hasNetworkErrorOccurred()) {
                            setErrorView(mIdentifierUtils.getStringByIdentifier("cart_network_error"));
                        } else {
                            setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                            // Only the generic error path hides the line's loading indicator.
                            mCurrentCartLineView.hideLoading();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        throwable.printStackTrace();
                    }
                });


        mFreightViewPublishSubject
                .filter(new Func1<FreightView, Boolean>() {
                    @Override
                    public Boolean call(final FreightView freightView) {
                        // Drops requests with no cart, no view or a blank zip, so nothing is
                        // quoted and no progress shows.
                        return mCartManager.hasCart() && freightView != null
                                && StringUtils.isNotBlank(freightView.getCleanZip());
                    }
                })
                .doOnNext(new Action1<FreightView>() {
                    @Override
                    public void call(final FreightView freightView) {
                        // The emitted view becomes the current freight view that updateFreight
                        // later fills.
                        mFreightView = freightView;
                        mFreightView.showFreightProgress();
                    }
                })
                .flatMap(new Func1<FreightView, Observable<Freight>>() {
                    @Override
                    public Observable<Freight> call(final FreightView freightView) {
                        // Quotes by screen name, cleaned zip and the cart's freight product list.
                        return mFreightApiService.getFreight(
                                getString(R.string.cart_screen_name),
                                freightView.getCleanZip(),
                                mCartManager.getCart().getFreightProductList());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Freight>() {
                    @Override
                    public void call(final Freight freight) {
                        updateFreight(freight);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // A failed quote turns one-click off as well as showing the message.
                        rollBackOneClick(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Clamps the line to the stock limit and resends it at once, then tells the user. Example: a
     * limit of 3 selects the plural text for 3 with 3 filled in, sets the line quantity to 3 and
     * pushes the line into the update subject again. The Ok button only closes the dialog.
     */
    private void showStockQuantityAlert(final BaseApiResponse response) {
        final int maxQuantity = getMaxAvailableQuantity(response);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(R.string.cart_quantity_alert_title)
                .setMessage(getResources().getQuantityString(R.plurals.cart_quantity_alert_disclaimer, maxQuantity, maxQuantity))
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) { }
                });

        mCurrentCartLineView.getCartLine().setQuantity(maxQuantity);
        mUpdateLinePublishSubject.onNext(mCurrentCartLineView);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Checks only for the key; the error response and its additional info must be present whenever
     * the response has errors.
     */
    private boolean hasExeededStockQuantity(final BaseApiResponse response) {
        return response.getErrorResponse().getAdditionalInfo().containsKey(MAX_ALLOWED_QUANTITY);
    }

    /**
     * Integer.valueOf throws NumberFormatException on a non-numeric value, so this is called only
     * after the key has been found.
     */
    private Integer getMaxAvailableQuantity(final BaseApiResponse response) {
        return Integer.valueOf(
                response.getErrorResponse().getAdditionalInfo().get(MAX_ALLOWED_QUANTITY)
        );
    }

    /**
     * With a checkout, its id is refreshed first, which in turn refetches the cart; otherwise a
     * non-blank cart id refetches the cart directly; with neither, nothing loads.
     */
    private void updateCartInfo() {
        if (mCartManager.hasCheckout()) {
            mCheckoutIdPublishSubject.onNext(mCartManager.getCheckout().getId());
        } else if (StringUtils.isNotBlank(mCartId)) {
            mCartIdPublishSubject.onNext(mCartId);
        }
    }

    /**
     * Adds the products coming from deep linking to the cart, one at a time.
     */
    private void addProductsFromDeepLinking() {

        // The subscription is set up first and then seeded below; each response pushes the next
        // popped line. Example: lines A, B, C in the argument list are sent as C, then B, then A,
        // and the following null completes the chain.
        mAddLinePublishSubject
                .doOnNext(new Action1<CartLine>() {
                    @Override
                    public void call(final CartLine cartLine) {
                        // A null line means the stack is empty; completing the subject fires the
                        // completion action further down.
                        if (cartLine != null) {
                            mCurrentCartLine = cartLine;
                        } else {
                            mAddLinePublishSubject.onCompleted();
                        }
                    }
                })
                .filter(new Func1<CartLine, Boolean>() {
                    @Override
                    public Boolean call(final CartLine cartLine) {
                        // Also drops lines while CartManager has no cart; null never reaches the
                        // add request.
                        return cartLine != null && mCartManager.hasCart();
                    }
                })
                .flatMap(new Func1<CartLine, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(final CartLine cartLine) {
                        return mCartApiService
                                .addLine(cartLine, mCartManager.getCart().getId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(final BaseApiResponse response) {

                        // A successful add is mirrored in the activity's cart manager using the
                        // remembered line.
                        if (!response.hasErrors()) {
                            ((BaseCartActivity) getActivity())
                                    .addToCartManager(
                                            mCurrentCartLine.getStoreId(),
                                            mCurrentCartLine.getSku(),
                                            mCurrentCartLine.getProductId(),
                                            false);
                        } else if (response.hasNetworkErrorOccurred()) {
                            setErrorView(mIdentifierUtils.getStringByIdentifier("cart_network_error"));
                        } else {
                            setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        }

                        // The next line is pushed whatever the outcome, so one failed add does not
                        // stop the rest.
                        mAddLinePublishSubject.onNext(getNextCartLineFromStack());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // After the last line, the cart id is taken from CartManager and loadData
                        // refreshes the screen.
                        mCartId = mCartManager.getCart().getId();

                        loadData();
                    }
                });



        // Starts the chain with the first popped line; with an empty stack this is null and
        // completes immediately.
        mAddLinePublishSubject.onNext(getNextCartLineFromStack());
    }

    /**
     * Returns null on an empty stack, which the deep-link chain treats as its end signal.
     */
    public CartLine getNextCartLineFromStack() {
        if (mCartLineStack.isEmpty()) {
            return null;
        }
        return mCartLineStack.pop();
    }

    /**
     * One-click brings its own freight, so the freight view is hidden while the stored card and
     * address are shown.
     */
    private void showOneClickViews() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        hideFreightView();

        mOneClickView.showCreditCard(mCreditCard, mCreditCardBrand);
        mOneClickView.showAddress(mAddress);

        enableOneClick(true);
    }

    /**
     * Records that one-click was set up; commit writes synchronously.
     */
    private void setOneClickEnabledSharedPref() {
        final SharedPreferences.Editor editor = B2WApplication.getSharedPreferences().edit();
        editor.putBoolean("hasOneClickEnabled", true);
        editor.commit();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Freight and checkout cards are created here, after the base view, so reloadFooterViews
        // can attach them to mListView.
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        mFreightView = new FreightCardView(getActivity());
        ((BaseCompatCardView) mFreightView).setNoBorder(false);

        mCheckoutView = new CheckoutCardView(getActivity(), this, this);


        // A freight result reaches the freight card itself, the checkout card and the checkout
        // card's inner result view.
        mFreightView.addFreightResultView((FreightResultView) mFreightView);
        mFreightView.addFreightResultView((FreightResultView) mCheckoutView);
        mFreightView.addFreightResultView(mCheckoutView.getFreightResultView());
        mFreightView.setFreightController(this);

        mDividerView = new CartDividerView(getActivity());

        // Needs mNewLayoutCart, which onAttach has already set.
        reloadFooterViews();

        return v;
    }

    /**
     * Each view is removed before being added, so repeated calls do not add duplicates and restore
     * a fixed order: freight, checkout, divider as headers, or divider, freight, checkout as
     * footers. Removing a view that is not attached just returns false.
     */
    private void reloadFooterViews() {
        if (mNewLayoutCart) {
            mListView.removeHeaderView((View) mFreightView);
            mListView.removeHeaderView((View) mCheckoutView);
            mListView.removeHeaderView(mDividerView);

            mListView.addHeaderView((View) mFreightView);
            mListView.addHeaderView((View) mCheckoutView);
            mListView.addHeaderView(mDividerView);
        } else {
            mListView.removeFooterView(mDividerView);
            mListView.removeFooterView((View) mFreightView);
            mListView.removeFooterView((View) mCheckoutView);

            mListView.addFooterView(mDividerView);
            mListView.addFooterView((View) mFreightView);
            mListView.addFooterView((View) mCheckoutView);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity's toolbar is found by identifier, colored and made the action bar.
        mToolbar = (Toolbar) getActivity().findViewById(mIdentifierUtils.getItemIdByIdentifier("toolbar"));
        mToolbar.setBackgroundColor(mIdentifierUtils.getColorByIdentifier("color_primary"));
        ((BaseActionBarActivity) getActivity()).setSupportActionBar(mToolbar);
        // Needs the checkout card that onCreateView created.
        mOneClickView = mCheckoutView.getOneClickView();
    }

    /**
     * Loading means refreshing through the checkout or cart id, as updateCartInfo decides.
     */
    @Override
    public void loadData() { updateCartInfo(); }

    @Override
    public void onNext(final Cart cart) {
        // A null cart only hides the menu and skips onCompleted.
        if (cart == null) {
            ((BaseCartActivity) getActivity()).hideMenu();
        } else {
            // An id that is already known is kept.
            if (StringUtils.isBlank(mCartId)) {
                mCartId = cart.getId();
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // CartManager is cleared before refilling, so a cart without lines leaves it empty.
            mCartManager.clearCart();
            if (cart.hasCartLines()) {
                ((BaseCartActivity) getActivity()).showMenu();
                mCartManager.setCart(cart);
                // Totals use the last freight, which may still be null.
                mCheckoutView.updateValues(cart.getTotal(), cart.getDiscounts(), mFreight);

                // Every line's sku is registered again, since the manager was just cleared.
                for (final CartLine cartLine : cart.getCartLines()) {
                    mCartManager.addSku(
                            cartLine.getStoreId(),
                            cartLine.getSku(),
                            cartLine.getProductId());
                }

                ((BaseCartActivity) getActivity()).updateTitle();
                mCheckoutView.updateTotalItems(mCartManager.getCart().getTotalItems());
                if (mFirstTimeLoadCart) {
                    mFirstTimeLoadCart = false;
                    // Runs only for the first cart with lines.
                    mCheckoutView.setupOneClick();
                }
                // Re-quotes freight on each load, provided the current freight view holds a
                // non-blank zip.
                mFreightViewPublishSubject.onNext(mFreightView);
                mCheckoutView.finishInitialLoading();
                if (mCurrentCartLineView != null) {
                    mCurrentCartLineView.hideQuantityLoading();
                }
                // An invalid cart marks products unavailable and removes the freight view.
                checkValidCart();

                // Card and address are shown again only when one-click is on, a checkout exists
                // and both values are loaded.
                if (mCheckoutView.isOneClickActivated()
                        && mCartManager.hasCheckout()
                        && getAddress() != null
                        && getCreditCard() != null) {
                    mOneClickView.showCreditCard(getCreditCard(), mCreditCardBrand);
                    mOneClickView.showAddress(getAddress());
                }

                // The payment part follows whether the checkout's amount due has a value.
                if (mCartManager.getCheckout() != null) {
                    if (mCartManager.getCheckout().getAmountDue().hasValue()) {
                        mOneClickView.showOneClickPayment();
                    } else {
                        mOneClickView.hideOneClickPayment();
                    }
                }

                // The adapter is built once with the freight replay subject; later carts reload
                // it.
                if (mAdapter == null) {
                    mAdapter = new CartAdapter(getActivity(), this, cart, mCartLineFreightSubject);
                    mListView.setPadding(0, 0, 0, 0);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.reload(cart);
                }
            } else {
                ((BaseCartActivity) getActivity()).hideMenu();
                if (mCartManager.getItemCount() == 0) {
                    // The empty view appears only when the manager counts no items.
                    setContentView(getEmptyViewResource());
                }
            }
            // Called for every non-null cart so a refresh flagged by a line change runs.
            onCompleted();
        }
    }

    @Override
    public void onError(final Throwable throwable) {
        // The base handling runs first, then a generic toast.
        super.onError(throwable);
        setErrorView(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        if (mShouldUpdateCartInfo) {
            // The flag is cleared before the refresh so the cart it brings back does not trigger
            // another. Example: a quantity update sets the flag, the refetched cart reaches here
            // once and starts one updateCartInfo, and that cart's return finds the flag false.
            mShouldUpdateCartInfo = false;
            updateCartInfo();
        }
    }

    private void checkValidCart() {
        // A valid cart changes nothing; the freight view is not put back here.
        if (!mCartManager.getCart().isValid()) {
            mCheckoutView.unavailableProducts();

            if (mNewLayoutCart) {
                mListView.removeHeaderView((View) mFreightView);
            } else {
                mListView.removeFooterView((View) mFreightView);
            }
        }
    }

    @Override
    public View getEmptyViewResource() { return new EmptyCartView(getActivity()); }

    @Override
    public void reloadCart(final Cart cart) {
        // Same path as a cart from the subjects.
        onNext(cart);
    }

    @Override
    public void saveLine(final CartLineView cartLineView) {
        // The dialog is dismissed by onNext when the refetched cart arrives.
        mProgressDialog =
                ProgressDialog.show(getActivity(), null, mIdentifierUtils.getStringByIdentifier("cart_save_product_message"));
        // Marks the line so the remove handler shows the save message instead of the removal
        // message.
        cartLineView.setSaved();
        ((BaseCartActivity) getActivity()).saveProduct(cartLineView.getCartLine());
        // Saving ends by removing the line from the cart.
        mRemoveLinePublishSubject.onNext(cartLineView);
    }

    @Override
    public void showProduct(final CartLineView cartLineView) {
        ((BaseCartActivity) getActivity()).showProduct(cartLineView.getCartLine());
    }

    @Override
    public void showQuantityAlert() {
        // The event is tracked before the activity shows its dialog.
        mAnalyticsHelper.trackAction(getString(R.string.analytics_key_action_cartline_quantity_above_limit));

        ((BaseCartActivity) getActivity()).showQuantityAlertDialog();
    }

    @Override
    public void updateLine(final CartLineView cartLineView) {
        // Quantity changes go through the update subject so their responses are handled in order
        // on the main thread.
        mUpdateLinePublishSubject.onNext(cartLineView);
    }

    @Override
    public void removeLine(final CartLineView cartLineView) {
        mRemoveLinePublishSubject.onNext(cartLineView);
    }

    @Override
    public void showFreightView() {
        // Re-adds all three views, restoring the order after hideFreightView.
        reloadFooterViews();
    }

    @Override
    public void hideFreightView() {
        // Removes the freight view from the side that matches the layout flag.
        if (mNewLayoutCart) {
            mListView.removeHeaderView((View) mFreightView);
        } else {
            mListView.removeFooterView((View) mFreightView);
        }
    }

    @Override
    public void activateOneClick() {
        // With no cart or no lines, one-click is turned off with a generic error.
        if (!mCartManager.hasCart() || mCartManager.getCart().getCartLines().isEmpty()) {
            rollBackOneClick(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
        } else {
            if (!mSsoManager.isLogged()) {
                // Logged-out users are sent to login; the callback turns one-click on and loads
                // its data.
                AnalyticsHelper.getInstance(getActivity()).trackCheckoutStep(CheckoutStep.LOGIN);

                Bundle bundle = mSsoManager.getAccountCredentials(getActivity(), new B2WAccountManagerCallback() {
                    @Override
                    protected void afterResult(final Bundle bundle) {
                        enableOneClick(true);
                        mCheckoutView.setOneClick(true);
                        getOneClickInfo();
                        ((BaseActionBarActivity) getActivity()).getUserHistory();
                    }
                });

                // A null credentials bundle turns the switch off right away; the callback stays
                // registered.
                if (bundle == null) {
                    enableOneClick(false);
                    mCheckoutView.setOneClick(false);
                }
            } else {
                // Already logged in, so one-click data is loaded directly.
                getOneClickInfo();
            }
        }
    }

    @Override
    public CreditCard getCreditCard() { return mCreditCard; }

    @Override
    public Address getAddress() { return mAddress; }

    private void getOneClickInfo() {
        // Progress shows on the freight view while one-click data loads.
        mFreightView.showFreightProgress();

        // Without a checkout, the cart is first tied to the customer id and token, a checkout is
        // created and then fetched; any failure along the way turns one-click off.
        if (!mCartManager.hasCheckout()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            mProgressDialog = ProgressDialog
                    .show(getActivity(), null, mIdentifierUtils.getStringByIdentifier("account_register_processing"));

            mCartApiService
                    .updateCart(new CartRequest(new CartCustomer(
                            mSsoManager.getCustomerId(),
                            mSsoManager.getCustomerToken(),
                            false)))
                    .subscribe(new Action1<BaseApiResponse>() {
                        @Override
                        public void call(final BaseApiResponse baseApiResponse) {
                            mCheckoutApiService.createCheckout()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMap(new Func1<BaseApiResponse, Observable<Checkout>>() {
                                        @Override
                                        public Observable<Checkout> call(final BaseApiResponse baseApiResponse) {
                                            // Reads the checkout id from CartManager; if no
                                            // checkout is there, the call throws and the error
                                            // handler turns one-click off.
                                            return mCheckoutApiService.getCheckout(mCartManager.getCheckout().getId());
                                        }
                                    })
                                    .subscribe(new Action1<Checkout>() {
                                        @Override
                                        public void call(final Checkout checkout) {
                                            if (checkout.hasErrors()) {
                                                rollBackOneClick(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                                            } else {
                                                // The fetched checkout is stored before one-click
                                                // data is requested, since getOneClick reads its id.
                                                mCartManager.setCheckout(checkout);

                                                getOneClickData();
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(final Throwable throwable) {
                                            rollBackOneClick(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                                        }
                                    });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            rollBackOneClick(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        }
                    });
        } else {
            // An existing checkout goes straight to the one-click request.
            getOneClickData();
        }
    }

    private void getOneClick() {
        // Requests one-click data for the customer, checkout and cart lines and wraps it with the
        // current checkout in a OneClickContext.
        mPdgApiService.getOneClickInfo(
                mSsoManager.getCustomerId(),
                mSsoManager.getCustomerToken(),
                mCartManager.getCheckout().getId(),
                mCartManager.getCart().getCartLines()
        ).flatMap(new Func1<PDGOneClickResponse, Observable<OneClickContext>>() {
            @Override
            public Observable<OneClickContext> call(final PDGOneClickResponse pdgOneClickResponse) {
                return Observable.just(new OneClickContext(pdgOneClickResponse, mCartManager.getCheckout()));
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<OneClickContext>() {
                    @Override
                    public void call(final OneClickContext oneClickContext) {
                        // Any message is shown first; freight errors open the activity's freight
                        // dialog with the context's code.
                        if (oneClickContext.shouldShowErrorMessage()) {
                            if (oneClickContext.hasFreightError()) {
                                ((BaseActionBarActivity) getActivity())
                                        .showFreightDialog(oneClickContext.getFreightErrorCode());
                            } else {
                                setErrorView(mIdentifierUtils.getStringByIdentifier(oneClickContext.getErrorMessage()));
                            }
                        }

                        // The context then chooses to turn one-click off, to ask for a credit
                        // card, or to apply its card, address and freight.
                        if (oneClickContext.shouldDisableOneClick()) {
                            rollBackOneClick();
                        } else if (oneClickContext.shouldShowAddOneClick()) {
                            customerAddCreditCard();
                        } else {
                            // The zip is cleared, since freight now comes from the one-click data.
                            mFreightView.clearZip();
                            mCreditCard = oneClickContext.getCreditCard();
                            mAddress = oneClickContext.getAddress();
                            mFreight = oneClickContext.getFreight();

                            // Brand, installments and totals based on the amount due are updated
                            // only when payment info is not hidden.
                            if (!oneClickContext.shouldHidePaymentInfo()) {
                                final CreditCardPaymentInfo creditCardPaymentInfo = oneClickContext.getCreditCardPaymentInfo();

                                mCreditCardBrand = creditCardPaymentInfo.getCreditCardInfo().getCardBrand();

                                mCheckoutView.updateValues(mCartManager.getCheckout().getAmountDue(),
                                        mCartManager.getCart().getDiscounts(), mFreight);
                                mOneClickView.showInstallments(creditCardPaymentInfo.getInstallments());
                            }

                            updateFreight(mFreight);

                            ((CheckoutController) mCheckoutView).updateVoucher();

                            mCheckoutView.enableSwitch(true);
                            showOneClickViews();
                            setOneClickEnabledSharedPref();

                            // The checkout is re-fetched last, after its address change has
                            // answered, which in turn reloads the cart with the updated values.
                            updateCheckoutAddress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        throwable.printStackTrace();

                        // The gauge list is cleared first, so each send holds only this
                        // load-error gauge.
                        gauges.clear();
                        gauges.add(new Gauge("one-click.load-error", 1,
                                mIdentifierUtils.getStringByIdentifier("api_librato_source")));

                        // Sends a copy of the list, so later changes to gauges do not reach the
                        // request.
                        mLibratoApiService.sendLibrato(new Librato(new ArrayList<>(gauges), null));

                        rollBackOneClick(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                    }
                });
    }

    private void updateCheckoutAddress() {
        // The address is sent only when it differs from the checkout's delivery address. The
        // checkout is re-fetched once that request has answered, or at once when none is sent.
        if (mAddress != null
                && mCartManager.getCheckout() != null
                && !mCartManager.getCheckout().getDeliveryAddressId().equals(mAddress.getId())) {
            mCheckoutApiService.updateAddress(mAddress.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseApiResponse>() {
                        @Override
                        public void call(final BaseApiResponse response) {
                            // The response is not inspected; any answer triggers the checkout
                            // refetch.
                            mCheckoutIdPublishSubject.onNext(mCartManager.getCheckout().getId());
                        }
                    });
        } else {
            // This branch also needs a checkout in CartManager, which getOneClick has already
            // required.
            mCheckoutIdPublishSubject.onNext(mCartManager.getCheckout().getId());
        }
    }

    private void getOneClickData() {
        // Closes the checkout-creation dialog before one-click data is requested.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        getOneClick();
    }

    @Override
    public void callFreightSearch() {
        // Re-sends the current freight view through the filter, so a blank zip does nothing.
        mFreightViewPublishSubject.onNext(mFreightView);
    }

    @Override
    public void updateFreight(final Freight freight) {
        // The result is shown, stored for totals and replayed to the line views.
        mFreightView.hideFreightProgress();
        mFreightView.showFreightResult(freight);
        mFreight = freight;
        mCartLineFreightSubject.onNext(freight);

        // The buy button follows whether the freight is valid.
        if (freight.isValid()) {
            mCheckoutView.enableBuyButton(true);
        } else {
            mCheckoutView.enableBuyButton(false);
        }

        // An invalid cart still removes the freight view after a quote.
        checkValidCart();
    }

    @Override
    public void enableOneClick(final Boolean isEnabled) {
        // The tracked action includes the new state.
        mAnalyticsHelper.trackAction(getString(R.string.analytics_key_action_one_click_enable, isEnabled));

        mCheckoutView.checkSwitch(isEnabled);
        mCheckoutView.enableSwitch(true);
        // Turning off removes the checkout through the controller, hides the one-click view and
        // re-enables buying.
        if (!isEnabled) {
            ((CheckoutController) mCheckoutView).removeCheckout();
            mCheckoutView.hideOneClickView();
            mCheckoutView.enableBuyButton(true);
        }
    }

    @Override
    public void updateInstallmentValue(final InstallmentOption installmentOption) {
        // Delegates to the checkout card.
        mCheckoutView.updateInstallmentValue(installmentOption);
    }

    public void customerAddCreditCard() {
        // Fetches the customer so the activity can build the add-card intent; errors turn
        // one-click off.
        mCustomerApiService
                .getCustomer(getString(R.string.cart_screen_name),
                        mSsoManager.getCustomerId(), mSsoManager.getCustomerToken())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Customer>() {
                    @Override
                    public void call(final Customer customer) {
                        if (!customer.hasErrors()) {
                            // Started through the activity with request code 5.
                            getActivity().startActivityForResult(
                                    ((BaseCartActivity) getActivity())
                                            .getAddCreditCardActivityIntent(customer),
                                    5);
                        } else {
                            rollBackOneClick(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        rollBackOneClick(mIdentifierUtils.getStringByIdentifier("cart_generic_error"));
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected int getListLayoutResource() {
        // Layout is resolved by identifier.
        return mIdentifierUtils.getLayoutByIdentifier("fragment_cart_list");
    }

    @Override
    public void rollBackOneClick() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mCheckoutView.hideLoading();
        mCheckoutView.enableSwitch(true);
        mCheckoutView.enableBuyButton(true);
        enableOneClick(false);
    }

    @Override
    public void rollBackOneClick(final String customErrorMessage) {
        // Shows the message before resetting one-click.
        setErrorView(customErrorMessage);

        rollBackOneClick();
    }

    private void setErrorView(final String text) {
        // Every error in this fragment is shown as a short toast.
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
