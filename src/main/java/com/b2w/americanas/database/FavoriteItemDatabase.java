/*
 * Builds and posts favourites notifications when tracked products drop in price or come back in
 * stock, on top of the shared favourite item database, which is given the app's broadcast receiver
 * class. getInstance keeps one process-wide instance built from the application context. The
 * one-product path links to that product's page, puts a state code and the discount in the intent
 * extras, and tries to download the product's image for a big-picture style. The many-products
 * path links to the main screen with a big-text summary. Both paths post under the same fixed id
 * and then refresh the stored stock and price info.
 */
package com.b2w.americanas.database;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.b2w.americanas.FavoriteBroadcastReceiver;
import com.b2w.americanas.R;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.NotificationUtils;
import com.b2w.droidwork.model.HighlightItem;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.product.Product;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FavoriteItemDatabase extends com.b2w.droidwork.database.FavoriteItemDatabase {

    /**
     * Values stored under KEY_STATE_CHANGED in the product intent to show which kind of change
     * produced the notification.
     */
    public static final int PRICE_OFF = 1;
    public static final int BACK_TO_STOCK = 2;

    /**
     * Intent extra keys read together with the state code when a single-product notification is
     * opened.
     */
    public static final String KEY_DISCOUNT_RATE = "discountRate";
    public static final String KEY_STATE_CHANGED = "stateChanged";

    /**
     * One notification id is shared by both paths, so a new post replaces whichever favourites
     * notification is on screen.
     */
    private final int ID = 82342;
    private static FavoriteItemDatabase wishlistItemDatabase;

    public FavoriteItemDatabase(final Context context) {
        super(context, FavoriteBroadcastReceiver.class);
    }

    public static FavoriteItemDatabase getInstance(Context context) {
        if(wishlistItemDatabase == null) {
            // The application context is used so the static field never holds on to an activity.
            wishlistItemDatabase = new FavoriteItemDatabase(context.getApplicationContext());
        }

        return wishlistItemDatabase;
    }

    @Override
    public void showMoreThanOneProductNotification(ArrayList<Product> productsChanged, ArrayList<Product> favoriteProductList, boolean isPriceChange, boolean isStockChange) {
        HighlightItem highlightItem = new HighlightItem();
        highlightItem.setProductList(productsChanged);

        // NEW_TASK is needed because the start comes from a notification rather than an activity,
        // and CLEAR_TOP drops any screens above an existing main activity.
        Intent i = new Intent(getContext(), MainActivity.class);
        i.putExtra("fromNotification", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction(Intent.ACTION_MAIN);

        StringBuilder stringBuilderTitle = new StringBuilder();
        NotificationCompat.Builder builder;

        if(isPriceChange) {
            builder = createNotificationBuilder(getContext().getResources().getQuantityString(R.plurals.notification_title, productsChanged.size()));
            builder.setContentText(getContext().getString(R.string.notification_multiple_products_text, productsChanged.size()));

            for(Product p : productsChanged) {
                // Each changed product is located in the favourites list with indexOf, which
                // relies on Product equality. The discount is then written back onto that
                // favourite entry.
                int index = favoriteProductList.indexOf(p);

                // The old price comes from the stored price map keyed by product id and is
                // converted to Money to compare with the product's current price.
                Money priceFrom = new Money(Double.valueOf(getAllItemsWithPrice().get(favoriteProductList.get(index).getProdId())));
                String discountRate = getDiscountPercentage(priceFrom, p.getPrice());
                favoriteProductList.get(index).setWishlistDiscountPercent(discountRate);

                stringBuilderTitle.append(getContext().getString(R.string.notification_multiple_prices_difference, p.getName(), priceFrom.prettyPrint(), p.getPrice().prettyPrint()));
                stringBuilderTitle.delete(stringBuilderTitle.length() - 5, stringBuilderTitle.length());
            }
        } else {
            // For stock-only changes the title counts the products, and the big text stays empty
            // because the builder is only filled in the price branch.
            builder = createNotificationBuilder(getContext().getResources().getString(R.string.notification_stock_multiple_products, productsChanged.size()));
        }

        PendingIntent pending = NotificationUtils.createIntent(getContext(), i, MainActivity.class);
        builder.setContentIntent(pending);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The per-product lines contain markup, which Html.fromHtml renders into styled text.
        bigTextStyle.bigText(Html.fromHtml(stringBuilderTitle.toString()));

        builder.setStyle(bigTextStyle);

        NotificationUtils.showNotification(getContext(), builder.build(), ID);
        // Stored info is refreshed only after the notification is built, so the old prices read
        // above are still the earlier stored values.
        updateStockInfo();
        updatePriceInfo();
    }

    @Override
    public void showOneProductNotification(ArrayList<Product> productsChanged, ArrayList<Product> favoriteProductList, boolean isPriceChange, boolean isStockChange) {
        // Only the first changed product is used throughout, so the list must not be empty.
        Intent i = ProductActivity.newActivity(getContext(), productsChanged.get(0));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction(Intent.ACTION_MAIN);

        NotificationCompat.Builder builder;
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        if (isPriceChange) {
            // A price drop sends PRICE_OFF plus the discount text in the intent.
            i.putExtra(KEY_STATE_CHANGED, PRICE_OFF);

            // The old price is read from the stored price map before updatePriceInfo runs at the
            // end.
            Money priceFrom = new Money(Double.valueOf(getAllItemsWithPrice().get(productsChanged.get(0).getProdId())));
            String discountRate = getDiscountPercentage(priceFrom, productsChanged.get(0).getPrice());
            builder = createNotificationBuilder(getContext().getResources().getQuantityString(R.plurals.notification_title, productsChanged.size()));

            bigPictureStyle.setSummaryText(getContext().getString(R.string.notification_price_difference, priceFrom.prettyPrint(), productsChanged.get(0).getPrice().prettyPrint()));

            productsChanged.get(0).setWishlistDiscountPercent(discountRate);
            i.putExtra(KEY_DISCOUNT_RATE, discountRate);
        } else {
            i.putExtra(KEY_STATE_CHANGED, BACK_TO_STOCK);
            builder = createNotificationBuilder(getContext().getResources().getQuantityString(R.plurals.notification_stock_title, productsChanged.size()));
            bigPictureStyle.setSummaryText(getContext().getResources().getQuantityString(R.plurals.notification_stock_title, productsChanged.size()));
        }

        // The image download is best effort: any failure is printed, and the notification is still
        // posted without a big picture.
        InputStream inputStream = null;
        try {
            // The high-quality image URL of the product is opened through the instrumented
            // connection wrapper.
            URL url = new URL(productsChanged.get(0).getHqImage());
            URLConnection urlConnection = HttpInstrumentation.openConnection(url.openConnection());
            inputStream = urlConnection.getInputStream();
            Bitmap productImage = BitmapFactoryInstrumentation.decodeStream(inputStream);

            bigPictureStyle.bigPicture(productImage);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when decoding throws.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        PendingIntent pending = NotificationUtils.createIntent(getContext(), i, MainActivity.class);
        builder.setContentIntent(pending);

        builder.setContentText(productsChanged.get(0).getName());
        bigPictureStyle.setBigContentTitle(productsChanged.get(0).getName());
        builder.setStyle(bigPictureStyle);

        NotificationUtils.showNotification(getContext(), builder.build(), ID);
        updateStockInfo();
        updatePriceInfo();
    }

    /**
     * Shared settings for both paths: heart icon, dismissed on tap, alerts only on the first post
     * for the id, a when time of 0, and a red light blinking two seconds on and two seconds off.
     */
    private NotificationCompat.Builder createNotificationBuilder(String text) {
        return new NotificationCompat.Builder(getContext())
                .setSmallIcon(R.drawable.ic_stat_heart)
                .setContentTitle(text)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setWhen(0)
                .setLights(Color.argb(255, 255, 0, 0), 2000, 2000);
    }

}
