/*
 * Card view with an add-to-cart button and a buy-now button for the product set on it. Buy now
 * checks that a SKU is selected and then hands off to the subclass through getUserInfo. Add to
 * cart checks the product options and the SKU, then calls the hosting BaseActionBarActivity's
 * addToCart. It may also look up product services to open ProductServicesActivity or the cart.
 * setProduct, setProductView and setSelectedSku feed the state that both taps read.
 * getOneClickInfo publishes the customer id and token on mOneClickPublishSubject, to which the
 * subclass subscribes from init.
 */
package com.b2w.droidwork.customview.card.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.b2w.droidwork.AnswersUtils;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.FacebookUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.activity.ProductServicesActivity;
import com.b2w.droidwork.activity.cart.BuyNowActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.b2wapi.cart.CartCustomer;
import com.b2w.droidwork.model.b2wapi.cart.CartRequest;
import com.b2w.droidwork.model.b2wapi.productservice.ProductService;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.network.service.AddressApiService;
import com.b2w.droidwork.network.service.CartApiService;
import com.b2w.droidwork.network.service.CreditCardApiService;
import com.b2w.droidwork.network.service.ProductServicesApiService;
import com.b2w.droidwork.presenter.product.ProductView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Abstract implementation of the card view that will show Buy and Add Contextual
 * buttons
 */
public abstract class BaseBuyButtonCardView extends BaseCompatCardView {
    protected SSOManager mSsoManager;
    /**
     * Cart state shared through the application, used for hasCart, hasSkuStore and getCart below.
     */
    protected CartManager mCartManager = B2WApplication.getCartManager();

    protected CreditCardApiService mCreditCardApiService;
    protected AddressApiService mAddressApiService;
    protected ProductServicesApiService mProductServicesApiService;
    protected CartApiService mCartApiService;

    protected TextView mBuyButtonAddToCart;
    protected TextView mBuyButtonBuyNow;

    protected String mCustomerId;
    protected String mCustomerToken;

    private Product mProduct;
    protected ProgressDialog mProgressDialog;
    /**
     * True when the selected SKU and store are already in the cart; kept by isProductAdded, and
     * while true an add-to-cart tap only shows a toast.
     */
    private Boolean isAdded = false;
    protected Context mContext;
    private String mSku;

    private ProductView mProductView;
    /**
     * Read once in init from the "new_buy_button_behavior" feature; it decides whether services
     * open for a result, whether the cart opens when no services exist, and whether the cross-sell
     * dialog is replaced by just clearing the flag.
     */
    private Boolean mNewBuyButtonBehavior;
    /**
     * Starts true and is only ever set to false here, so once cleared the cross-sell dialog is not
     * shown again for this view instance.
     */
    private Boolean shouldShowCrossSell = true;
    private AnswersUtils mAnswers;

    /**
     * Emits {customerId, customerToken} pairs; a PublishSubject delivers only to observers already
     * subscribed, which is why init subscribes before any button can be tapped.
     */
    protected PublishSubject<String[]> mOneClickPublishSubject = PublishSubject.create();

    protected FacebookUtils facebookUtils = new FacebookUtils();


    // Abstract Methods
    protected abstract void getUserInfo();
    /**
     * Subclass hook; init calls it after the API services are built.
     */
    protected abstract void createAddAddressRequest();
    protected abstract void subscribeToOneClickData();

    /**
     * The super call inflates the "view_card_buy_button" layout, so the views are present for
     * init. mSsoManager is set first, so it already holds a value when init calls
     * subscribeToOneClickData.
     */
    public BaseBuyButtonCardView(Context context, AttributeSet attrs) {
        super(context, attrs, "view_card_buy_button");
        mContext = context;
        mSsoManager = B2WApplication.getSSOManager();
        init();
    }

    private void init() {
        mCreditCardApiService = new CreditCardApiService(getContext());
        mAddressApiService = new AddressApiService(getContext());
        mProductServicesApiService = new ProductServicesApiService(getContext());
        mCartApiService = new CartApiService(getContext());

        // Boolean.valueOf gives true only for "true" (any case); a missing extra falls back to
        // "false".
        mNewBuyButtonBehavior = Boolean.valueOf(B2WApplication.getFeatureByService("new_buy_button_behavior")
                .getExtra("buy_button_active", "false"));

        subscribeToOneClickData();

        setRadius(0);
        // Clears any listener on the card itself; taps are handled by the two buttons wired below.
        setOnClickListener(null);
        mBuyButtonAddToCart = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_button_add_to_cart"));
        mBuyButtonBuyNow = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_button_buy_now"));

        mBuyButtonAddToCart.setOnClickListener(getAddToCartOnClickListener());
        mBuyButtonBuyNow.setOnClickListener(getBuyNowOnClickListener());

        mAnswers = new AnswersUtils();
    }

    @NonNull
    private OnClickListener getBuyNowOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(mSku)) {
                    mProductView.showError(null, mIdentifierUtils.getStringByIdentifier("product_no_sku_selected_buy"));
                } else {
                    getUserInfo();
                }
            }
        };
    }

    @NonNull
    private OnClickListener getAddToCartOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up on every tap and passed to addToCart; the services callbacks below
                // hide it again.
                final ProgressBar progressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("buy_button_progress_bar"));

                // For fashion products, "missingSize" and "missingColor" each show their own
                // error; any other value shows nothing here.
                if (mProduct.isFashionProduct()) {
                    String missingOption = mProductView.getMissingOption();

                    if (missingOption.equals("missingSize")) {
                        mProductView.showError(null, mIdentifierUtils.getStringByIdentifier("product_missing_size"));
                    } else if (missingOption.equals("missingColor")) {
                        mProductView.showError(null,
                                mIdentifierUtils.getStringByIdentifier("product_missing_color"));
                    }
                }

                // Only a non-fashion product stops here on a blank SKU. A fashion product with a
                // blank SKU goes on to the else branch, but the SKU checks at 156 and 219 then
                // skip both the add and the cross-sell.
                if (StringUtils.isBlank(mSku) && !mProduct.isFashionProduct()) {
                    mProductView.showError(null,
                            mIdentifierUtils.getStringByIdentifier("product_no_sku_selected_buy"));

                } else {
                    if (isAdded) {
                        Toast.makeText(getContext(),
                                mIdentifierUtils.getStringByIdentifier("add_to_cart_twice"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (StringUtils.isNotBlank(mSku)) {
                            AnalyticsHelper.getInstance(getContext()).trackADBMobileAddProductToCart(mProduct);
                            facebookUtils.facebookLogAddToCart(getContext(), mProduct);
                            // Both branches add with the partner selected in the product view. For
                            // analytics, the exclusive-marketplace branch logs the selected
                            // partner and the other branch logs the product's own partner id. Only
                            // the non-exclusive branch looks up services.
                            if (mProduct.isExclusiveMarketPlace()) {
                                mAnswers.logAddToCart(mSku, mProduct, mProductView.getSelectedPartner(), mProductView.isFavorite(), "BuyButtonProductScreen");
                                ((BaseActionBarActivity) getContext()).addToCart(
                                        mProductView.getSelectedPartner(),
                                        mSku,
                                        mProduct.getProdId(),
                                        progressBar);

                            } else {
                                mAnswers.logAddToCart(mSku, mProduct, mProduct.getPartnerId(), mProductView.isFavorite(), "BuyButtonProductScreen");
                                ((BaseActionBarActivity) getContext()).addToCart(
                                        mProductView.getSelectedPartner(),
                                        mSku,
                                        mProduct.getProdId(),
                                        progressBar);

                                // The button stays disabled only while the services lookup runs;
                                // its callbacks enable it again.
                                mBuyButtonAddToCart.setEnabled(false);

                                // Runs the request on the IO scheduler and delivers it on the main
                                // thread, because the callbacks change views and start activities.
                                mProductServicesApiService.getServices(mSku, mProductView.getSelectedPartner(), mProduct.getPrice())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new Action1<List<ProductService>>() {
                                            @Override
                                            public void call(List<ProductService> productServices) {
                                                // Services count as present only when the list is
                                                // non-empty and its first entry hasServices. In that
                                                // case cross-sell is turned off and
                                                // ProductServicesActivity opens, for a result with
                                                // request code 3 under the new behavior.
                                                if (!productServices.isEmpty() && productServices.get(0).hasServices()) {
                                                    shouldShowCrossSell = false;
                                                    if (mNewBuyButtonBehavior) {
                                                        ((BaseActionBarActivity) getContext()).startActivityForResult(
                                                                ProductServicesActivity.newActivity(getContext(),
                                                                        productServices, mSku, mProductView.getSelectedPartner()),
                                                                3);
                                                    } else {
                                                        getContext().startActivity(
                                                                ProductServicesActivity.newActivity(getContext(),
                                                                        productServices, mSku, mProductView.getSelectedPartner()));
                                                    }

                                                } else if (mNewBuyButtonBehavior) {
                                                    // Null when the cart manager has no cart, in which
                                                    // case nothing opens.
                                                    Intent cartActivity = getCartActivityIntent();
                                                    if (cartActivity != null) {
                                                        getContext().startActivity(cartActivity);
                                                    }
                                                }
                                                mBuyButtonAddToCart.setEnabled(true);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                // On failure the tap only restores the button and
                                                // the progress bar; no error is shown.
                                                throwable.printStackTrace();
                                                mBuyButtonAddToCart.setEnabled(true);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });
                            }


                        }
                        // This check runs as soon as the lookup has been started. Its callback is
                        // delivered on the main thread only after this click handler returns, so a
                        // services result can only affect later taps.
                        if (shouldShowCrossSell && StringUtils.isNotBlank(mSku)) {
                            if (mNewBuyButtonBehavior) {
                                shouldShowCrossSell = false;
                            } else {
                                mProductView.showCrossSellDialog();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns null when there is no cart. Otherwise it builds an explicit intent for the class
     * named from the package, so package p gives p.activity.cart.CartActivity. If that class is
     * absent, it falls back to the web-view cart page titled "title_cart".
     */
    public Intent getCartActivityIntent() {
        Intent intent = null;
        Boolean hasCart = mCartManager.hasCart();
        if (hasCart) {
            try {
                // The cart activity is looked up by name within the app's own package
                Class<?> clazz = Class.forName(String.format("%s.activity.cart.CartActivity", getContext().getPackageName()));
                intent = new Intent(getContext().getApplicationContext(), clazz);
            } catch (ClassNotFoundException e) {
                Log.w("getCartActivityIntent", e);
                intent = NewCktWebViewActivity.newLoadCartActivity(getContext().getApplicationContext(),
                        mIdentifierUtils.getStringByIdentifier("title_cart"));

            }
        }
        return intent;
    }

    /**
     * Must be called before either button is tapped; both listeners use it without a null check.
     */
    public void setProductView(ProductView productView) {
        mProductView = productView;
    }

    /**
     * Shown when the current SKU and store are not in the cart.
     */
    protected void showDefaultButton() {
        mBuyButtonAddToCart.setText(mIdentifierUtils.getStringByIdentifier("cart_buy_button"));
        mBuyButtonAddToCart.setTextColor(mIdentifierUtils.getColorByIdentifier("product_add_to_cart_color"));
    }

    /**
     * Shown when the cart manager reports the current SKU and store as already added.
     */
    protected void showAddedProduct() {
        mBuyButtonAddToCart.setText(mIdentifierUtils.getStringByIdentifier("button_added_to_cart"));
        mBuyButtonAddToCart.setTextColor(mIdentifierUtils.getColorByIdentifier("product_added_to_cart_color"));
    }

    /**
     * Must be set before an add-to-cart tap, which reads its fashion, marketplace, partner and
     * price data.
     */
    public void setProduct(Product mProduct) {
        this.mProduct = mProduct;
    }

    /**
     * mSku is stored before isProductAdded runs, so a blank sku argument falls back to the value
     * just stored.
     */
    public void setSelectedSku(String sku, String store) {
        this.mSku = sku;
        isProductAdded(sku, store);
        Log.i("BaseBuyButtonCardView", String.format("setSelectedSku(%s)", sku));
    }

    /**
     * A blank sku falls back to mSku. The default button is forced only when both sku and store
     * are blank; otherwise the cart manager is asked. For example, sku "123" with a blank store
     * still queries hasSkuStore with that blank store.
     */
    public void isProductAdded(String sku, String store) {
        if (StringUtils.isBlank(sku)) {
            sku = this.mSku;
        }
        if (StringUtils.isBlank(sku) && StringUtils.isBlank(store)) {
            isAdded = false;
            showDefaultButton();
        } else {
            isAdded = mCartManager.hasSkuStore(store, sku);

            if (isAdded) {
                showAddedProduct();
            } else {
                showDefaultButton();
            }
        }
    }

    /**
     * The context is cast to BaseActionBarActivity, so this view has to be hosted by one. The
     * result comes back with request code 2.
     */
    public void startBuyNowActivity() {
        Intent intent = new Intent(getContext(), BuyNowActivity.class);
        intent.putExtra("sku", mSku);
        intent.putExtra("partner", mProductView.getSelectedPartner());
        ((BaseActionBarActivity) getContext()).startActivityForResult(intent, 2);
    }

    /**
     * Shows a progress dialog, then publishes the customer's credentials. If a cart exists but has
     * no customer, the customer is attached through updateCart first and the pair is published
     * only after that succeeds. With no cart, or with a customer already set, it publishes at
     * once. Only the error path dismisses the dialog here.
     */
    protected void getOneClickInfo() {
        mProgressDialog = ProgressDialog.show(getContext(), null,
                mIdentifierUtils.getStringByIdentifier("account_register_processing")
        );

        if(mCartManager.getCart()!=null && mCartManager.getCart().getCartCustomer() == null) {
            mCartApiService
                    .updateCart(new CartRequest(
                            new CartCustomer(
                                    mSsoManager.getCustomerId(),
                                    mSsoManager.getCustomerToken(),
                                    false))
                    )
                    .doOnNext(new Action1<BaseApiResponse>() {
                        @Override
                        public void call(BaseApiResponse productServicesApiResponse) {
                            // The pair is read from mSsoManager again at emission time, after the
                            // update has responded.
                            mOneClickPublishSubject.onNext(new String[]{mSsoManager.getCustomerId(), mSsoManager.getCustomerToken()});
                        }
                    })
                     .subscribe(new Action1<BaseApiResponse>() {
                        // Left empty: subscribing is what starts the request, and the work happens
                        // in doOnNext.
                        @Override
                        public void call(BaseApiResponse response) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.w("getOneClickInfo", throwable);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });
        } else {
            mOneClickPublishSubject.onNext(new String[]{mSsoManager.getCustomerId(), mSsoManager.getCustomerToken()});
        }
    }

    /**
     * Shows the message as a short toast on the context kept by the constructor.
     */
    protected void setErrorView(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
