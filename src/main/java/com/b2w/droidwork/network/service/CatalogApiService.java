/*
 * Wraps catalog, product, facet and static-content REST calls in RxJava Observables. Catalog and
 * product calls are gated on the catalog_service feature, and facet calls on facet_service. When a
 * feature is disabled, or when the request fails, the method emits a newly built empty list model
 * instead of an error. Many calls forward four values read from the inherited cart manager along
 * with their own parameters. getStaticContent has neither a feature check nor an error handler.
 * All clients are built once as XML services in the constructor.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.search.AutoCompleteSearchView;
import com.b2w.droidwork.model.HighlightItemList;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.department.DepartmentList;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.filter.FacetList;
import com.b2w.droidwork.model.marketplace.info.PartnerInfoList;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;
import com.b2w.droidwork.model.staticContent.StaticContent;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.CatalogRestClient;
import com.b2w.droidwork.network.service.restclient.FacetRestClient;
import com.b2w.droidwork.network.service.restclient.ProductRestClient;
import com.b2w.droidwork.network.service.restclient.StaticRestClient;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Func1;

import static rx.Observable.just;

public class CatalogApiService extends BaseApiService {

    /**
     * Page size passed to every paged listing call (department, external offer and seller
     * products), so each page requests 20 results.
     */
    public static final int RESULTS_PER_PAGE = 20;
    /**
     * Limit passed unchanged to both facet-list request forms.
     */
    public static final int FACET_QUERY_LIMIT = 1;

    private Feature mCatalogServiceFeature;
    private Feature mFacetServiceFeature;

    private StaticRestClient mStaticRestClient;
    private CatalogRestClient mCatalogRestClient;
    private ProductRestClient mProductRestClient;
    private FacetRestClient mFacetRestClient;

    /**
     * Both features are read once here, and their endpoints are used immediately to build the
     * clients, so both feature entries need to exist at construction time.
     */
    public CatalogApiService(Context context) {
        super(context);

        mCatalogServiceFeature = B2WApplication.getFeatureByService("catalog_service");
        mFacetServiceFeature = B2WApplication.getFeatureByService("facet_service");

        // The static-content client is the only one whose base URL comes from a string resource
        // instead of a feature.
        String staticApiBaseUrl = mIdentifierUtils.getStringByIdentifier("url_static_base");
        mStaticRestClient = mServiceFactory.getXmlService(StaticRestClient.class, staticApiBaseUrl);
        // The catalog and product clients share the catalog_service endpoint, so disabling that
        // feature silences both.
        mCatalogRestClient = mServiceFactory.getXmlService(CatalogRestClient.class, mCatalogServiceFeature.getEndpoint());
        mProductRestClient = mServiceFactory.getXmlService(ProductRestClient.class, mCatalogServiceFeature.getEndpoint());
        mFacetRestClient = mServiceFactory.getXmlService(FacetRestClient.class, mFacetServiceFeature.getEndpoint());
    }

    /**
     * Emits the home highlight list, or an empty HighlightItemList when the feature is off or the
     * request fails. The error itself is discarded.
     */
    public Observable<HighlightItemList> getHomeItemList() {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new HighlightItemList());
        }

        return mCatalogRestClient
                .getHomeProductList()
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends HighlightItemList>>() {
                    @Override
                    public Observable<? extends HighlightItemList> call(Throwable throwable) {
                        return just(new HighlightItemList());
                    }
                });
    }

    public Observable<DepartmentList> getDepartmentById(String id) {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new DepartmentList());
        }

        return mCatalogRestClient
                .getDepartmentById(id)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends DepartmentList>>() {
                    @Override
                    public Observable<? extends DepartmentList> call(Throwable throwable) {
                        return just(new DepartmentList());
                    }
                });
    }

    public Observable<HighlightItemList> getHomeOffersHighlight(String id) {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new HighlightItemList());
        }

        // The four cart-manager values are read when this method is called, not when the
        // Observable is subscribed.
        return mCatalogRestClient
                .getHomeOffersHighlights(
                        id,
                        mCartManager.getOpn(),
                        mCartManager.getEpar(),
                        mCartManager.getCrmKey(),
                        mCartManager.getFranq())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends HighlightItemList>>() {
                    @Override
                    public Observable<? extends HighlightItemList> call(Throwable throwable) {
                        return just(new HighlightItemList());
                    }
                });
    }

    /**
     * productPage is passed through to the client unchanged. ids is final because the map step
     * below reads it after the response arrives.
     */
    public Observable<ProductList> getProductsById(final List<String> ids, Boolean productPage) {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new ProductList());
        }

        return mProductRestClient
                .getProductsById(
                        ids,
                        mCartManager.getOpn(),
                        mCartManager.getEpar(),
                        mCartManager.getCrmKey(),
                        mCartManager.getFranq(),
                        productPage)
                .map(new Func1<ProductList, ProductList>() {
                    @Override
                    public ProductList call(ProductList productList) {
                        // Passes the requested ids to sortProducts and then emits that same list
                        // object.
                        productList.sortProducts(ids);
                        return productList;
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ProductList>>() {
                    @Override
                    public Observable<? extends ProductList> call(Throwable throwable) {
                        return just(new ProductList());
                    }
                });
    }

    /**
     * Fetches the same product data as getProductsById but turns it into favorites keyed by SKU
     * instead of sorting the list.
     */
    public Observable<FavoriteList> getFavoriteList(final List<String> ids, Boolean productPage) {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new FavoriteList());
        }

        return mProductRestClient
                .getProductsById(
                        ids,
                        mCartManager.getOpn(),
                        mCartManager.getEpar(),
                        mCartManager.getCrmKey(),
                        mCartManager.getFranq(),
                        productPage)
                .map(new Func1<ProductList, FavoriteList>() {
                    @Override
                    public FavoriteList call(ProductList productList) {
                        FavoriteList favoriteList = new FavoriteList();

                        // keep the order of the requested skus
                        for (String sku : ids) {
                            // Only the first product that has the SKU is used, and SKUs with no
                            // matching product are skipped. Example: ids [A, B, C] with P1 holding
                            // B and P2 holding A gives [(P2, A), (P1, B)], and C is dropped. A
                            // product holding two requested SKUs produces two favorites.
                            for (Product product : productList.getProductList()) {
                                if (product.hasSku(sku)) {
                                    favoriteList.add(new Favorite(product, sku));
                                    break;
                                }
                            }
                        }

                        return favoriteList;
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends FavoriteList>>() {
                    @Override
                    public Observable<FavoriteList> call(Throwable throwable) {
                        return just(new FavoriteList());
                    }
                });
    }

    /**
     * sortParams is dereferenced while the request is built, so a null value throws at call time
     * rather than inside the stream. page is passed through together with RESULTS_PER_PAGE.
     */
    public Observable<ProductList> getFilteredProductsByDepartment(
            String departmentId, ISortParams sortParams, Integer page) {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new ProductList());
        }

        return mCatalogRestClient
                .getFilteredProductsByDepartment(
                        departmentId,
                        sortParams.getSortType(),
                        sortParams.getSortDir(),
                        mCartManager.getOpn(),
                        mCartManager.getEpar(),
                        mCartManager.getCrmKey(),
                        mCartManager.getFranq(),
                        page,
                        RESULTS_PER_PAGE
                )
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ProductList>>() {
                    @Override
                    public Observable<? extends ProductList> call(Throwable throwable) {
                        return just(new ProductList());
                    }
                });
    }

    /**
     * Follows the department listing with tags and groupId added. This method takes page before
     * sortParams, while the client receives the sort values first.
     */
    public Observable<ProductList> getExternalOfferProducts(
            String departmentId, String tags, Integer page, ISortParams sortParams, String groupId) {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new ProductList());
        }

        return mCatalogRestClient
                .getExternalOfferProducts(
                departmentId,
                tags,
                sortParams.getSortType(),
                sortParams.getSortDir(),
                mCartManager.getOpn(),
                mCartManager.getEpar(),
                mCartManager.getCrmKey(),
                mCartManager.getFranq(),
                page,
                RESULTS_PER_PAGE,
                groupId
                )
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ProductList>>() {
                    @Override
                    public Observable<? extends ProductList> call(Throwable throwable) {
                        return just(new ProductList());
                    }
                });
    }

    /**
     * The seller name is normalized with AutoCompleteSearchView.normalizeQuery before it is sent,
     * while query goes through untouched. Unlike the other listing calls, no cart-manager values
     * are forwarded.
     */
    public Observable<ProductList> getProductsBySeller(String sellerName, String query, ISortParams sortParams, Integer page) {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new ProductList());
        }


        return mCatalogRestClient
                .getProductsBySeller(AutoCompleteSearchView.normalizeQuery(sellerName)
                        , query
                        , sortParams.getSortType()
                        , sortParams.getSortDir()
                        , page
                        , RESULTS_PER_PAGE
                )
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ProductList>>() {
                    @Override
                    public Observable<? extends ProductList> call(Throwable throwable) {
                        return just(new ProductList());
                    }
                });

    }

    /**
     * Normalizes partnerName the same way getProductsBySeller does, so both lookups send the
     * seller name in one form.
     */
    public Observable<PartnerInfoList> getPartnerInfo(String partnerName) {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new PartnerInfoList());
        }

        return mCatalogRestClient
                .getPartnerInfo(AutoCompleteSearchView.normalizeQuery(partnerName))
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends PartnerInfoList>>() {
                    @Override
                    public Observable<? extends PartnerInfoList> call(Throwable throwable) {
                        return just(new PartnerInfoList());
                    }
                });
    }

    /**
     * Has no feature gate and no fallback, so failures reach the subscriber as onError.
     */
    public Observable<StaticContent> getStaticContent(String staticId) {
        return mStaticRestClient.getStaticContent(staticId);
    }

    /**
     * Looks up a product by EAN through the product client and falls back to an empty list like
     * the other catalog calls.
     */
    public Observable<ProductList> getProductByEan(String ean) {

        if (!mCatalogServiceFeature.isEnabled()) {
            return just(new ProductList());
        }

        return mProductRestClient
                .getProductByEan(ean)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ProductList>>() {
                    @Override
                    public Observable<? extends ProductList> call(Throwable throwable) {
                        return just(new ProductList());
                    }
                });
    }

    /**
     * Passes a null department, which getFacetListObservable treats as blank and routes to the
     * tags-only request.
     */
    public Observable<FacetList> getFacetList(String tags) {
        return getFacetListObservable(null, tags);
    }

    /**
     * A blank departmentId behaves exactly like getFacetList, because the department is only sent
     * when it is not blank.
     */
    public Observable<FacetList> getCategoryFacetList(String departmentId, String tags) {
        return getFacetListObservable(departmentId, tags);
    }

    private Observable<FacetList> getFacetListObservable(String departmentId, String tags) {

        Observable<FacetList> facetListObservable;

        if (!mFacetServiceFeature.isEnabled()) {
            return just(new FacetList());
        }

        // StringUtils.isNotBlank is false for null, empty and whitespace-only strings, so a
        // departmentId of " " takes the two-argument overload, getFacetList(tags, 1).
        if (StringUtils.isNotBlank(departmentId)) {
            facetListObservable = mFacetRestClient.getFacetList(departmentId, tags, FACET_QUERY_LIMIT);
        } else {
            facetListObservable = mFacetRestClient.getFacetList(tags, FACET_QUERY_LIMIT);
        }

        return facetListObservable.onErrorResumeNext(new Func1<Throwable, Observable<? extends FacetList>>() {
            @Override
            public Observable<? extends FacetList> call(Throwable throwable) {
                // The stack trace is printed before the error is replaced by an empty FacetList.
                // No other fallback in this class records the failure.
                throwable.printStackTrace();
                return just(new FacetList());
            }
        });
    }

}
