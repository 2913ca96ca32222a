/*
 * Sets up process-wide state when the app starts and exposes it through static getters. onCreate
 * copies the subclass hook values into static fields, configures the shared OkHttp client and
 * loads the app config synchronously. It then asks the subclass for credentials, the SSO manager
 * and the cart manager, in that order, and after that sets up WebView cookies, fonts, the default
 * Realm configuration and push registration. The static fields stay null until onCreate has run,
 * so the static getters and review helpers depend on it. The review helpers keep their state in
 * the preferences file opened at the start of onCreate.
 */
package com.b2w.droidwork.application;

import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.R;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.database.migration.Migration;
import com.b2w.droidwork.model.b2wapi.hermes.HermesRegisterRequest;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.config.AppConfig;
import com.b2w.droidwork.model.config.Brick;
import com.b2w.droidwork.model.config.EmptyFeature;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.AppConfigApiService;
import com.b2w.droidwork.network.service.HermesApiService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.net.CookieManager;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Action1;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public abstract class B2WApplication extends MultiDexApplication {
    private static final String TAG = B2WApplication.class.getSimpleName();

    /**
     * Account type at index 0 and auth token type at index 1, since SSOManager passes them to
     * AccountManager in that order; filled by setupCredentials.
     */
    private static String[] mAccountCredentials;
    private static SharedPreferences mSharedPreferences;
    private static AppConfig mAppConfig;
    private AppConfigApiService mAppConfigApiService;
    private static CartManager mCartManager;
    private static SSOManager mSSOManager;

    public static String APP_BI_VERSION;
    public static String APP_CONFIG_VERSION;
    public static Boolean IS_DEBUG = true;

    /**
     * Created when the class loads, so getHttpClient never returns null; onCreate only adds a
     * cache, a cookie handler and timeouts to it.
     */
    private static OkHttpClient mHttpClient = new OkHttpClient();

    public static final String BANNER_DEBUG_MODE = "BannerDebugMode";
    public static final String DATABASE_MIGRATION = "RealmMigration";
    public static final String REVIEW_DATE = "reviewDate";
    public static final String SHOULD_IGNORE_REVIEW_NOW = "shouldIgnoreReviewNow";
    public static final String IS_ORDER_FINISHED = "isOrderFinished";

    public static String PUSH_SENDER_ID = "";
    /**
     * Realm compares this with the version stored on disk and runs Migration when the stored one
     * is older.
     */
    private static int REALM_SCHEMA_VERSION = 3;

    @Override
    public void onCreate() {
        super.onCreate();

        // The file is named after the runtime subclass, so each app built on this base gets its
        // own preferences file.
        mSharedPreferences = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);

        // Hook values are cached first because getFeatureByService and getBrickByVersion read
        // APP_BI_VERSION.
        PUSH_SENDER_ID = getPushSenderId();
        APP_CONFIG_VERSION = getAppConfigVersion();
        APP_BI_VERSION = getAppBiVersion();
        IS_DEBUG = isDebug();

        File cacheDir = new File(getCacheDir(), "httpCache");

        try {
            // 10 * 1024 * 1024 gives a 10 MiB disk cache; if this fails, caching and cookies are
            // lost but the timeouts below still apply.
            Cache httpCache = new Cache(cacheDir, 10 * 1024 * 1024);
            mHttpClient.setCache(httpCache);
            mHttpClient.setCookieHandler(new CookieManager());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        mHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);

        mAppConfigApiService = new AppConfigApiService(this);

        // toBlocking().first() blocks the calling thread until the config service emits, and it
        // throws if the stream errors or completes empty.
        if (mAppConfig == null)
            mAppConfig = mAppConfigApiService.getConfigs().toBlocking().first();

        // Order matters: SSOManager's constructor reads getAccountCredentials and
        // getSharedPreferences, so both must be set before setupSSOManager runs.
        mAccountCredentials = setupCredentials();
        mSSOManager = setupSSOManager();
        mCartManager = setupCartManager();

        // NewCktSSOManager.expireCredentials calls CookieSyncManager.getInstance(), which needs
        // this createInstance call first.
        CookieSyncManager.createInstance(this);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Every later Realm.getDefaultInstance uses this schema version and Migration.
        RealmConfiguration config = new RealmConfiguration.Builder(getApplicationContext())
                .migration(new Migration())
                .schemaVersion(REALM_SCHEMA_VERSION)
                .build();

        Realm.setDefaultConfiguration(config);

        registerDevice();
    }

    /**
     * Registers for order-tracking pushes only when Firebase already has a token; otherwise
     * nothing is sent on this start. The outcome is only logged.
     */
    private void registerDevice() {
        if (FirebaseInstanceId.getInstance() != null && StringUtils.isNotBlank(FirebaseInstanceId.getInstance().getToken())) {
            HermesRegisterRequest.OptIn[] optList = {HermesRegisterRequest.OptIn.ORDER_TRACKING};
            HermesApiService mApiService = new HermesApiService(this);
            mApiService.registerDevice(Arrays.asList(optList)).subscribe(
                    new Action1<BaseApiResponse>() {
                        @Override
                        public void call(BaseApiResponse resp) {
                            Log.d(TAG, "Register successful");
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            Log.d(TAG, "Register error");
                        }
                    }
            );
        }
    }

    /**
     * Builds a new Tracker on every call for the subclass's analytics id; debug builds first
     * switch the analytics logger to verbose.
     */
    synchronized public Tracker getTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        if (IS_DEBUG) {
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        }

        return analytics.newTracker(getAnalyticsId());
    }

    public static OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    public static String[] getAccountCredentials() {
        return mAccountCredentials;
    }

    public static SSOManager getSSOManager() {
        return mSSOManager;
    }

    public static SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public static CartManager getCartManager() {
        return mCartManager;
    }

    /**
     * A feature missing for the current BI version becomes an EmptyFeature, so callers such as
     * isAfterGracePeriod can call getExtra without a null check.
     */
    public static Feature getFeatureByService(String serviceKey) {
        Feature feature = mAppConfig.getFeatureByKey(APP_BI_VERSION, serviceKey);
        return feature == null ? new EmptyFeature() : feature;
    }

    /**
     * Returns null in debug builds, so callers must cope with having no brick.
     */
    public static Brick getBrickByVersion() {
        return IS_DEBUG ? null : mAppConfig.getBrickByVersion(APP_BI_VERSION);
    }

    /**
     * True only when the grace period since the last review request has passed, an order has
     * finished, and the user has not chosen to skip. For example, an order finished, the ignore
     * flag false and the period passed give true.
     */
    public static Boolean shouldRequestReview(){
        return isAfterGracePeriod() && mSharedPreferences.getBoolean(IS_ORDER_FINISHED, false)
                && !mSharedPreferences.getBoolean(SHOULD_IGNORE_REVIEW_NOW, false);
    }

    /**
     * The deadline is the last review time plus purchase_review_max_session_millis from config.
     * With no review stored the base is 0, and a missing extra defaults to "0". Example: a review
     * at 1,000,000 ms with a grace of 86,400,000 gives true only after 87,400,000 ms.
     */
    private static Boolean isAfterGracePeriod(){
        Long currentTimeMillis = new Date().getTime();
        Long reviewGracePeriodMillis = Long.valueOf(getFeatureByService("purchase_review_service").getExtra("purchase_review_max_session_millis", "0"));
        Date maxReviewDate = new Date(mSharedPreferences.getLong(REVIEW_DATE, 0) + reviewGracePeriodMillis);

        return new Date(currentTimeMillis).after(maxReviewDate);
    }

    /**
     * Stamps the current time as the start of the next grace period.
     */
    public static void reviewRequested(){
        mSharedPreferences.edit().putLong(REVIEW_DATE, new Date().getTime()).apply();
    }

    /**
     * Together these two writes make a purchase re-enable the prompt even if the user had skipped
     * it before.
     */
    public static void orderFinished(){
        mSharedPreferences.edit().putBoolean(IS_ORDER_FINISHED, true).apply();
        mSharedPreferences.edit().putBoolean(SHOULD_IGNORE_REVIEW_NOW, false).apply();
    }

    /**
     * Suppresses the prompt until the next orderFinished call.
     */
    public static void ignoreReviewNow(){
        mSharedPreferences.edit().putBoolean(SHOULD_IGNORE_REVIEW_NOW, true).apply();
    }


    public abstract int getAnalyticsId();

    protected abstract String getAppBiVersion();

    protected abstract String getAppConfigVersion();

    protected abstract String getPushSenderId();

    protected abstract Boolean isDebug();

    /**
     * SSOManager reads indices 0 and 1 of this array, so it must hold at least two entries.
     */
    protected abstract String[] setupCredentials();

    protected abstract SSOManager setupSSOManager();

    protected abstract CartManager setupCartManager();

}
