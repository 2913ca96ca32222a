/*
 * Builds and posts the favorites notification: a big-picture one for a single favorite, or a
 * big-text summary for several. Both paths reuse one NotificationCompat.Builder and the same
 * notification ID, so each post replaces the previous one, and any builder field not reset carries
 * over from the last post. Whether a change is announced depends on the discount and stock
 * settings read from NotificationPreferences. The single-favorite path posts only after the image
 * loader delivers a bitmap.
 */
package com.b2w.americanas.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;
import com.b2w.droidwork.network.B2WPicasso;
import com.b2w.droidwork.notification.NotificationPreferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;

public class FavoriteNotificationBuilder {
    private Context mContext;
    private IdentifierUtils mIdentifierUtils;
    /**
     * One ID for both paths, so a new favorites notification always replaces the one already shown
     * instead of stacking.
     */
    private final int ID = 3;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Held in a field rather than a local so the target stays reachable while its image loads;
     * each single-favorite call replaces it.
     */
    private Target mImageTarget;

    public FavoriteNotificationBuilder(Context context) {
        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
        // The small icon and auto-cancel are set once here and apply to every notification this
        // builder posts.
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_heart);
        notificationBuilder.setAutoCancel(true);
    }

    /**
     * Unlike the list path, this does not check hasChanged(); it relies only on the enabled
     * price-off or back-in-stock flags.
     */
    public void buildNotification(final Favorite favorite) {
        // A change of a kind the user switched off posts nothing.
        if (!notifyPriceOff(favorite) && !notifyBackToStock(favorite)) {
            return;
        }
        mImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // Tapping opens the product screen, and the extra marks that the app was started
                // from a notification.
                Intent intent = ProductActivity.newActivity(mContext, favorite);
                intent.putExtra("appStartFromNotification", true);

                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(bitmap)
                        .bigLargeIcon(bitmap)
                        .setBigContentTitle(getSingleProductTitle(favorite))
                        .setSummaryText(favorite.getName());

                notificationBuilder.setContentTitle(getSingleProductTitle(favorite));
                notificationBuilder.setContentText(favorite.getName());
                // mustBackToMain is true, so pressing back from the product screen lands on
                // MainActivity.
                notificationBuilder.setContentIntent(createIntent(mContext, intent, MainActivity.class, true));
                notificationBuilder.setStyle(style);
                notificationBuilder.setLargeIcon(bitmap);
                notificationBuilder.setColor(mContext.getResources().getColor(R.color.color_primary));
                mNotificationManager.notify(ID, notificationBuilder.build());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        B2WPicasso.with(mContext).load(favorite.getImage()).into(mImageTarget);
    }

    /**
     * Observable.from with no scheduler runs the collect and subscribe steps synchronously on the
     * calling thread.
     */
    public void buildNotification(FavoriteList favoriteList) {
        // collect emits exactly one list, even when no favorite passes the filter; an empty one
        // posts nothing.
        Observable.from(favoriteList.getFavoriteList())
                .collect(new Func0<FavoriteList>() {
                    @Override
                    public FavoriteList call() {
                        return new FavoriteList();
                    }
                }, new Action2<FavoriteList, Favorite>() {
                    @Override
                    public void call(FavoriteList favoriteList, Favorite favorite) {
                        // A favorite is kept only if it changed and at least one of its change
                        // kinds is switched on; for example, a price drop while the discount
                        // setting is off and the stock setting is off is dropped.
                        if (favorite.hasChanged() && (notifyPriceOff(favorite) || notifyBackToStock(favorite))) {
                            favoriteList.add(favorite);
                        }
                    }
                })
                .subscribe(new Action1<FavoriteList>() {
                    @Override
                    public void call(FavoriteList favoriteList) {
                        if (!favoriteList.hasItems()) {
                            return;
                        }
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("appStartFromNotification", true);

                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.setSummaryText(getMultipleProductsTitle(favoriteList));
                        style.bigText(Html.fromHtml(getMultipleProductsMessage(favoriteList)));

                        notificationBuilder.setContentTitle(getMultipleProductsTitle(favoriteList));
                        notificationBuilder.setContentText(getMultipleProductsTitle(favoriteList));
                        // Clears the bitmap a previous single-favorite post left on the shared
                        // builder.
                        notificationBuilder.setLargeIcon(null);
                        // false keeps only the MainActivity intent on the stack, since that is
                        // already the target.
                        notificationBuilder.setContentIntent(createIntent(mContext, intent, MainActivity.class, false));
                        notificationBuilder.setStyle(style);
                        notificationBuilder.setColor(mContext.getResources().getColor(R.color.color_primary));
                        mNotificationManager.notify(ID, notificationBuilder.build());
                    }
                });
    }


    /**
     * True only when both the user's discount setting and the favorite's price drop hold.
     */
    private Boolean notifyPriceOff(Favorite favorite) {
        return NotificationPreferences.getDiscountNotificationSettings() && favorite.hasPriceOff();
    }

    private Boolean notifyBackToStock(Favorite favorite) {
        return NotificationPreferences.getStockNotificationSettings() && favorite.hasBackToStock();
    }

    /**
     * A price drop takes precedence; any other favorite gets the stock title.
     */
    private String getSingleProductTitle(Favorite favorite) {
        return favorite.hasPriceOff() ? mIdentifierUtils.getStringByIdentifier("notification_title_single_price_off") :
                mIdentifierUtils.getStringByIdentifier("notification_title_single_stock");
    }

    /**
     * Plural-aware titles use the list size both as quantity and as format argument, e.g. 3
     * price-off-only items select the price-off plural for 3; a mix of both kinds falls back to
     * the default title.
     */
    private String getMultipleProductsTitle(FavoriteList favorites) {
        return favorites.hasOnlyPriceOff() ? mIdentifierUtils.getQuantityStringIdByIdentifier("notification_title_multi_price_off", favorites.size(), favorites.size()) :
                favorites.hasOnlyBackToStock() ? mIdentifierUtils.getQuantityStringIdByIdentifier("notification_title_multi_stock", favorites.size(), favorites.size()) :
                        mIdentifierUtils.getStringByIdentifier("notification_title_default");
    }

    /**
     * Joins the stock and price-off counts with " e " only when both are positive, e.g. 2 back in
     * stock and 1 price off yields the stock text for 2, " e ", then the price-off text for 1; the
     * result is passed through Html.fromHtml by the caller.
     */
    private String getMultipleProductsMessage(FavoriteList favorites) {
        StringBuilder sb = new StringBuilder();
        if (favorites.getBackToStockCount() > 0) {
            sb.append(mIdentifierUtils.getQuantityStringIdByIdentifier("notification_title_multi_stock", favorites.getBackToStockCount(), favorites.getBackToStockCount()));
        }
        if ((favorites.getBackToStockCount() > 0) && (favorites.getPriceOffCount() > 0)) {
            sb.append(" e ");
        }
        if (favorites.getPriceOffCount() > 0) {
            sb.append(mIdentifierUtils.getQuantityStringIdByIdentifier("notification_title_multi_price_off", favorites.getPriceOffCount(), favorites.getPriceOffCount()));
        }

        return sb.toString();
    }

    /**
     * Intents added to the stack become the back stack, with the target intent shown on top.
     * Request code 0 with FLAG_UPDATE_CURRENT lets a later call update the extras of an equal
     * pending intent instead of creating a new one.
     */
    public PendingIntent createIntent(Context context, Intent intent, Class intentParent, boolean mustBackToMain) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());

        if (mustBackToMain) {
            stackBuilder.addNextIntent(new Intent(context, intentParent));
        }
        stackBuilder.addNextIntent(intent);
        if (mustBackToMain) {
            stackBuilder.addParentStack(intentParent);
        }

        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
