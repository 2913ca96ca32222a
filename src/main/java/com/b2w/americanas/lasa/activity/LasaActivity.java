/*
 * Hosts the Lasa section in one container, starting with a LasaFragment and switching to a
 * LasaWebViewFragment when showBSellerOffer runs. The constructor reads the "lasa_service"
 * feature, and onCreate builds the SSO manager and the customer and Lasa API services from it. For
 * a logged-in user, showBSellerOffer loads the customer, then that customer's discounts by CPF,
 * sets both as cookies and builds the web view URL with the CPF. Without a login it opens the URL
 * with an empty CPF slot. The fragment field tracks which fragment is on screen, and onBackPressed
 * uses it to decide between the web view's own back handling and the default.
 */
package com.b2w.americanas.lasa.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.auth.LasaSSOManager;
import com.b2w.americanas.lasa.fragment.LasaFragment;
import com.b2w.americanas.lasa.fragment.LasaWebViewFragment;
import com.b2w.americanas.lasa.fragment.webview.LasaBaseWebViewFragment;
import com.b2w.americanas.lasa.model.discount.LasaCookie;
import com.b2w.americanas.lasa.network.service.LasaApiService;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.CustomerApiService;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class LasaActivity extends BaseActionBarActivity implements LasaBaseWebViewFragment.AuthenticateCallback {

    /**
     * Read once in the constructor; every URL and template this activity uses comes from this
     * feature's extras.
     */
    private Feature lasaFeature;

    private LasaSSOManager mSsoManager;
    private CustomerApiService mCustomerApiService;
    private LasaApiService mLasaApiService;

    private Customer mCustomer;
    private String mWebViewUrl;

    /**
     * The fragment currently in the container; replaced on each switch so onBackPressed can tell
     * which screen is showing.
     */
    private Fragment fragment;

    public LasaActivity(){
        super();
        // The lookup runs at construction, before onCreate, so the feature is ready when onCreate
        // asks it for URLs.
        lasaFeature = B2WApplication.getFeatureByService( "lasa_service" );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        setHasProgressBar(true);
        super.onCreate(savedInstanceState);

        mSsoManager = new LasaSSOManager( LasaActivity.this );
        // Passes the cart checkout and tracking URLs from the feature, each falling back to the
        // same default when its extra is absent.
        mSsoManager.secure(lasaFeature.getExtra("url_lasa_cart_checkout", "http://shop.example"), lasaFeature.getExtra("url_lasa_tracking", "http://shop.example"));

        mCustomerApiService = new CustomerApiService( LasaActivity.this );

        mLasaApiService = new LasaApiService( LasaActivity.this );

        setContentView(R.layout.activity_lasa);

        initToolbar();

        // After recreation, take the fragment the fragment manager restored into the container.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof LasaWebViewFragment) {
                mOnBackButtonClickListener = (LasaWebViewFragment) fragment;
            }
        }

        // Otherwise the field is null on a new instance, so a fresh LasaFragment is built here.
        if (fragment == null) {
            fragment = new LasaFragment();
            // Retained so the fragment instance survives a configuration change instead of being
            // rebuilt.
            fragment.setRetainInstance(true);
        }

        // Only the first creation adds the fragment; after recreation the fragment manager already
        // holds one, and adding again would stack a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected boolean hasCart() {
        return false;
    }

    /**
     * The "bseller" extra is a format template with one slot for the CPF; with an empty string the
     * slot is dropped, with a CPF it is filled in.
     */
    public void showBSellerOffer() {

        // URL without a CPF, used when the customer is not logged in
        mWebViewUrl = String.format( lasaFeature.getExtra( "bseller", "http://shop.example" ), "" );

        if( B2WApplication.getSSOManager().isLogged() ) {

            final ProgressDialog loadingDialog = ProgressDialog.show( LasaActivity.this, null, getString( R.string.account_register_processing ) );

            // The customer request comes first, doOnNext keeps it in mCustomer, and flatMap chains
            // the discount request on that customer's CPF, so both results reach the subscriber
            // together.
            mCustomerApiService.getCustomer(getString(R.string.lasa_main_screen_name), getSSOManager().getCustomerId(), getSSOManager().getCustomerToken())
                    .doOnNext(new Action1<Customer>() {
                        @Override
                        public void call(Customer customer) {
                            mCustomer = customer;
                        }
                    })
                    .flatMap(new Func1<Customer, Observable<List<LasaCookie>>>() {
                        @Override
                        public Observable<List<LasaCookie>> call(Customer customer) {
                            return mLasaApiService.getDiscounts(customer.getType().getPersonType().getCpf());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<List<LasaCookie>>bindToLifecycle())
                    .doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            loadingDialog.dismiss();
                        }
                    })
                    .subscribe(new Action1<List<LasaCookie>>() {
                        @Override
                        public void call(List<LasaCookie> lasaCookies) {
                            loadingDialog.dismiss();
                            // The web view opens only for a customer loaded without errors;
                            // otherwise the dialog closes and the current screen stays.
                            if (mCustomer != null && !mCustomer.hasErrors()) {
                                mWebViewUrl = String.format( lasaFeature.getExtra( "bseller", "http://shop.example" ), mCustomer.getType().getPersonType().getCpf() );
                                getSSOManager().setCookies(mCustomer);
                                // Discount cookies are set only when the list has entries; the
                                // customer cookies are set in either case.
                                if (!lasaCookies.isEmpty()) {
                                    getSSOManager().setCookies(lasaCookies);
                                }
                                showWebViewFragment();
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure nothing switches; the dialog closes and the LasaFragment
                            // stays on screen.
                            loadingDialog.dismiss();
                            throwable.printStackTrace();
                        }
                    });
        } else {
            // Not logged in: opens the URL built above with the empty CPF.
            showWebViewFragment();
        }

    }

    /**
     * Uses mWebViewUrl as set by showBSellerOffer, so that method must assign it before this runs.
     */
    private void showWebViewFragment() {
        fragment = LasaWebViewFragment.newInstance(mWebViewUrl, "");

        // The web view fragment is also registered in the inherited back listener field.
        mOnBackButtonClickListener = (LasaWebViewFragment) fragment;

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // In the web view, a true result from onBackButtonClick swaps back to a new LasaFragment;
        // on false nothing else happens. Any other fragment gets the default back behaviour.
        if (fragment instanceof LasaWebViewFragment) {
            if (((LasaWebViewFragment) fragment).onBackButtonClick()) {
                fragment = new LasaFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAuthError(Exception ex) {
    }

    public LasaSSOManager getSSOManager() {
        return mSsoManager;
    }
}
