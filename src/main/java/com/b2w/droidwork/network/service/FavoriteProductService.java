/*
 * Keeps the user's favorite products in a local Realm store and mirrors adds and removes to a
 * remote saved-product service, but only when that service's feature is enabled and the user is
 * logged in through SSO. Writes always touch the local store before any remote call is built.
 * Reads go one of two ways: logged in with the feature on, the remote favourites list is grouped
 * by SKU and its products are loaded from the catalog; otherwise the stored ids are loaded from
 * the catalog and flagged from local data. Network failures are turned into response items, so
 * callers receive an item rather than an error.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.b2w.droidwork.model.b2wapi.savedproduct.SavedProductRequest;
import com.b2w.droidwork.model.b2wapi.savedproduct.SavedProductResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.SavedProductRestClient;
import com.b2w.droidwork.parser.b2wapi.BaseApiResponseParser;
import com.b2w.droidwork.parser.b2wapi.SavedProductParser;

import io.realm.RealmChangeListener;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;

public class FavoriteProductService extends BaseApiService {

    /**
     * Looked up at field initialisation, before the constructor body runs, so the rest client
     * below can read its endpoint and API key.
     */
    private Feature mSavedProductFeature = B2WApplication.getFeatureByService("saved_product_service");
    private SavedProductRestClient mSavedProductRestClient;

    private CartManager mCartManager;
    private SSOManager mSsoManager;
    private FavoriteRealm mFavoriteItemDatabase;
    private CatalogApiService mCatalogApiService;

    public FavoriteProductService(final Context context) {
        super(context);

        // The secure client is bound to the saved-product feature's endpoint and key; the enabled
        // check is made later, per call, not here.
        mSavedProductRestClient = mServiceFactory.getSecureJsonService(SavedProductRestClient.class,
            mSavedProductFeature.getEndpoint(), mSavedProductFeature.getApiKey());

        mSsoManager = B2WApplication.getSSOManager();
        mFavoriteItemDatabase = new FavoriteRealm();
        mCatalogApiService = new CatalogApiService(context);
        mCartManager = B2WApplication.getCartManager();
    }

    /**
     * Answers from the local store only, whether or not the remote service is in use.
     */
    public Boolean isFavorite(String selectedSku) {
        return mFavoriteItemDatabase.isFavorite(selectedSku);
    }

    public Boolean isBlackFridayFavorite(String selectedSku) {
        return mFavoriteItemDatabase.isBlackFridayFavorite(selectedSku);
    }

    /**
     * The local write comes first and does not depend on the remote branch, so a favorite stays
     * stored locally even when the remote call is skipped or fails. Passing false skips the local
     * write. A failed local write emits an error response and skips the remote call.
     */
    private Observable<BaseApiResponse> addFavorite(Favorite p, Boolean addInDatabase) {
        if (addInDatabase) {
            try {
                mFavoriteItemDatabase.addFavorite(p);
            } catch (RealmException e) {
                // Error code 0, an empty title and the Realm exception's message, emitted as a
                // normal item so the subscriber handles it like any other response.
                return Observable.just(new BaseApiResponse(new ErrorResponse(0, "", e.getMessage(), null)));
            }
        }
        Observable<BaseApiResponse> response;
        // Both conditions are needed: with the feature off or no SSO session, no request is sent
        // and an empty response stands in as the result.
        if(mSavedProductFeature.isEnabled() && mSsoManager.isLogged()) {
            response = mSavedProductRestClient.saveProduct(new SavedProductRequest(mSsoManager.getCustomerId(), p))
                    .map(new Func1<Response, BaseApiResponse>() {
                        @Override
                        public BaseApiResponse call(Response response) {
                            return parseResponse(
                                response, new BaseApiResponseParser());
                        }
                    }).onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                        @Override
                        public Observable<? extends BaseApiResponse> call(Throwable error) {
                            // A failed request is parsed into a response item instead of reaching
                            // the subscriber's onError, so callers always get exactly one item
                            // from this branch.
                            return Observable.just(parseResponse((RetrofitError) error, new BaseApiResponseParser()));
                        }
                    });
        } else {
            response = Observable.just(new BaseApiResponse());
        }
        return response;
    }

    /**
     * Public adds always write locally; only the sync path skips that write.
     */
    public Observable<BaseApiResponse> addFavorite(Favorite p) {
        return addFavorite(p, true);
    }

    public Observable<BaseApiResponse> removeFavorite(Favorite p) {
        // Local removal happens first and regardless of the remote branch, so the favorite is gone
        // locally even if the remote removal fails.
        mFavoriteItemDatabase.removeFavorite(p);

        Observable<BaseApiResponse> response;

        if(mSavedProductFeature.isEnabled() && mSsoManager.isLogged()) {
            // The remote record is addressed by the favorite's line id, not by its SKU.
            response = mSavedProductRestClient.removeProduct(p.getLineId())
                .map(new Func1<Response, BaseApiResponse>() {
                    @Override
                    public BaseApiResponse call(Response response) {
                        return parseResponse(
                            response, new BaseApiResponseParser());
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<? extends BaseApiResponse>>() {
                    @Override
                    public Observable<? extends BaseApiResponse> call(Throwable error) {
                        return Observable.just(parseResponse((RetrofitError) error, new BaseApiResponseParser()));
                    }
                });
        } else {
            response = Observable.just(new BaseApiResponse());
        }
        return response;
    }

    public Observable<FavoriteList> getFavoriteList() {
        Observable<FavoriteList> response;
        if(mSavedProductFeature.isEnabled() && mSsoManager.isLogged()) {
            // Created fresh on each call and captured by the collect, flatMap-independent final
            // map step, so every later stage reads the same grouped data.
            Map<String, List<SavedProductResponse>> skuSavedProductListMap = new HashMap<>();
            // Asks the remote service for this customer's list of the "FAVOURITE" type.
            response = mSavedProductRestClient.getSavedProductsList(mSsoManager.getCustomerId(), "FAVOURITE")
                .map(new Func1<Response, List<SavedProductResponse>>() {
                    @Override
                    public List<SavedProductResponse> call(Response response) {
                        return parseResponse(response, new SavedProductParser());
                    }
                })
                .collect(new Func0<Map<String, List<SavedProductResponse>>>() {
                    @Override
                    public Map<String, List<SavedProductResponse>> call() {
                        return skuSavedProductListMap;
                    }
                }, new Action2<Map<String, List<SavedProductResponse>>, List<SavedProductResponse>>() {
                    @Override
                    public void call(Map<String, List<SavedProductResponse>> skuListMap, List<SavedProductResponse> savedProductResponseList) {
                        Observable.from(savedProductResponseList).forEach(new Action1<SavedProductResponse>() {
                            @Override
                            public void call(SavedProductResponse savedProductResponse) {
                                // The first time a SKU appears its list is created, so later
                                // entries with the same SKU are appended rather than replacing it.
                                if (skuSavedProductListMap.get(savedProductResponse.getSku()) == null) {
                                    skuSavedProductListMap.put(savedProductResponse.getSku(), new ArrayList<SavedProductResponse>());
                                }
                                skuSavedProductListMap.get(savedProductResponse.getSku()).add(savedProductResponse);
                            }
                        });
                    }
                })
                .flatMap(new Func1<Map<String, List<SavedProductResponse>>, Observable<ProductList>>() {
                    @Override
                    public Observable<ProductList> call(Map<String, List<SavedProductResponse>> skuSavedProductListMap) {
                        // Only the map's distinct keys are requested, so a SKU saved twice is
                        // fetched from the catalog once.
                        return mCatalogApiService.getProductsById(new ArrayList<>(skuSavedProductListMap.keySet()), false);
                    }
                })
                .map(new Func1<ProductList, FavoriteList>() {
                    @Override
                    public FavoriteList call(ProductList productList) {
                        // The favourite list gets both the catalog products and the grouped
                        // saved-product records, keeping each SKU's remote entries next to its
                        // product.
                        return new FavoriteList(productList, skuSavedProductListMap);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends FavoriteList>>() {
                    @Override
                    public Observable<FavoriteList> call(Throwable throwable) {
                        // Any failure in the chain, from the remote list to the catalog lookup,
                        // ends in an empty favourite list instead of an error.
                        throwable.printStackTrace();
                        return Observable.just(new FavoriteList());
                    }
                });
        } else {
            // Without a remote session the catalog is queried with the ids held locally, and the
            // result is moved to the main thread before the map below runs its Realm lookups.
            response = mCatalogApiService.getProductsById(mFavoriteItemDatabase.getIdList()
                , false).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ProductList, FavoriteList>() {
                    @Override
                    public FavoriteList call(ProductList p) {

                        for (Product product : p.getProductList()) {
                            FavoriteList favoriteList = mFavoriteItemDatabase.findById(product.getProdId());
                            // A product is flagged when any stored favorite with its product id
                            // carries the black-friday flag.
                            product.setBlackFridayFlag(favoriteList.hasBlackFridayFlagSkus());
                        }
                        return new FavoriteList(p);
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<? extends FavoriteList>>() {
                    @Override
                    public Observable<FavoriteList> call(Throwable throwable) {
                        throwable.printStackTrace();
                        return Observable.just(new FavoriteList());
                    }
                });
        }
        return response;
    }

    public Boolean hasFavorite() {
        return mFavoriteItemDatabase.hasFavorite();
    }

    /**
     * Sends every stored favorite, one after another, and emits the last response; they are already
     * stored, and a stored favorite carries no product for a local write. With nothing stored, it
     * emits an empty response and makes no network call.
     */
    public Observable<BaseApiResponse> syncFavorites() {
        // Reads through a new FavoriteRealm instance rather than the field.
        FavoriteList favoriteList = new FavoriteRealm().getAllFavorites();
        Observable<BaseApiResponse> observable;
        if (favoriteList.hasItems()) {
            observable = Observable.from(favoriteList.getFavoriteList())
                .concatMap(new Func1<Favorite, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(Favorite favorite) {
                        // Passing false sends each favorite remotely without writing it to the
                        // local store again.
                        return addFavorite(favorite, false);
                    }
                }).last();
        } else {
            observable = Observable.just(new BaseApiResponse());
        }
        return observable;
    }

    /**
     * Collects the SKU of each stored favorite with the given id; an id with no favorites gives an
     * empty list, never null.
     */
    public List<String> getSkuListById(String id) {
        List<String> skuList = new ArrayList<>();
        FavoriteList favoriteList = mFavoriteItemDatabase.findById(id);
        if (favoriteList.hasItems()) {
            for (Favorite favorite : favoriteList.getFavoriteList()) {
                skuList.add(favorite.getSku());
            }
        }
        return skuList;
    }

    public Boolean hasId(String id) {
        return mFavoriteItemDatabase.findById(id).hasItems();
    }

    public void clearDatabase() {
        // The store is cleared through a separate instance, then the field is replaced so later
        // calls work on a fresh instance.
        new FavoriteRealm().clearDatabase();
        mFavoriteItemDatabase = new FavoriteRealm();
    }

    /**
     * Listeners are registered on the instance currently held in the field.
     */
    public void addChangeListener(RealmChangeListener realmListener) {
        mFavoriteItemDatabase.addChangeListener(realmListener);
    }

    public void removeChangeListener(RealmChangeListener realmListener) {
        mFavoriteItemDatabase.removeChangeListener(realmListener);
    }
}
