/*
 * Fetches paged product reviews from the service configured as "rating_service" and maps each HTTP
 * response to a ProductRating with ProductRatingParser. Both public methods send the same fixed
 * version, stats, include and filter parameters and differ only in page size: 20 for the full
 * list, 3 for a snippet. A disabled feature, a parse exception and a request error each produce a
 * single empty ProductRating, so subscribers always receive exactly one item and never an error.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.enums.sort.RatingSortParams;
import com.b2w.droidwork.model.product.bazaarvoice.ProductRating;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.ProductRatingRestClient;
import com.b2w.droidwork.parser.ProductRatingParser;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class ProductRatingApiService extends BaseApiService {

    private static final String STATS = "Reviews";
    private static final String API_VERSION = "5.4";
    private static final String INCLUDE = "Products,Comments";
    /**
     * Formatted with the product id per request; product 123 gives "ProductId:eq:123".
     */
    private static final String FILTER = "ProductId:eq:%s";
    private static final Integer PAGE_LIMIT = 20;

    private Feature mRatingServiceFeature;
    /**
     * Protected, so subclasses and classes in the same package can reach the client directly.
     */
    protected ProductRatingRestClient mRatingRestClient;

    public ProductRatingApiService(Context context) {
        super(context);
        mRatingServiceFeature = B2WApplication.getFeatureByService("rating_service");
        // No API key is bound to this client; each request passes the key as an argument instead.
        mRatingRestClient = mServiceFactory.getJsonService(ProductRatingRestClient.class,
                mRatingServiceFeature.getEndpoint());
    }

    public Observable<ProductRating> getProductRating(String productId, RatingSortParams sortParams,
                                                      Integer offset) {
        if (!mRatingServiceFeature.isEnabled()) {
            return Observable.just(new ProductRating());
        }

        // Arguments must follow the rest client's parameter order, with the literal true in the
        // slot after the API key. The offset is forwarded unchanged from the caller.
        return mRatingRestClient.getRatingsForProduct(API_VERSION, STATS,
                mRatingServiceFeature.getApiKey(), true, INCLUDE, sortParams.getSortString(),
                        String.format(FILTER, productId), offset, PAGE_LIMIT)
                .flatMap(new Func1<Response, Observable<ProductRating>>() {
                    @Override
                    public Observable<ProductRating> call(Response response) {
                        // Any exception, whether from reading the body stream or from parsing,
                        // falls back to an empty rating so the stream still emits one item.
                        try {
                            return Observable.just(new ProductRatingParser()
                                    .parseInput(response.getBody().in()));
                        } catch (Exception e) {
                            return Observable.just(new ProductRating());
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ProductRating>>() {
                    @Override
                    public Observable<? extends ProductRating> call(Throwable throwable) {
                        return Observable.just(new ProductRating());
                    }
                });
    }

    public Observable<ProductRating> getSnippetProductRating(String productId, RatingSortParams sortParams,
                                                      Integer offset) {
        if (!mRatingServiceFeature.isEnabled()) {
            return Observable.just(new ProductRating());
        }
        // Snippet page size, used in place of PAGE_LIMIT; everything else matches
        // getProductRating.
        Integer LIMIT_SNIPPET = 3;

        return mRatingRestClient.getRatingsForProduct(API_VERSION, STATS,
                mRatingServiceFeature.getApiKey(), true, INCLUDE, sortParams.getSortString(),
                        String.format(FILTER, productId), offset, LIMIT_SNIPPET)
                .flatMap(new Func1<Response, Observable<ProductRating>>() {
                    @Override
                    public Observable<ProductRating> call(Response response) {
                        try {
                            return Observable.just(new ProductRatingParser()
                                    .parseInput(response.getBody().in()));
                        } catch (Exception e) {
                            return Observable.just(new ProductRating());
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ProductRating>>() {
                    @Override
                    public Observable<? extends ProductRating> call(Throwable throwable) {
                        return Observable.just(new ProductRating());
                    }
                });
    }
}
