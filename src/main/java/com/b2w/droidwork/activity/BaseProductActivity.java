/*
 * Base screen for one product: it hosts a subclass-supplied product fragment and puts favorite,
 * share and cart icons in the toolbar. onCreate first runs onCreateLayout, which reads the product
 * or product id from the launch extras and attaches the fragment. It then builds the menu action
 * views and the app-index client. The start and stop callbacks, along with setProduct, open and
 * close an app-index view, and alreadyViewed links them. The favorite toggle asks the fragment for
 * the selected SKU, sends an add or remove request, and then updates icons, analytics and toasts
 * from the service's new state. The ParallaxView callbacks animate the toolbar tint between the
 * primary color and white.
 */
package com.b2w.droidwork.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.b2w.droidwork.FacebookUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.product.PaymentOptionActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.database.FavoriteItemDatabase;
import com.b2w.droidwork.fragment.product.BaseProductFragment;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.network.service.FavoriteProductService;
import com.b2w.droidwork.presenter.parallax.ParallaxView;
import com.criteo.events.EventService;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Subclasses supply the product fragment, the cart-badge tint and the favorites database. The
 * fields mToolbar, mCartMenuView, mCartBadge and mIdentifierUtils are used here but not declared
 * in this class.
 */
public abstract class BaseProductActivity extends BaseActionBarActivity implements ParallaxView {

    protected BaseProductFragment mProductFragment;
    protected ImageView mFavoriteImageView;
    protected ImageView mCartImageView;
    protected ImageView mShareImageView;
    /**
     * Read once when the activity is built and used only for the customer id sent with the Criteo
     * product-view event.
     */
    protected SSOManager mSsoManager = B2WApplication.getSSOManager();
    protected Product mProduct;
    protected String mProductId;
    protected View mFavoriteMenuView;
    protected View mShareMenuView;
    protected FavoriteProductService mFavoriteProductService;
    private AnalyticsHelper mAnalyticsTracker;
    private GoogleApiClient mClient;
    private String mBaseDomain;
    private String mBasePackageName;
    private String mDeepLinkProtocol;
    /**
     * Kept in a field because onStop must pass the same URI to viewEnd that was passed to view.
     */
    private Uri appUri;
    EventService criteoEventService;
    /**
     * Becomes true once an app-index view has been started, from onStart or setProduct. onStop
     * ends a view only when this is set, and setProduct skips a second view.
     */
    private Boolean alreadyViewed = false;
    /**
     * Every Black Friday branch below checks isEnabled() on this feature. When it is disabled,
     * only the regular favorite analytics and UI are used.
     */
    protected Feature mBlackFridayFavoriteFeature = B2WApplication.getFeatureByService("black_friday_favorite");
    
    protected FacebookUtils mFacebookUtils = new FacebookUtils();

    /**
     * Records whether the toolbar is in its primary-tinted state, so onResume can tint the back
     * icon again with the primary color.
     */
    protected Boolean mShouldTintBackButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before everything else here: it sets mProduct and mProductId from the extras,
        // which the Criteo check at the end of onCreate reads.
        onCreateLayout();
        
        mFavoriteProductService = new FavoriteProductService(this);
        mAnalyticsTracker = AnalyticsHelper.getInstance(this);
        criteoEventService = new EventService(this);
        
        // Custom views that onPrepareOptionsMenu installs as the action views of the share and
        // favorite items. All three inner image views share the id "imageView" and start tinted
        // with the primary color.
        mFavoriteMenuView = LayoutInflater.from(this).inflate(
                mIdentifierUtils.getLayoutByIdentifier("item_ab_favorite"), null);
        mShareMenuView = LayoutInflater.from(this).inflate(
                mIdentifierUtils.getLayoutByIdentifier("item_ab_share"), null);

        mShareImageView = (ImageView) mShareMenuView.findViewById(mIdentifierUtils.getItemIdByIdentifier("imageView"));
        mCartImageView = (ImageView) mCartMenuView.findViewById(mIdentifierUtils.getItemIdByIdentifier("imageView"));
        mFavoriteImageView = (ImageView) mFavoriteMenuView.findViewById(mIdentifierUtils.getItemIdByIdentifier("imageView"));
        mFavoriteImageView.setColorFilter(mIdentifierUtils.getColorByIdentifier("color_primary"));
        mShareImageView.setColorFilter(mIdentifierUtils.getColorByIdentifier("color_primary"));
        mCartImageView.setColorFilter(mIdentifierUtils.getColorByIdentifier("color_primary"));

        // The product may still be missing when only a product id was passed and setProduct has
        // not been called yet, so both clicks are ignored until a product exists.
        mFavoriteMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProduct != null) {
                    onFavoriteItemClicked(false);
                }
            }
        });

        mShareMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProduct != null) {
                    onShareItemClicked();
                }

            }
        });

        setColorFilterOverflowIcon(mIdentifierUtils.getColorByIdentifier("color_primary"));

        // Client used only for app-index view and viewEnd calls. It is connected in onStart or
        // setProduct and disconnected in onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();

        mBaseDomain = mIdentifierUtils.getStringByIdentifier("base_domain_name");
        mBasePackageName = mIdentifierUtils.getStringByIdentifier("base_package_name");
        mDeepLinkProtocol = mIdentifierUtils.getStringByIdentifier(
                "deep_link_protocol");

        tintCartBadge();
        
        // Criteo
        if (mProduct != null) {
            CriteoService.getInstance().sendProductViewEvent(mSsoManager.getCustomerId(), mProductId, mProduct.getPrice().getAmount().doubleValue());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mProduct != null) {
            alreadyViewed = true;

            appUri = Uri.parse("android-app://" + mBasePackageName + "/" + mDeepLinkProtocol + "/" + mBaseDomain + "/produto/" + mProductId);
            Uri webUrl = Uri.parse("http://" + mBaseDomain + "/produto/" + mProductId);

            mClient.connect();
            AppIndex.AppIndexApi.view(mClient, this, appUri, mProduct.getName(), webUrl, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when no view was started, so viewEnd is never sent with a null appUri. Any
        // exception from disconnect is only printed.
        if (alreadyViewed) {
            AppIndex.AppIndexApi.viewEnd(mClient, this, appUri);
            try {
                mClient.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tints the back icon with the primary color when the toolbar was left in that state by
        // showHiddenToolbarIcons, so the icon keeps matching that tint.
        if (mShouldTintBackButton) {
            mToolbar.getNavigationIcon().setColorFilter(mIdentifierUtils.getColorByIdentifier("color_primary"), PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void onCreateLayout() {
        setContentView(R.layout.activity_fragment_transparent_toolbar);
        initToolbar();
        mToolbar.getNavigationIcon().setColorFilter(mIdentifierUtils.getColorByIdentifier("color_primary"), PorterDuff.Mode.SRC_ATOP);

        // A serialized "product" extra has priority, and the id is taken from it. Otherwise only
        // "productId" is read, and mProduct stays null until setProduct is called. The extras must
        // not be null here.
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("product")) {
            mProduct = (Product) extras.getSerializable("product");
            if (mProduct != null) {
                mProductId = mProduct.getProdId();
            }
        } else if (extras.containsKey("productId")) {
            mProductId = extras.getString("productId");
        }

        mProductFragment = createProductFragment();
        // The fragment gets the same launch extras, so it can load the product on its own.
        mProductFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.framelayout, mProductFragment).commit();

        createOverflowIcon(this, mIdentifierUtils.getColorByIdentifier("color_primary"));
    }

    protected abstract BaseProductFragment createProductFragment();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the product from the launch intent's extras rather than the current mProduct, so a
        // product that was set later through setProduct is not stored here.
        outState.putSerializable("product", getIntent().getExtras().getSerializable("product"));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved key is only checked for presence. The product itself is read again from the
        // launch intent's extras.
        if (savedInstanceState.containsKey("product")) {
            mProduct = (Product) getIntent().getExtras().getSerializable("product");
        }
    }

    protected abstract void tintCartBadge();

    /**
     * Defaults to true. When an override returns false, both toolbar animations leave the cart
     * badge background and text color alone.
     */
    protected boolean needToTintCartBadge() {
        return true;
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        Intent i = getIntent();
        // Without a "parentActivityClass" extra this returns null. Otherwise it builds an intent
        // for the class stored in that extra.
        if (!i.getExtras().containsKey("parentActivityClass")) {
            return null;
        }
        return new Intent(this, (Class<?>) i.getSerializableExtra("parentActivityClass"));
    }

    protected abstract FavoriteItemDatabase createFavoriteItemDatabase();

    /**
     * Both checks are keyed by the SKU currently selected in the fragment, not by the product id,
     * so the answer changes when the user picks another SKU.
     */
    public Boolean isFavorite() {
        return mFavoriteProductService.isFavorite(mProductFragment.getSelectedSku());
    }
    
    public Boolean isBlackFridayFavorite() {
    	return mFavoriteProductService.isBlackFridayFavorite(mProductFragment.getSelectedSku());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides search, then shows share and favorite using the custom views built in onCreate.
        MenuItem searchMenuItem = menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search"));
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(false);
        }

        MenuItem shareMenuItem = menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_share"));
        if (shareMenuItem != null) {
            shareMenuItem.setVisible(true);
            shareMenuItem.setActionView(mShareMenuView);
        }

        MenuItem favoriteMenuItem = menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_favorite"));
        if (favoriteMenuItem != null) {
            favoriteMenuItem.setVisible(true);
            favoriteMenuItem.setActionView(mFavoriteMenuView);
        }

        // Only switches the icon to "on". Switching it back to "off" is done by switchFavoriteIcon
        // after a removal.
        if (isFavorite()) {
            mFavoriteImageView.setImageResource(mIdentifierUtils.getDrawableIdByIdentifier("ab_favorite_background_on"));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        // A tap on the favorite menu item always goes down the regular, non-Black Friday path.
        if (itemId == mIdentifierUtils.getItemIdByIdentifier("action_favorite")) {
            onFavoriteItemClicked(false);
        } else if (itemId == mIdentifierUtils.getItemIdByIdentifier("action_share")) {
            onShareItemClicked();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

	/**
	 * When the selected SKU is already a favorite and the request is not Black Friday, the
	 * favorite is removed. Otherwise it is added, so Black Friday requests always add. If building
	 * the removal throws, a toast is shown and no request is made. Results arrive on the
	 * main thread and follow the activity lifecycle.
	 */
	private Observable<BaseApiResponse> getSavedProductObservable(Favorite favorite, Boolean isBlackFriday) {
		if (isFavorite() && !isBlackFriday) {
			try {
				return mFavoriteProductService.removeFavorite(favorite).observeOn(AndroidSchedulers.mainThread())
			    		.compose(this.bindToLifecycle());
			} catch (Exception ex) {
		        ex.printStackTrace();
		        Toast.makeText(getApplicationContext(), mIdentifierUtils.getStringIdByIdentifier("cart_generic_error"), Toast.LENGTH_LONG).show();
		    }
			return Observable.<BaseApiResponse>empty();

		} else {
			return mFavoriteProductService.addFavorite(favorite).observeOn(AndroidSchedulers.mainThread())
		    		.compose(this.bindToLifecycle());
		}
	}

    public void onFavoriteItemClicked(final Boolean isBlackFriday) {
    	// Does nothing unless a product with a primary SKU is loaded. For fashion products, a
    	// missing size or color shows an error. Nothing is sent unless a SKU is selected, which
    	// the empty-SKU check below enforces.
    	if (mProduct != null && mProduct.getPrimarySku() != null) {
	        if (mProduct.isFashionProduct()) {
	            String missingOption = mProductFragment.getMissingOption();
	            if (missingOption.equals("missingSize")) {
	                mProductFragment.showError(null, mIdentifierUtils.getStringByIdentifier("product_missing_size"));
				} else if (missingOption.equals("missingColor")) {
	                mProductFragment.showError(null, mIdentifierUtils.getStringByIdentifier("product_missing_color"));
				}
	        }
	
			if (mProductFragment.getSelectedSku() == null || "".equals(mProductFragment.getSelectedSku())) {
				return;
			}
	
			// With isBlackFriday set to true, the request is always an add, even when the SKU is
			// already a favorite.
			final Favorite favorite = new Favorite(mProduct, new Date(), mProductFragment.getSelectedSku());
			favorite.setBlackFridayFlag(isBlackFriday);
			getSavedProductObservable(favorite, isBlackFriday)
			     .subscribe(new Action1<BaseApiResponse>() {
			        @Override
			        public void call(BaseApiResponse baseApiResponse) {
			            // The branch is picked by calling isFavorite() again after the response,
			            // not by which request was sent. For example, a regular tap on a
			            // non-favorite SKU adds it, isFavorite() becomes true, the "add" toast
			            // shows and the icon turns on.
			            if (!baseApiResponse.hasErrors()) {
			                if (isFavorite()) {
			                    if (mBlackFridayFavoriteFeature.isEnabled() && isBlackFriday) {
			                        mAnalyticsTracker.trackADBMobileBlackFridayFavoriteAction(mProduct, true);
			                        mFacebookUtils.facebookLogBlackFridayFavorite(BaseProductActivity.this, true);
			                    } else {
			                        mAnalyticsTracker.trackADBMobileFavoriteAction(mProduct, true);
			                        Toast.makeText(BaseProductActivity.this, mIdentifierUtils.getStringByIdentifier("product_favorite_add"), Toast.LENGTH_SHORT).show();
			                    }
			
			                    // The Black Friday view state is switched on only when the service
			                    // reports this SKU as a Black Friday favorite.
			                    if (mBlackFridayFavoriteFeature.isEnabled() && isBlackFridayFavorite()) {
			                        switchBlackFridayFavoriteViewState(true);
			                    }
			                    switchFavoriteIcon(true);
			                } else {
			                    Toast.makeText(BaseProductActivity.this, mIdentifierUtils.getStringByIdentifier("product_favorite_remove"), Toast.LENGTH_SHORT).show();
			                    if (mBlackFridayFavoriteFeature.isEnabled() && isBlackFriday) {
			                        mAnalyticsTracker.trackADBMobileBlackFridayFavoriteAction(mProduct, false);
			                        mFacebookUtils.facebookLogBlackFridayFavorite(BaseProductActivity.this, false);
			                    } else {
			                        mAnalyticsTracker.trackADBMobileFavoriteAction(mProduct, false);
			                    }
			                    switchFavoriteIcon(false);
			                    switchBlackFridayFavoriteViewState(false);
			                }
			                // Fires for every error-free response, whether an add or a remove.
			                mAnalyticsTracker.trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_action_favorite"));
			            }
			        }
			    });
    	}
    }

    public void switchFavoriteIcon(Boolean isFavorite) {
        // Looks the image view up again from the menu view each time, instead of using
        // mFavoriteImageView.
        ImageView favoriteImageView = (ImageView) mFavoriteMenuView.findViewById(mIdentifierUtils.getItemIdByIdentifier("imageView"));
        if (isFavorite) {
            favoriteImageView.setImageDrawable(mIdentifierUtils.getDrawableByIdentifier("ab_favorite_background_on"));
        } else {
            favoriteImageView.setImageDrawable(mIdentifierUtils.getDrawableByIdentifier("ab_favorite_background_off"));
        }
    }

    public void switchBlackFridayFavoriteViewState(Boolean isFavorite) {
        // Does nothing while the Black Friday feature is disabled.
        if (mBlackFridayFavoriteFeature.isEnabled()) {
            mProductFragment.switchEventFavoriteViewState(isFavorite);
        }
    }

    /**
     * The product must not be null; both click paths check this before calling.
     */
    protected void onShareItemClicked() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mProduct.getShareText());
        mAnalyticsTracker.trackADBMobileShareAction(mProduct.getName());
        mAnalyticsTracker.trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_action_share"));
        startActivity(Intent.createChooser(shareIntent, mIdentifierUtils.getStringByIdentifier("product_share_action")));
    }

    /**
     * Starts the app-index view only if onStart has not already done so. The URIs use the
     * mProductId taken from the launch extras, not an id read from the new product.
     */
    public void setProduct(Product product) {
        mProduct = product;
        if (!alreadyViewed) {
            appUri = Uri.parse("android-app://" + mBasePackageName + "/" + mDeepLinkProtocol + "/" + mBaseDomain + "/produto/" + mProductId);
            Uri webUrl = Uri.parse("http://" + mBaseDomain + "/produto/" + mProductId);

            mClient.connect();
            AppIndex.AppIndexApi.view(mClient, this, appUri, mProduct.getName(), webUrl, null);

            alreadyViewed = true;
        }
    }

    @Override
    public void showVisibleToolbarIcons() {
        // Icons fade from the primary color to white. The badge text fades the other way, so it
        // stays readable against the badge background, which is tinted with the icon color.
        mShouldTintBackButton = false;

        final Integer colorPrimary = mIdentifierUtils.getColorByIdentifier("color_primary");
        final Integer colorWhite = mIdentifierUtils.getColorByIdentifier("white");
        ValueAnimator colorAnimationCart = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorPrimary,
                colorWhite);
        colorAnimationCart.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mCartImageView.setColorFilter((int) animator.getAnimatedValue());
                mShareImageView.setColorFilter((int) animator.getAnimatedValue());
                mFavoriteImageView.setColorFilter((int) animator.getAnimatedValue());
                mToolbar.getNavigationIcon().setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);

                if (needToTintCartBadge()) {
                    mCartBadge.getBackground().setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
                }
                setColorFilterOverflowIcon((int) animator.getAnimatedValue());
            }
        });
        colorAnimationCart.start();

        if (needToTintCartBadge()) {
            ValueAnimator colorAnimatorBadgeBackground = ValueAnimator.ofObject(new ArgbEvaluator(),
                    colorWhite,
                    colorPrimary);
            colorAnimatorBadgeBackground.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mCartBadge.setTextColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimatorBadgeBackground.start();
        }
    }

    @Override
    public void showHiddenToolbarIcons() {
        // The reverse of showVisibleToolbarIcons: icons fade from white to the primary color and
        // the badge text fades from primary to white. The flag makes onResume tint the back icon
        // with the primary color again.
        mShouldTintBackButton = true;

        final Integer colorPrimary = mIdentifierUtils.getColorByIdentifier("color_primary");
        final Integer colorWhite = mIdentifierUtils.getColorByIdentifier("white");
        ValueAnimator colorAnimationCart = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorWhite,
                colorPrimary);
        colorAnimationCart.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mCartImageView.setColorFilter((int) animator.getAnimatedValue());
                mShareImageView.setColorFilter((int) animator.getAnimatedValue());
                mFavoriteImageView.setColorFilter((int) animator.getAnimatedValue());
                mToolbar.getNavigationIcon().setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);

                if (needToTintCartBadge()) {
                    mCartBadge.getBackground().setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
                }
                setColorFilterOverflowIcon((int) animator.getAnimatedValue());
            }
        });
        colorAnimationCart.start();

        if (needToTintCartBadge()) {
            ValueAnimator colorAnimatorBadgeBackground = ValueAnimator.ofObject(new ArgbEvaluator(),
                    colorPrimary,
                    colorWhite);
            colorAnimatorBadgeBackground.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mCartBadge.setTextColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimatorBadgeBackground.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 shows the freight dialog only when the result code is also 2 and a
        // non-blank "freightError" extra is present. Request code 3 opens the cart. For any other
        // request code, RESULT_OK starts buy-now unless "hasOneClick" is false, and a missing
        // extra counts as true.
        if (requestCode == 2) {
            if (resultCode == 2 && StringUtils.isNotBlank(data.getStringExtra("freightError"))) {
                showFreightDialog(data.getStringExtra("freightError"));
            }
        } else if (requestCode == 3) {
            startActivity(getCartActivityIntent());
        } else if (resultCode == RESULT_OK && data.getBooleanExtra("hasOneClick", true)) {
            mProductFragment.startBuyNowActivity();
        }
    }

    public void showPaymentOptionsDialog() {
        // Launches the payment options screen with the current product.
        startActivity(PaymentOptionActivity.newInstance(this, mProduct));
    }
}
