/*
 * Main screen that hosts a navigation drawer with an account header, a fragment container and a
 * search view with a barcode-scanner overlay. onCreate builds the views and drawer, then
 * processIntent takes an external URI from push intents or deferred Facebook app links and stores
 * it in mExternalUri. Drawer picks go through getMenuItem, which either launches another activity
 * or returns a fragment for selectItem to place in the container. onResume loads the highlight
 * fragment by default unless a brick dialog, a drawer fragment or an external URL load is pending.
 * The getIntentFor* overrides turn link targets such as products, departments, catalogs and offers
 * into activity intents.
 */
package com.b2w.americanas.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.cart.CartActivity;
import com.b2w.americanas.customview.account.manager.AmericanasMyAccountNavDrawerHeaderView;
import com.b2w.americanas.customview.search.BarCodeScannerView;
import com.b2w.americanas.customview.search.ProductAutoCompleteSearchView;
import com.b2w.americanas.database.FavoriteItemDatabase;
import com.b2w.americanas.fragment.HighlightFragment;
import com.b2w.americanas.providers.AcomAutoCompleteSuggestionProvider;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.MarketplacePartnerInfoActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.activity.contact.EmailHelpActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.customview.BrickAlertDialog;
import com.b2w.droidwork.customview.account.manager.MyAccountNavDrawerHeaderView;
import com.b2w.droidwork.deeplink.AdobePushResolverService;
import com.b2w.droidwork.fragment.NewCktWebViewFragment;
import com.b2w.droidwork.fragment.webview.NewCktB2WWebViewFragment;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.newrelic.agent.android.NewRelic;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActionBarActivity
        implements NewCktB2WWebViewFragment.AuthenticateCallback {
    /**
     * Returned by getDailyOfferPath, alongside getIntentForDailyOffer, which builds the intent for
     * the daily offer list.
     */
    private static final String DAILYOFFER_PATH = "aofertadodia";

    /**
     * Makes onDrawerOpened load the account header at most once per activity instance, and only on
     * an open while the user is logged in.
     */
    private boolean mIsFirstTime = true;
    /**
     * App Indexing client built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient mClient;
    private Uri mAppUri;
    private Uri mWebUrl;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private FrameLayout frameLayout;
    private RelativeLayout loadingLayout;
    /**
     * Fragment returned by the last drawer pick; stays null until a pick reaches the default
     * branch of getMenuItem, and onResume reads it to decide whether to load the default fragment.
     */
    private Fragment mLastFragment;
    private MyAccountNavDrawerHeaderView mAccountNavDrawerHeaderView;
    private BarCodeScannerView mBarCodeScannerView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Title and id of the last tapped drawer item, written by the navigation listener.
     */
    private String navDrawerTitle = "";
    private int navDrawerId;

    private AdobePushResolverService mPushResolverService =
            new AdobePushResolverService();

    /**
     * Init methods to 3rd services like Newrelic, Crashlitycs.
     */
    @Override
    protected void initExternalServices() {
        super.initExternalServices();
        try {
            if (!B2WApplication.IS_DEBUG) {

                if (B2WApplication.getFeatureByService("newrelic_integration")
                        .isEnabled()) {

                    NewRelic.withApplicationToken(
                            B2WApplication.getFeatureByService("newrelic_integration")
                                    .getExtra("app_token", "")).start(
                            this
                    );
                }
                if (B2WApplication.getFeatureByService("firebase_analytics_integration").isEnabled()) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                }
                Fabric.with(this, new Crashlytics());
                Fabric.with(this, new Answers());
            }

            FacebookSdk.sdkInitialize(getApplicationContext());
            CriteoService.initialize(getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is in place when the base onCreate runs.
        setHasProgressBar(true);
        super.onCreate(savedInstanceState);

        // Runs once per install; the preference flag it writes blocks later runs.
        databaseMigration();

        // On Lollipop and later the window draws the system bar background itself and loses the
        // translucent status flag, so the transparent status bar colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color_transparent));
        }

        // With a pending brick, onResume skips the default fragment, so dismissing this dialog is
        // what loads the highlight fragment.
        if (mBrick != null) {
            new BrickAlertDialog(this, mBrick, new BrickAlertDialog.BrickAlertCallback() {
                @Override
                public void onBrickDismissed() {
                    selectItem(HighlightFragment.newInstance(), "");
                }
            }).show();
        }
        setContentView(R.layout.activity_main);
        initToolbar();

        startNewNavDrawer();
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        frameLayout = (FrameLayout) findViewById(R.id.container);

        // The appStart broadcast is skipped when the notification path started the activity.
        if (!getIntent().getBooleanExtra("appStartFromNotification", false)) {
            Intent intent = new Intent("appStart");
            // Android 8+ delivers a broadcast to a manifest receiver only when it names the app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        // Only a logged-in user has history to fetch.
        if (B2WApplication.getSSOManager().isLogged()) {
            getUserHistory();
        }

        // App Indexing client and the app/web URIs of this screen
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        // These three resources form mAppUri and mWebUrl, which onStart and onStop report to App
        // Indexing.
        final String BASE_DOMAIN_NAME = getString(R.string.base_domain_name);
        final String BASE_PACKAGE_NAME = getString(R.string.base_package_name);
        final String DEEP_LINK_PROTOCOL = getString(R.string.deep_link_protocol);
        mAppUri = Uri.parse("android-app://"
                + BASE_PACKAGE_NAME + "/" + DEEP_LINK_PROTOCOL + "/" + BASE_DOMAIN_NAME);
        mWebUrl = Uri.parse("http://" + BASE_DOMAIN_NAME);

        // Looked up here because the listeners in setupSearchView toggle its visibility.
        mBarCodeScannerView = (BarCodeScannerView) findViewById(R.id.barcode_scanner);

        // Handles the launch intent; onNewIntent does the same for intents delivered to an already
        // running instance.
        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    /**
     * Starts an asynchronous deferred app-link fetch, then sets mExternalUri from the push
     * resolver at once. The fetch callback moves to the UI thread and, if it arrives after that
     * assignment and carries a target URI, replaces the value. A null appLinkData or a null target
     * leaves the push value in place.
     */
    private void processIntent(Intent intent) {
        try {
            AppLinkData.fetchDeferredAppLinkData(getBaseContext(),
                    getString(mIdentifierUtils.getStringIdByIdentifier("facebook_app_id")),
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
                            //process app link data
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (appLinkData != null && appLinkData.getTargetUri() != null) {
                                        mExternalUri = appLinkData.getTargetUri();
                                    }
                                }
                            });
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mExternalUri = mPushResolverService.getUri(intent);
    }

    @Override
    public void initToolbar() {

        // The nav icon is tinted with the toolbar text colour using SRC_ATOP, so it keeps its
        // shape and takes that colour. Home-as-up is enabled so the icon is shown.
        mToolbar = (Toolbar) findViewById(mIdentifierUtils.getItemIdByIdentifier("toolbar"));
        // Set a Toolbar to replace the ActionBar.
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        mToolbar.getNavigationIcon().setColorFilter(mIdentifierUtils.getColorByIdentifier("toolbar_text_color"), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Must run after initToolbar, because the drawer toggle is built with mToolbar. The account
     * header view is added before the listener so it sits at the top of the menu.
     */
    private void startNewNavDrawer() {
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        mAccountNavDrawerHeaderView = new AmericanasMyAccountNavDrawerHeaderView(this);
        navigationView.addHeaderView(mAccountNavDrawerHeaderView);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        //Closing drawer on item click
                        drawerLayout.closeDrawers();

                        // Null unless the item id reaches the default branch; the other items
                        // launch activities themselves, and then no fragment swap happens.
                        mLastFragment = getMenuItem(menuItem);
                        navDrawerTitle = menuItem.getTitle().toString();

                        navDrawerId = menuItem.getItemId();

                        menuItem.setChecked(true);

                        if (mLastFragment != null) {
                            //Replacing the main content with the selected fragment
                            selectItem(mLastFragment, menuItem.getTitle().toString());
                        }

                        return true;
                    }

                });

        // Assigned after the listener is registered; the listener reads drawerLayout only when an
        // item is tapped, by which time it is set.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle;

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            // Called when a drawer has settled in a completely closed state
            @Override
            public void onDrawerClosed(View drawerView) {
                // Each time the drawer closes, the logo comes back and the text title is cleared.
                setFragmentTitle();
            }

            // Called when a drawer has settled in a completely open state.
            @Override
            public void onDrawerOpened(View drawerView) {
                if (B2WApplication.getSSOManager().isLogged() && mIsFirstTime) {
                    mAccountNavDrawerHeaderView.load();
                    mIsFirstTime = false;
                }
            }
        };


        // The toggle acts as the drawer listener, so its close and open overrides receive drawer
        // events.
        drawerLayout.setDrawerListener(actionBarDrawerToggle); //Setting the actionbarToggle to drawer layout
    }

    private void setFragmentTitle() {
        getSupportActionBar().setLogo(R.drawable.ab_americanas_com);
        getSupportActionBar().setTitle("");
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it shows the container, hides the
     * loading view and, for a non-null fragment, replaces the container content, using the title
     * as the fragment tag ("" for the default). commitAllowingStateLoss lets this run from
     * callbacks such as the brick dialog after the state is saved, where commit would throw.
     */
    private void selectItem(final Fragment fragment, final String title) {

        if (!this.isFinishing()) {
            frameLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            final FragmentManager fragmentManager = this.getSupportFragmentManager();

            if (fragment != null) {
                // update the main content by replacing fragments
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment, title)
                        .setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_NONE)
                        .commitAllowingStateLoss();

                setFragmentTitle();
                // The back listener comes from mLastFragment, the last drawer pick, not from the
                // fragment argument.
                if (mLastFragment instanceof NewCktWebViewFragment) {
                    mOnBackButtonClickListener = (NewCktWebViewFragment) mLastFragment;
                }
            }

            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each known id records analytics, opens its own activity and returns null. Any other id
     * returns a new HighlightFragment for selectItem. URLs come from feature extras and default to
     * "".
     */
    private Fragment getMenuItem(MenuItem menuItem) {
        Fragment fragment = null;

        switch (menuItem.getItemId()) {

            case R.id.departamentos:
                //Department Tracking
                AnalyticsHelper.getInstance(this.getApplicationContext()).trackScreen(getString(R.string.omniture_key_departments));
                startActivity(DepartmentActivity.newActivity(this));
                break;

            case R.id.pedidos:
                AnalyticsHelper.getInstance(this.getApplicationContext()).trackScreen(getString(R.string.analytics_key_tracking));
                startActivity(NewCktWebViewActivity.newTrackingPageActivity(this, menuItem.getTitle().toString(), B2WApplication.getFeatureByService("tracking_service").getExtra("url", "")));
                break;

            case R.id.favorites:
                //Favorite Tracking
                AnalyticsHelper.getInstance(this).trackADBMobileScreen(getString(R.string.omniture_key_favorite), "Favoritos");
                startActivity(FavoriteActivity.newActivity(this));
                break;

            case R.id.notificacoes:
                startActivity(NotificationActivity.newActivity(this));
                break;

            case R.id.atendimento_por_email:
                // The feedback_service flag decides between the email flow and a dialog saying the
                // feature is off.
                if (B2WApplication.getFeatureByService("feedback_service").isEnabled()) {
                    startEmailHelpActivity();
                } else {
                    showNotEnabledEmailHelpFeature();
                }
                break;

            case R.id.atendimento_por_telefone:
                //Support Via Phone Tracking
                AnalyticsHelper.getInstance(this.getApplicationContext()).trackScreen(getString(R.string.analytics_key_phone_support));
                AnalyticsHelper.getInstance(this.getApplicationContext()).trackADBMobileScreen(getString(R.string.omniture_key_phone_support), "Alertas");
                startActivity(WebViewActivity.newLoadUrlActivity(this, menuItem.getTitle().toString(),
                        B2WApplication.getFeatureByService("customer_support_service").getExtra("url_phone_support", "")));
                break;

            case R.id.compre_por_telefone:

                AnalyticsHelper.getInstance(this.getApplicationContext()).trackScreen(getString(R.string.analytics_key_phone_shopping));
                AnalyticsHelper.getInstance(this.getApplicationContext()).trackADBMobileScreen(getString(R.string.omniture_key_phone_shopping), "Alertas");
                startActivity(WebViewActivity.newLoadUrlActivity(this, menuItem.getTitle().toString(),
                        B2WApplication.getFeatureByService("customer_support_service").getExtra("url_phone_static", "")));
                break;

            case R.id.regras_do_site:
                //Site Rules Tracking
                AnalyticsHelper.getInstance(this.getApplicationContext()).trackScreen(getString(R.string.analytics_key_site_rules));
                AnalyticsHelper.getInstance(this.getApplicationContext()).trackADBMobileScreen(getString(R.string.omniture_key_site_rules), "Regras");


                startActivity(WebViewActivity.newLoadUrlActivity(this, menuItem.getTitle().toString(),
                        B2WApplication.getFeatureByService("customer_support_service").getExtra("url_site_rules", "")));
                break;

            case R.id.sobre_o_app:
                AnalyticsHelper.getInstance(this.getApplicationContext()).trackADBMobileScreen(getString(R.string.omniture_key_about_app), "SobreOApp");
                startActivity(FeedbackActivity.newActivity(this));
                break;

            default:
                fragment = HighlightFragment.newInstance();
                break;
        }

        return fragment;
    }

    private void startEmailHelpActivity() {

        // Asks for account credentials, which may prompt a login. The callback opens email help
        // only if the user is logged in when it runs, so a cancelled login opens nothing.
        mSsoManager.getAccountCredentials(this, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                if (mSsoManager.isLogged())
                    startActivity(EmailHelpActivity.newActivity(MainActivity.this));
            }
        });

    }


    /**
     * Simple one-button dialog; the button just dismisses it.
     */
    private void showNotEnabledEmailHelpFeature() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.email_help_feature_not_enabled_dialog_title));
        builder.setMessage(getString(R.string.email_help_feature_not_enabled_dialog_message));
        builder.setPositiveButton(getString(R.string.email_help_feature_not_enabled_dialog_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Public so code holding this activity can close the drawer.
     */
    public void closeDrawers() {
        drawerLayout.closeDrawers();
    }


    @Override
    public String getSearchAutocompleteAuthority() {
        //TODO put this on SearchActivity
        return new AcomAutoCompleteSuggestionProvider().getAuthority();
    }

    @Override
    public int getSearchAutocompleteMode() {
        return 1;
    }

    /**
     * selectItem never sets mLastFragment, so until a drawer item returns a fragment, each resume
     * without a brick or external URL load puts a fresh HighlightFragment into the container. The
     * account header reloads on every resume, whatever mIsFirstTime says.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!B2WApplication.IS_DEBUG) {
            // Facebook app events are recorded only in non-debug builds, paired with deactivateApp
            // in onPause.
            AppEventsLogger.activateApp(this);
        }
        if (mBrick == null && mLastFragment == null && !mIsLoadingExternalUrl) {
            selectItem(HighlightFragment.newInstance(), "");
        }
        mAccountNavDrawerHeaderView.load();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connects before reporting the screen view, which uses this client and the URIs from
        // onCreate.
        mClient.connect();
        AppIndex.AppIndexApi.view(mClient, this, mAppUri, getString(R.string.app_name), mWebUrl, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!B2WApplication.IS_DEBUG) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    protected void onStop() {
        // The view end is reported while the client is still connected, and only then is it
        // disconnected.
        AppIndex.AppIndexApi.viewEnd(mClient, this, mAppUri);
        mClient.disconnect();

        super.onStop();
    }

    @Override
    protected String getDailyOfferPath() {
        return DAILYOFFER_PATH;
    }

    @Override
    protected Intent getIntentForDailyOffer() {
        return DailyOfferListActivity.newActivity(this, null);
    }

    @Override
    protected Intent getIntentForProduct(String id) {
        return ProductActivity.newActivity(this, id);
    }

    @Override
    protected Intent getIntentForDepartment(String id) {
        return SubDepartmentActivity.newActivity(this, id);
    }

    @Override
    protected Intent getIntentForCatalog(String id) {
        return CatalogProductGridActivity.newActivity(this, id);
    }

    @Override
    protected Intent getIntentForMarketplacePartner(String id) {
        return MarketplacePartnerInfoActivity.newActivity(this, id);
    }

    @Override
    protected Intent getIntentForSearch(String id) {
        return SearchResultGridActivity.newActivity(this, id);
    }

    /**
     * Subscribes to the replay subject, which also replays carts already emitted. Each cart it
     * delivers starts CartActivity with the given cartLineList rather than with the emitted cart.
     */
    @Override
    public void loadCartActivity(final List<CartLine> cartLineList) {
        mLoadCartReplaySubject.subscribe(new Action1<Cart>() {
            @Override
            public void call(Cart cart) {
                startActivity(CartActivity.newActivity(MainActivity.this, cartLineList));
            }
        });
    }

    @Override
    protected Intent getIntentForOffer(ExternalOffer offer) {
        // Checks run in order: auto-import offers go to the product when the tag list is empty,
        // and to the offer grid otherwise. Next come department (first id), line or subline
        // catalog, and single featured product (first product). The remaining offers open the grid
        // when there is no URL and the first URL in a web view otherwise. A non-auto-import line
        // offer, for example, gets the catalog intent. Each branch that takes the first element
        // expects a non-empty list.
        return ((offer.isAutoImportOffer())
                ? ((offer.getTagList().isEmpty())
                ? ProductActivity.newActivity(this, offer.getProductOffer())
                : ExternalOfferProductGridActivity.newActivity(this, offer))
                : ((offer.isDepartment())
                ? getIntentForDepartment(offer.getDeptIdList().get(0))
                : ((offer.isLineOrSublineOffer())
                ? getIntentForCatalog(offer.getLineOrSubline())
                : ((offer.isSingleFeaturedProductOffer())
                ? getIntentForProduct(offer.getProductList().get(0))
                : ((offer.getUrlList().isEmpty())
                ? ExternalOfferProductGridActivity.newActivity(this, offer)
                : NewCktWebViewActivity.newExternalOfferActivity(this, offer.getShortDescription(), offer.getUrlList().get(0)))))
        ));
    }

    private void databaseMigration() {
        // Checks that the key is present, not what it holds. The flag is committed before the
        // migration runs, so a migration that throws is printed and not retried on a later start.
        if (!B2WApplication.getSharedPreferences().contains("RealmMigration")) {
            try {
                SharedPreferences.Editor editor = B2WApplication.getSharedPreferences().edit();
                editor.putBoolean("RealmMigration", true);
                editor.commit();

                FavoriteItemDatabase favoriteItemDatabase = new FavoriteItemDatabase(this);
                favoriteItemDatabase.migrateToRealm();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAuthError(Exception e) {
        // Auth errors from the web view fragment are only printed.
        e.printStackTrace();
    }

    @Override
    protected void setupSearchView(Menu menu) {
        super.setupSearchView(menu);
        final View view = findViewById(R.id.opacity_view);
        // Opening the search view shows the barcode scanner and the opacity overlay together.
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBarCodeScannerView.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            }
        });

        ((ProductAutoCompleteSearchView) mSearchView).getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (StringUtils.isNotEmpty(s)) {
                            mBarCodeScannerView.setVisibility(View.GONE);
                            view.setVisibility(View.GONE);
                        } else {
                            mBarCodeScannerView.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

}
