/*
 * Loads the app configuration and the deeplink script, each as an Observable, either from a remote
 * config service or from bundled assets. In debug builds both come straight from the assets
 * appConfig.json and deeplink_script.js. In other builds the url_app_config and store_id resource
 * strings drive the request. A failed request or failed parse is reported to Crashlytics and falls
 * back to the same asset readers, so callers get a value instead of onError. If the asset also
 * fails, the emitted value is null.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.CrashlyticsUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.AppConfig;
import com.b2w.droidwork.network.service.restclient.AppConfigRestClient;
import com.b2w.droidwork.parser.AppConfigResponseParser;

import java.io.InputStream;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AppConfigApiService {

    private Context mContext;
    private IdentifierUtils mIdentifierUtils;
    private ServiceFactory mServiceFactory;
    private AppConfigRestClient mAppConfigRestClient;

    /**
     * The base URL comes from the url_app_config string resource, and the client is a plain,
     * non-secure JSON service with no feature gate.
     */
    public AppConfigApiService(Context context) {
        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);

        mServiceFactory = ServiceFactory.getInstance(context);
        mAppConfigRestClient = mServiceFactory.getJsonService(AppConfigRestClient.class, mIdentifierUtils.getStringByIdentifier("url_app_config"));
    }

    public Observable<AppConfig> getConfigs() {
        if (B2WApplication.IS_DEBUG) {
            return Observable.just(getDebugConfig());
        } else {
            // The request carries the store_id resource and APP_CONFIG_VERSION. observeOn moves
            // the map below onto the io scheduler, so parsing runs off the thread that delivered
            // the response.
            return mAppConfigRestClient.getConfig(mIdentifierUtils.getStringByIdentifier("store_id"), B2WApplication.APP_CONFIG_VERSION)
                    .observeOn(Schedulers.io())
                    .map(new Func1<Response, AppConfig>() {

                             @Override
                             public AppConfig call(Response response) {
                                 AppConfig config = null;

                                 try {
                                     config = new AppConfigResponseParser().parseInput(response.getBody().in());

                                 } catch (Exception e) {
                                     e.printStackTrace();
                                     // The fallback is itself guarded, so a logging or asset
                                     // failure leaves config null instead of throwing out of map.
                                     try {
                                         CrashlyticsUtils.logException(new Exception("Tentando carregar AppConfig local.", e));
                                         config = getDebugConfig();
                                     } catch (Exception e1) {
                                         e1.printStackTrace();
                                     }
                                 }

                                 return config;
                             }
                         }
                    )

                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends AppConfig>>() {
                        // Handles failures raised before map, such as network errors, with the
                        // same log-and-fallback step used for parse failures.
                        @Override
                        public Observable<? extends AppConfig> call(Throwable throwable) {
                            CrashlyticsUtils.logException(new Exception("Tentando carregar AppConfig local.", throwable));
                            return Observable.just(getDebugConfig());
                        }
                    });
        }
    }

    public Observable<InputStream> getDeeplinkScript() {
        if (B2WApplication.IS_DEBUG) {
            return Observable.just(getDebugDeeplinkScript());
        } else {
            // Unlike getConfigs, there is no observeOn here, and the body stream is passed on
            // unread, so the subscriber must read it.
            return mAppConfigRestClient.getDeeplinkScript(mIdentifierUtils.getStringByIdentifier("store_id"))
                    .map(new Func1<Response, InputStream>() {

                             @Override
                             public InputStream call(Response response) {
                                 InputStream inputStream = null;

                                 try {
                                     inputStream = response.getBody().in();

                                 } catch (Exception e) {
                                     e.printStackTrace();
                                     // Uses the same guarded fallback as getConfigs; if that also
                                     // fails, inputStream stays null.
                                     try {
                                         CrashlyticsUtils.logException(new Exception("Tentando carregar deeplink script local.", e));
                                         inputStream = getDebugDeeplinkScript();
                                     } catch (Exception e1) {
                                         e1.printStackTrace();
                                     }
                                 }

                                 return inputStream;
                             }
                         }
                    )
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends InputStream>>() {
                        @Override
                        public Observable<? extends InputStream> call(Throwable throwable) {
                            CrashlyticsUtils.logException(new Exception("Tentando carregar deeplink script local.", throwable));
                            return Observable.just(getDebugDeeplinkScript());
                        }
                    });
        }
    }

    /**
     * Returns null when the asset is missing or fails to parse, because the exception is only
     * printed.
     */
    private AppConfig getDebugConfig() {
        AppConfig config = null;

        try {
            config = new AppConfigResponseParser().parseInput(mContext.getAssets().open("appConfig.json"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Opens the bundled script again on each call, giving a fresh stream, or null if it cannot be
     * opened.
     */
    private InputStream getDebugDeeplinkScript() {
        InputStream deeplinkScriptInputStream = null;

        try {
            deeplinkScriptInputStream = mContext.getAssets().open("deeplink_script.js");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deeplinkScriptInputStream;
    }

}
