/*
 * Drives favorite-product notifications: start() asks the catalog API about every locally stored
 * favorite and feeds the answer into the local favorite store. When something changed, it hands
 * the result to a subclass's notify method and then records the new values. Subclasses decide how
 * runs are scheduled and how a notification looks, and can call getNotificationDate for a random
 * time within the configured bracket.
 */
package com.b2w.droidwork.notification;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;
import com.b2w.droidwork.network.service.CatalogApiService;

import java.util.Date;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class Notifier {
    private static final String NOTIFICATION_SERVICE = "notification_service";
    private static final String DEACTIVATE_SETTING = "deactivateSetting";
    private static final String EXTRA_TIME_BRACKET = "time_bracket";

    private CatalogApiService catalogApiService;
    protected FavoriteRealm favoriteRealm = new FavoriteRealm();
    /**
     * Static, so one slot is shared by every Notifier subclass.
     */
    protected static Notifier notifier;
    protected Feature mNotificationFeature = B2WApplication.getFeatureByService(NOTIFICATION_SERVICE);

    /**
     * The catalog client needs a Context, so each instance is built with one and keeps the client
     * for later requests.
     */
    protected Notifier(Context context) {
        catalogApiService = new CatalogApiService(context);
    }

    public abstract void startAlarmManager(Context context);

    /**
     * Sends the skus of every favorite stored locally; an empty store still makes the request.
     */
    public Observable<FavoriteList> requestProducts() {
        return catalogApiService.getFavoriteList(favoriteRealm.getSkuList(), false);
    }

    public void start() {
        // The settings screen keeps its "activate" box under this key: true means notifications on.
        final boolean isDeactivateSetting = !B2WApplication.getSharedPreferences().getBoolean(DEACTIVATE_SETTING, true);

        // Every step after observeOn runs on the Android main thread, and the chain stops early
        // when the response has no items or no changes.
        if (!isDeactivateSetting) {
            requestProducts().observeOn(AndroidSchedulers.mainThread())
                    .filter(new Func1<FavoriteList, Boolean>() {
                        @Override
                        public Boolean call(FavoriteList favoriteList) {
                            return favoriteList.hasItems();
                        }
                    })
                    .map(new Func1<FavoriteList, FavoriteList>() {
                        @Override
                        public FavoriteList call(FavoriteList favoriteList) {
                            // Runs before the hasChanges filter below, so that check only sees the
                            // list after initFavoriteItemList has been called with it.
                            favoriteRealm.initFavoriteItemList(favoriteList);
                            return favoriteList;
                        }
                    })
                    .filter(new Func1<FavoriteList, Boolean>() {
                        @Override
                        public Boolean call(FavoriteList favoriteList) {
                            return favoriteList.hasChanges();
                        }
                    })
                    .subscribe(new Action1<FavoriteList>() {
                        @Override
                        public void call(FavoriteList favoriteList) {
                            // Exactly one change gets the single-item form, for the changed
                            // favorite; any other count gets the list form.
                            if (favoriteList.changesCount().intValue() == 1) {
                                // When the single change is a price drop, the first price-off
                                // product is used; otherwise the first back-to-stock product is
                                // used.
                                Notifier.this.notify(favoriteList.hasOnlyPriceOff() ? favoriteList.getPriceOffProducts().get(0) : favoriteList.getBackToStockProducts().get(0));
                            } else {
                                Notifier.this.notify(favoriteList);
                            }
                            // Runs only after notify returns, so the new values are recorded once
                            // the notification has been handed off.
                            favoriteRealm.updateValues(favoriteList);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed request leaves the local store untouched.
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    protected abstract void notify(FavoriteList favoriteList);

    protected abstract void notify(Favorite favorite);

    /**
     * Picks a random moment within the feature's time_bracket extra; when that extra is absent,
     * RandomDateGenerator falls back to its default bracket.
     */
    protected Date getNotificationDate() {
        String timeBracketStr = mNotificationFeature.getExtra(EXTRA_TIME_BRACKET, "");
        return new RandomDateGenerator(timeBracketStr).generate();
    }
}
