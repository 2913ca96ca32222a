/*
 * Shows the day's offers: the offer list is fetched once and kept in a static field, then either
 * the single valid offer opens at once or a countdown timer and a list fragment appear, after
 * fetching products for the offers if none are attached. Because the list is static, a recreated
 * activity reuses it and skips the offers request. Offer taps go through onOffer, which stores the
 * offer in the cart manager and asks getIntentForOffer for the next screen. Subclasses supply the
 * concrete intents and the list fragment, and onNext lets an offer stream push a fresh list.
 */
package com.b2w.droidwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.b2w.droidwork.criteo.CriteoService;
import com.b2w.droidwork.fragment.list.BaseListFragment;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.b2w.droidwork.network.service.DailyOfferService;
import com.b2w.droidwork.timer.DailyOfferTimerView;
import com.trello.rxlifecycle.android.ActivityEvent;

import org.apache.commons.lang3.StringUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class BaseDailyOfferListActivity extends BaseActionBarActivity implements Observer<DailyOfferList> {

    /**
     * Static, so it outlives this activity instance; onCreate requests offers only while it is
     * null.
     */
    protected static DailyOfferList mDailyOfferList;
    /**
     * Picks the request code in onOffer: 2 for a lone offer, 1 otherwise, so that onActivityResult
     * knows whether to close this screen.
     */
    protected static Boolean mSingleOffer = false;
    protected FrameLayout frameLayout;
    protected RelativeLayout loadingLayout;

    protected DailyOfferService mDailyOfferService;
    protected CatalogApiService mCatalogApiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mIdentifierUtils.getLayoutByIdentifier("activity_daily_offer_list"));

        initToolbar();

        frameLayout = (FrameLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("daily_offer_list_container"));
        loadingLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("loading_layout"));

        mCatalogApiService = new CatalogApiService(this);

        // First visit in the process: fetch offers; later visits go straight to loadDailyOfferList
        // with the cached list.
        if (mDailyOfferList == null) {
            mDailyOfferService = new DailyOfferService(this);
            // Results are moved to the main thread because the callback changes views, and
            // bindToLifecycle drops the subscription as the activity's lifecycle moves on.
            mDailyOfferService.getDailyOfferList().observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<DailyOfferList>bindToLifecycle()).subscribe(new Action1<DailyOfferList>() {
                        @Override
                        public void call(DailyOfferList dailyOfferList) {
                            mDailyOfferList = dailyOfferList;
                            loadDailyOfferList();
                        }
                    }, hideLoadingOnError());
        } else {
            loadDailyOfferList();
        }
    }

    protected void loadDailyOfferList() {
        // Exactly one valid offer skips the list and opens it; a null valid list, zero offers or
        // two or more all take the list path.
        if (mDailyOfferList.getValidDailyOfferList() != null && mDailyOfferList.getValidDailyOfferList().size() == 1) {
            mSingleOffer = true;
            onOffer(mDailyOfferList.getValidDailyOfferList().get(0));
        } else {
            mSingleOffer = false;
            loadingLayout.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);

            LinearLayout mDailyOfferTimerViewContainer = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier(
                    "daily_offer_list_activity_container"
            ));

            DailyOfferTimerView mDailyOfferTimerView = new DailyOfferTimerView(this);
            mDailyOfferTimerView.setBackgroundResource(mIdentifierUtils.getDrawableIdByIdentifier("bg_daily_offer_timer_layout"));
            mDailyOfferTimerView.start();
            // Index 1 makes the timer the container's second child, so the layout must already
            // hold at least one child there.
            mDailyOfferTimerViewContainer.addView(mDailyOfferTimerView, 1);

            String opn = mDailyOfferList.getOpn();
            if (StringUtils.isNotBlank(opn)) {
                // A blank opn leaves whatever opn the cart manager already had.
                mCartManager.setOpn(opn);
            }

            // Products are fetched only when offers exist and none are attached yet.
            if (mDailyOfferList.hasOffers() && !mDailyOfferList.hasProducts()) {
                loadingLayout.setVisibility(View.VISIBLE);
                // Bound until DESTROY rather than to the whole lifecycle, so a reply arriving
                // after onStop still attaches products and adds the fragment.
                mCatalogApiService.getProductsById(mDailyOfferList.getProductsIds(), false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ProductList>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Action1<ProductList>() {
                        @Override
                        public void call(ProductList productList) {
                            mDailyOfferList.setProducts(productList);
                            frameLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            // Criteo receives the fetched products once they are shown.
                            CriteoService.getInstance().sendProductListViewEvent(productList.getProductList());
                            addDailyOfferFragment();
                        }
                    }, hideLoadingOnError());
            } else if (mDailyOfferList.hasProducts()) {
                // The products are already there: the list shows, in the fragment a turned screen
                // restored or in a new one.
                frameLayout.setVisibility(View.VISIBLE);
                // A restored fragment already sits in the container, and adding another would
                // stack two lists.
                if (getSupportFragmentManager().findFragmentById(frameLayout.getId()) == null) {
                    addDailyOfferFragment();
                }
            }
        }
    }

    private void addDailyOfferFragment() {
        // This can run in an async callback that arrives after state is saved.
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw.
        getSupportFragmentManager().beginTransaction().add(
                mIdentifierUtils.getItemIdByIdentifier("daily_offer_list_container"),
                getDailyOfferFragment()
        ).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the single-offer path uses code 2: with no list behind it, returning from that
        // offer closes this screen too, and code 1 returns to the list.
        if (requestCode == 2) {
            finish();
        }
    }

    @Override
    public void onOffer(ExternalOffer externalOffer) {
        mCartManager.setExternalParams(externalOffer);
        // The flag is read at tap time; loadDailyOfferList sets it on every run.
        if(mSingleOffer) {
            startActivityForResult(getIntentForOffer(externalOffer), 2);
        } else {
            startActivityForResult(getIntentForOffer(externalOffer), 1);
        }
    }

    @Override
    protected Intent getIntentForOffer(ExternalOffer externalOffer) {
        // Checks run in order and the first match wins: auto-import, then line or subline, then
        // single featured product, then URL list. An auto-import offer with no tags opens its
        // product directly; one with tags opens the external offer screen.
        if (externalOffer.isAutoImportOffer()) {
            if (externalOffer.getTagList().isEmpty()) {
                return getProductActivity(externalOffer.getProductOffer());
            } else {
                return getExternalOfferActivity(externalOffer);
            }
        } else if (externalOffer.isLineOrSublineOffer()) {
            return getCatalogActivity(externalOffer.getLineOrSubline());
        } else if (externalOffer.isSingleFeaturedProductOffer()) {
            // Only the first product of a featured offer is opened.
            return getProductActivity(externalOffer.getProductList().get(0));
        } else if (externalOffer.getUrlList().isEmpty()) {
            return getExternalOfferActivity(externalOffer);
        } else {
            return NewCktWebViewActivity.newExternalOfferActivity(this, externalOffer.getShortDescription(),
                    externalOffer.getUrlList().get(0));
        }
    }

    protected abstract Intent getProductActivity(String productToOpen);

    protected abstract Intent getProductActivity(Product featuredProduct);

    protected abstract Intent getCatalogActivity(String lineOrSubline);

    /**
     * A failed offers or products request hides the loading view and is printed.
     */
    private Action1<Throwable> hideLoadingOnError() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // frameLayout is not touched, so after a failed products request on the list path
                // the list area stays hidden and only the timer shows.
                loadingLayout.setVisibility(View.GONE);
                throwable.printStackTrace();
            }
        };
    }

    protected abstract Intent getExternalOfferActivity(ExternalOffer externalOffer);

    protected abstract BaseListFragment getDailyOfferFragment();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Only prints; the loading view keeps whatever visibility it had.
        e.printStackTrace();
    }

    @Override
    public void onNext(final DailyOfferList dailyOfferList) {
        // Null lists and lists without offers are ignored, so the cached list stays as it was.
        if (dailyOfferList != null && dailyOfferList.hasOffers()) {
            mCatalogApiService.getProductsById(dailyOfferList.getProductsIds(), false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ProductList>bindToLifecycle())
                    .subscribe(new Action1<ProductList>() {
                        @Override
                        public void call(ProductList productList) {
                            dailyOfferList.setProducts(productList);
                            // The cache is replaced only after products arrive, so
                            // loadDailyOfferList then finds products attached and takes the branch
                            // that shows them without another request.
                            mDailyOfferList = dailyOfferList;
                            loadDailyOfferList();
                        }
                    }, hideLoadingOnError());
        }
    }


}
