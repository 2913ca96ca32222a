/*
 * Keeps a table of favorite product ids with each one's last stored price and stock, plus an
 * in-memory FavoriteList filled from the favorite service. The constructor schedules a daily alarm
 * broadcast to the receiver class a subclass supplies. requestStatusChangedProducts refreshes the
 * in-memory list, then compares current price and stock with the stored values. Favorites priced
 * at least 3% below their stored price, or back in stock, are fetched from the catalog service
 * into two lists that the notification path and getters read. updatePriceInfo and updateStockInfo
 * write current values back as the new baseline.
 */
package com.b2w.droidwork.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;
import com.b2w.droidwork.network.B2WPicasso;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.b2w.droidwork.network.service.FavoriteProductService;
import com.b2w.droidwork.notification.NotificationPreferences;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Action1;

public abstract class FavoriteItemDatabase extends DatabaseHelper {

	public static final int PER_PAGE = 10;

	public static final String FROM_NOTIFICATION = "fromNotification";

	/**
	 * Static, so every instance shares it and the latest constructor call sets it; holding the
	 * application context keeps no activity alive.
	 */
	private static Context mContext;

	protected Class mBroadcastClass;

	private CatalogApiService mCatalogApiService;

	private FavoriteProductService mFavoriteProductService;

	/**
	 * Products from the last price check, replaced on each non-null fetch and emptied by
	 * clearStatusChanged; mStockProducts below works the same way for the stock check.
	 */
	private ArrayList<Product> mPriceProducts = new ArrayList<>();

	private ArrayList<Product> mStockProducts = new ArrayList<>();

	/**
	 * Discount text such as "5%" per fetched product, filled by setDiscountPercentage and read
	 * through getProductDiscount.
	 */
	protected Map<Product, String> mDiscountMap = new HashMap<>();

	/**
	 * Replaced by initFavoriteItemList and requestStatusChangedProducts; both verify methods also
	 * sort it in place.
	 */
	private FavoriteList mFavoriteList = new FavoriteList();

	/**
	 * Held in a field because Picasso keeps targets only weakly, so a local target could be
	 * collected before the image arrives.
	 */
	private Target mTarget;

	protected FavoriteItemDatabase(Context context, Class broadcastClass) {
		super(context);
		mContext = context.getApplicationContext();
		mFavoriteProductService = new FavoriteProductService(context);
		mCatalogApiService = new CatalogApiService(context);
		// mBroadcastClass must be set before startAlarmManager, because the alarm's Intent is
		// built from it.
		mBroadcastClass = broadcastClass;
		startAlarmManager(mContext);
	}

	public void addFavoriteItem(String id, Money price, Boolean hasStock) {
		addItem(id, price, hasStock);

		for (DatabaseListener mDatabaseListener : mDatabaseListeners) {
			mDatabaseListener.onItemAdded();
		}
	}

	public void removeFavoriteItem(Favorite product) {
		openWritableDb();
		FavoriteItemDatabase.writableDatabase.delete(getTableName(), "id = ?", new String[]{product.getId()});
		FavoriteItemDatabase.writableDatabase.close();

		// Listeners run before the favorite leaves the in-memory list, so getAllProducts still
		// contains it during onItemRemoved.
		for (DatabaseListener mDatabaseListener : mDatabaseListeners) {
			mDatabaseListener.onItemRemoved();
		}
		mFavoriteList.removeFavorite(product);
	}

	@Override
	public String[] getLastItemsForTable(int numberOfElements) {
		return super.getLastItemsForTable(numberOfElements);
	}

	public LinkedHashMap<String, String> getAllItemsWithDate() {
		return getAllTableItemsWithDate();
	}

	public LinkedHashMap<String, String> getAllItemsWithPrice() {
		return getAllTableItemsWithPrice();
	}

	public LinkedHashMap<String, String> getAllItemsWithStock() {
		return getAllTableItemsWithStock();
	}

	public boolean hasFavoriteItem() {
		return hasItem();
	}

	public Boolean isFavorite(String productId) {
		Boolean isFavorite = false;
		// A blank or null id returns false without opening the database.
		if (StringUtils.isNotBlank(productId)) {
			openReadableDb();
			Cursor cursor = readableDatabase.query(getTableName(), null, "id = ?", new String[]{productId}, null, null,
					null);
			isFavorite = cursor.getCount() > 0;
			cursor.close();
			readableDatabase.close();
		}
		return isFavorite;
	}

	/**
	 * Clearing first keeps favorites from being duplicated; each incoming favorite's added date is
	 * set to now, which changes the caller's objects too.
	 */
	public void initFavoriteItemList(FavoriteList productList) {
		mFavoriteList.clearList();

		for (Favorite fav : productList.getFavoriteList()) {
			fav.setAddedDate(new Date());
		}

		mFavoriteList.addAllItems(productList.getFavoriteList());
	}

	private void setDiscountPercentage() {
		if (mPriceProducts != null) {
			for (Product product : mPriceProducts) {
				if (mFavoriteList.getFavoriteList().contains(product)) {
					int index = mFavoriteList.getFavoriteList().indexOf(product);
					// The stored price, looked up by the matching favorite's id, is the old price,
					// and the fetched product's price is the new one.
					Money priceFrom = new Money(Double.valueOf((getAllItemsWithPrice()).get(mFavoriteList.getFavoriteList().get(index).getId())));
					String discountRate = getDiscountPercentage(priceFrom, product.getPrice());
					mDiscountMap.put(product, discountRate);
				}
			}
		}
	}

	/**
	 * An empty result leaves the in-memory list untouched and runs no check; each check runs only
	 * when its notification setting is on.
	 */
	public void requestStatusChangedProducts() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		List<String> storedIds = Arrays.asList(getAllTableItems());
		mFavoriteProductService.getFavoriteList().subscribe(new Action1<FavoriteList>() {
			@Override
			public void call(FavoriteList favoriteList) {
				if (favoriteList.hasItems()) {
					mFavoriteList.clearList();
					mFavoriteList.addAllItems(favoriteList.getFavoriteList());
					if (NotificationPreferences.getDiscountNotificationSettings()) {
						verifyPriceChangedProducts();
					}
					if (NotificationPreferences.getStockNotificationSettings()) {
						verifyStockChangedProducts();
					}
				}
			}
		});
	}

	/**
	 * Picks in-stock favorites whose stored price is at least 3% above their current price,
	 * fetches them and stores discounts.
	 */
	public void verifyPriceChangedProducts() {
		HashMap<String, String> pricedMap = getAllItemsWithPrice();
		List<String> filteredIdList = new ArrayList<>();

		final String[] keys = pricedMap.keySet().toArray(new String[pricedMap.keySet().size()]);

		// Sorting by the table's key order keeps the favorite list in the table's order; each key
		// is matched to its favorite by id, and keys without a favorite are skipped.
		Collections.sort(mFavoriteList.getFavoriteList(), Favorite.comparatorUsingId(Arrays.asList(keys)));

		Map<String, Favorite> favoritesById = favoritesById();

		for (int i = 0; i < pricedMap.size(); i++) {
			Favorite favorite = favoritesById.get(keys[i]);
			// Current price is the old price and stored price the new one: stored 100, current 95
			// gives 100/95 rounded up to 1.053, so 5.3, which is at least 3.
			if (favorite != null && hasMinimumDiscountPercentage(favorite.getCurrentPrice(),
					new Money(Double.valueOf(Double.parseDouble(pricedMap.get(keys[i])))))
					&& favorite.getCurrentStock()) {
				filteredIdList.add(keys[i]);
			}
		}

		// The request is sent even when no id passed the filter; discounts and the notification
		// follow only for a non-empty result.
		mCatalogApiService.getProductsById(filteredIdList, false).subscribe(new Action1<ProductList>() {
			@Override
			public void call(ProductList list) {
				if (list.getProductList() != null) {
					mPriceProducts.clear();
					mPriceProducts.addAll(list.getProductList());

					if (!mPriceProducts.isEmpty()) {
						setDiscountPercentage();
						notifyPriceChanged();
					}
				}
			}
		});
	}

	/**
	 * A later favorite with the same id overwrites an earlier one.
	 */
	private Map<String, Favorite> favoritesById() {
		Map<String, Favorite> favoritesById = new HashMap<>();
		for (Favorite favorite : mFavoriteList.getFavoriteList()) {
			favoritesById.put(favorite.getId(), favorite);
		}
		return favoritesById;
	}

	public String getProductDiscount(Product product) {
		return mDiscountMap.get(product);
	}

	/**
	 * Computes (discounted / old − 1) × 100, with the ratio rounded up to three decimals, and is
	 * true at 3 or more; any exception, such as a zero old price, gives false.
	 */
	public boolean hasMinimumDiscountPercentage(Money actualOldPrice, Money discounted) {
		boolean reduced = false;
		try {
			BigDecimal toDivide = discounted.getAmount();
			BigDecimal divide = toDivide.divide(actualOldPrice.getAmount(), 3, RoundingMode.UP);
			BigDecimal subtract = divide.subtract(new BigDecimal(1));
			BigDecimal multiply = subtract.multiply(new BigDecimal(100));
			if (multiply.compareTo(new BigDecimal(3)) == 1 || multiply.compareTo(new BigDecimal(3)) == 0) {
				reduced = true;
			}
		} catch (Exception e) {
		}
		return reduced;
	}

	public void verifyStockChangedProducts() {
		HashMap<String, String> stockMap = getAllItemsWithStock();
		final String[] idKeys = stockMap.keySet().toArray(new String[stockMap.keySet().size()]);
		List<String> filteredIdList = new ArrayList<>();
		Collections.sort(mFavoriteList.getFavoriteList(), Favorite.comparatorUsingId(Arrays.asList(idKeys)));
		Map<String, Favorite> favoritesById = favoritesById();
		for (int i = 0; i < stockMap.size(); i++) {
			Favorite favorite = favoritesById.get(idKeys[i]);
			// Selects favorites that are in stock now while the table still stores stock as the
			// integer 0; keys without a favorite are skipped.
			if (favorite != null && favorite.getCurrentStock() && Integer.valueOf(stockMap.get(idKeys[i])) == 0) {
				filteredIdList.add(idKeys[i]);
			}
		}

		mCatalogApiService.getProductsById(filteredIdList, false).subscribe(new Action1<ProductList>() {
			@Override
			public void call(ProductList list) {
				if (list.getProductList() != null) {
					mStockProducts.clear();
					mStockProducts.addAll(list.getProductList());
					if (!mStockProducts.isEmpty()) {
						notifyStockChanged();
					}
				}
			}
		});
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	protected String getTableName() {
		return "wishlist_items";
	}

	public void onHasChangedProduct(ArrayList<Product> productsChanged, FavoriteList favoriteProductList, boolean showCta, boolean isTwoProducts) {
		if (productsChanged.size() == 1) {
		} else if (productsChanged.size() > 1) {
		}
	}

	/**
	 * Stores each favorite's current stock, which becomes the value the next
	 * verifyStockChangedProducts compares with.
	 */
	public void updateStockInfo() {
		for (Favorite product : mFavoriteList.getFavoriteList()) {
			updateProductStock(product.getId(), product.getCurrentStock());
		}
	}

	private void notifyStockChanged() {
		if (!mStockProducts.isEmpty()) {
		}
	}

	/**
	 * Stores each favorite's current price as the baseline for the next
	 * verifyPriceChangedProducts.
	 */
	public void updatePriceInfo() {
		for (Favorite product : mFavoriteList.getFavoriteList()) {
			updateProductPrice(product.getId(), product.getCurrentPrice());
		}
	}

	private void notifyPriceChanged() {
		if (!mPriceProducts.isEmpty()) {
			onHasChangedProduct(mPriceProducts, mFavoriteList, true, false);
		}
	}

	/**
	 * Removes one occurrence, matched by equals, from each list that holds the product.
	 */
	public void removeProductFromStatusChangedList(Product product) {
		if (mPriceProducts.contains(product)) {
			mPriceProducts.remove(product);
		}

		if (mStockProducts.contains(product)) {
			mStockProducts.remove(product);
		}
	}

	public void clearStatusChanged() {
		if (mStockProducts != null) {
			mStockProducts.clear();
		}

		if (mPriceProducts != null) {
			mPriceProducts.clear();
		}
	}

	/**
	 * Implemented by subclasses to show the notification; showOneProductNotification below is the
	 * single-product counterpart.
	 */
	public abstract void showMoreThanOneProductNotification(ArrayList<Product> productsChanged, ArrayList<Product> favoriteProductList,
															boolean showCta, boolean isTwoProducts);

	public abstract void showOneProductNotification(ArrayList<Product> productsChanged, ArrayList<Product> favoriteProductList,
													boolean showCta, boolean isTwoProducts);

	private void requestImageAndNotification(final ArrayList<Product> productsChanged, final ArrayList<Product> favoriteProductList,
											 final boolean showCta, final boolean isTwoProducts) {
		mTarget = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				showOneProductNotification(productsChanged, favoriteProductList, showCta, isTwoProducts);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		// Only the first product's image is loaded; the notification appears only after the bitmap
		// arrives, and a failed load shows nothing.
		B2WPicasso.with(getContext()).load(productsChanged.get(0).getImage()).into(mTarget);
	}


	/**
	 * Returns the live list, so changes by the caller alter the stored results.
	 */
	public List<Product> getPriceOffProducts() {
		return mPriceProducts;
	}

	public List<Product> getBackToStockProducts() {
		return mStockProducts;
	}

	public FavoriteList getAllProducts() {
		return mFavoriteList;
	}

	/**
	 * Stored 100, new 95: 0.950 − 1 = −0.050, × 100 = −5.000, absolute value cut to "5%"; any
	 * exception returns "".
	 */
	public String getDiscountPercentage(Money actualOldPrice, Money discounted) {
		String percentage = "";
		try {
			BigDecimal toDivide = discounted.getAmount();
			BigDecimal divide = toDivide.divide(actualOldPrice.getAmount(), 3, RoundingMode.UP);
			BigDecimal subtract = divide.subtract(new BigDecimal(1));
			BigDecimal multiply = subtract.multiply(new BigDecimal(100));

			percentage = StringUtils.isEmpty(multiply.abs().setScale(0, RoundingMode.DOWN).toString())
					? "" :
					multiply.abs().setScale(0, RoundingMode.DOWN).toString() + "%";
		} catch (Exception e) {
		}
		return percentage;
	}

	/**
	 * First trigger is today at 20:30, keeping the current seconds, then roughly daily with device
	 * wake-up. Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent, so later
	 * calls replace the alarm instead of adding one.
	 */
	public void startAlarmManager(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, mBroadcastClass);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 30);

		// inexact repeating
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

}
