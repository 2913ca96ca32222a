/*
 * Builds and caches Retrofit REST clients for interface types, all sharing one OkHttpClient taken
 * from the application. Each getter looks up the interface's simple class name in a static map and
 * builds a client only on a miss. So the endpoint, converter and auth header given on the first
 * call for a type stay in place for the life of the process. The XML, JSON, secure and Librato
 * getters share one cache, while getDebugJsonService keeps its own. Every adapter is assembled by
 * createBaseBuilder, which sets logging, converter, HTTP client and endpoint.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.application.B2WApplication;
import com.mobprofs.retrofit.converters.SimpleXmlConverter;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.Converter;
import retrofit.converter.JacksonConverter;

public class ServiceFactory {

    /**
     * Static, but assigned in the private constructor, so it is set only once getInstance has been
     * called.
     */
    private static IdentifierUtils mIdentifierUtils;
    /**
     * Keyed by Class.getSimpleName(): interfaces with the same simple name in different packages
     * share an entry. A getXmlService call can also return a client built by getJsonService for
     * that type.
     */
    private static Map<String, Object> mServiceMaps = new HashMap<>();
    private static Map<String, Object> mDebugServiceMaps = new HashMap<>();
    private static ServiceFactory mInstance;
    /**
     * Read once when the class loads, so B2WApplication must have its client ready before
     * ServiceFactory is first used.
     */
    private static OkHttpClient mHttpClient = B2WApplication.getHttpClient();

    private ServiceFactory(Context context) {
        mIdentifierUtils = IdentifierUtils.getInstance(context);
    }

    /**
     * Lazily creates the single instance; only the application context is handed on, so an
     * Activity passed in is not retained here.
     */
    public static ServiceFactory getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ServiceFactory(context.getApplicationContext());
        }
        return mInstance;
    }

    public <T> T getXmlService(Class<T> servicePropertyClass, String endpoint) {
        if (mServiceMaps.get(servicePropertyClass.getSimpleName()) == null) {
            RestAdapter.Builder xmlBuilder = ServiceFactory.createBaseBuilder(new SimpleXmlConverter(), endpoint);
            mServiceMaps.put(servicePropertyClass.getSimpleName(), xmlBuilder.build().create(servicePropertyClass));
        }

        // Unchecked cast: if the cached entry was built for another class with the same simple
        // name, the caller gets a ClassCastException.
        return (T) mServiceMaps.get(servicePropertyClass.getSimpleName());
    }

    public <T> T getSecureJsonService(Class<T> servicePropertyClass, String endpoint, final String apiKey) {
        if (mServiceMaps.get(servicePropertyClass.getSimpleName()) == null) {
            RestAdapter.Builder jsonBuilder = ServiceFactory.createBaseBuilder(new JacksonConverter(), endpoint);
            // The header is added to every request made through this client, using the apiKey
            // captured on the first call for this type.
            jsonBuilder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Authorization", "Basic " + apiKey);
                }
            });
            mServiceMaps.put(servicePropertyClass.getSimpleName(), jsonBuilder.build().create(servicePropertyClass));
        }

        return (T) mServiceMaps.get(servicePropertyClass.getSimpleName());
    }

    public <T> T getJsonService(Class<T> servicePropertyClass, String endpoint) {
        if (mServiceMaps.get(servicePropertyClass.getSimpleName()) == null) {
            RestAdapter.Builder jsonBuilder = ServiceFactory.createBaseBuilder(new JacksonConverter(), endpoint);
            mServiceMaps.put(servicePropertyClass.getSimpleName(), jsonBuilder.build().create(servicePropertyClass));
        }

        return (T) mServiceMaps.get(servicePropertyClass.getSimpleName());
    }

    /**
     * Builds the same thing as getSecureJsonService, in the same cache, so whichever of the two is
     * called first for a type decides its client.
     */
    public <T> T getLibratoJsonService(Class<T> servicePropertyClass, String endpoint, final String apiKey) {
        if (mServiceMaps.get(servicePropertyClass.getSimpleName()) == null) {
            RestAdapter.Builder jsonBuilder = ServiceFactory.createBaseBuilder(new JacksonConverter(), endpoint);
            jsonBuilder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Authorization", "Basic " + apiKey);
                }
            });
            mServiceMaps.put(servicePropertyClass.getSimpleName(), jsonBuilder.build().create(servicePropertyClass));
        }

        return (T) mServiceMaps.get(servicePropertyClass.getSimpleName());
    }

    public <T> T getDebugJsonService(Class<T> servicePropertyClass, String endpoint) {
        // Separate map, so a debug client for a type can exist alongside the regular one and point
        // at a different endpoint.
        if (mDebugServiceMaps.get(servicePropertyClass.getSimpleName()) == null) {
            RestAdapter.Builder jsonBuilder = ServiceFactory.createBaseBuilder(new JacksonConverter(), endpoint);
            mDebugServiceMaps.put(servicePropertyClass.getSimpleName(), jsonBuilder.build().create(servicePropertyClass));
        }

        return (T) mDebugServiceMaps.get(servicePropertyClass.getSimpleName());
    }

    /**
     * Shared by all getters; returns the builder unbuilt so a caller can add a request interceptor
     * before build().
     */
    private static RestAdapter.Builder createBaseBuilder(Converter converter, String endpoint) {

        RestAdapter.Builder restBuilder = new RestAdapter.Builder();

        // FULL logs headers and bodies of requests and responses, so it is used only when IS_DEBUG
        // is set.
        if (B2WApplication.IS_DEBUG) {
            restBuilder.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restBuilder.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        // With a null converter, Retrofit keeps its default one.
        if (converter != null) {
            restBuilder.setConverter(converter);
        }

        OkClient okClient = new OkClient(ServiceFactory.mHttpClient);
        if (!(restBuilder instanceof RestAdapter.Builder)) {
            restBuilder = restBuilder.setClient(okClient);
        } else {
            restBuilder = RetrofitInstrumentation.setClient(restBuilder, okClient);
        }
        // The endpoint is the base URL that the interface's relative paths resolve against.
        restBuilder.setEndpoint(endpoint);

        return restBuilder;
    }
}
