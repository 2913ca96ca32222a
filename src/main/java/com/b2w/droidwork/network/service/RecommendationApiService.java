/*
 * Builds recommendation requests from local user activity and posts them to the service configured
 * as "recommendation_service". Each request bundles the store id, the session or user id, recent
 * search terms, viewed departments and products, cart product ids, and two showcase lists chosen
 * by comparing the page name with string resources. The bundle's toString is Base64-encoded and
 * sent along with the page name. All three public getters emit one Recommendation and fall back to
 * an empty one when the feature is off or the call fails. The identity fields are set once in the
 * constructor, so they reflect the login state at construction time.
 */
package com.b2w.droidwork.network.service;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.database.RecentDepartmentsDatabase;
import com.b2w.droidwork.database.RecentItemDatabase;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.recommendation.Recommendation;
import com.b2w.droidwork.model.recommendation.RecommendationRequest;
import com.b2w.droidwork.model.recommendation.ShowcaseRequest;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.RecommendationRestClient;
import com.b2w.droidwork.providers.AutoCompleteSuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class RecommendationApiService extends BaseApiService {

    private Feature mRecommendationServiceFeature;
    private RecommendationRestClient mRecommendationRestClient;
    protected SSOManager mSsoManager;
    private CatalogApiService mCatalogApiService;
    /**
     * Caps the item count in each showcase request, and is the limit requested from both
     * recent-item tables and the number of search terms read.
     */
    private final int TOTAL_RECOMMENDATION_ITENS = 10;
    /**
     * Exactly one of uid and sid is assigned in the constructor, depending on login state; the
     * other stays null and goes into the request as null.
     */
    protected String uid;
    protected String sid;

    public RecommendationApiService(Context context) {
        super(context);
        mRecommendationServiceFeature = B2WApplication.getFeatureByService("recommendation_service");
        mSsoManager = B2WApplication.getSSOManager();
        mCatalogApiService = new CatalogApiService(context);

        mRecommendationRestClient = mServiceFactory.getJsonService(RecommendationRestClient.class,
                mRecommendationServiceFeature.getEndpoint());

        if (B2WApplication.getSSOManager().isLogged()) {
            uid = mSsoManager.getUid();
        } else {
            sid = mSsoManager.getSid();
        }

    }

    /**
     * Product-page variant; productId feeds the product showcases when page matches the product
     * page resource.
     */
    public Observable<Recommendation> getRecommendation(String page, final String productId) {
        if (!mRecommendationServiceFeature.isEnabled()) {
            return Observable.just(new Recommendation());
        }

        // The request payload is built synchronously on the calling thread, including the
        // database, content provider and cart reads, before the Observable exists.
        String json = createJsonRequest(page, productId);

        return mRecommendationRestClient
                .getRecommendation(json, page, 1)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Recommendation>>() {
                    @Override
                    public Observable<? extends Recommendation> call(Throwable throwable) {
                        return Observable.just(new Recommendation());
                    }
                });
    }

    /**
     * Same as the product variant but with a null product id, so product-page showcases built here
     * carry null.
     */
    public Observable<Recommendation> getRecommendation(String page) {
        if (!mRecommendationServiceFeature.isEnabled()) {
            return Observable.just(new Recommendation());
        }

        String json = createJsonRequest(page, null);

        return mRecommendationRestClient
                .getRecommendation(json, page, 1)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Recommendation>>() {
                    @Override
                    public Observable<? extends Recommendation> call(Throwable throwable) {
                        return Observable.just(new Recommendation());
                    }
                });
    }

    /**
     * Sends empty activity lists and an empty page. Only the showcase lists depend on the page
     * comparison, and the empty page is also passed to the client as the page argument.
     */
    public Observable<Recommendation> getRecommendationHistory() {
        if (!mRecommendationServiceFeature.isEnabled()) {
            return Observable.just(new Recommendation());
        }

        String json = createHistoryJsonRequest();

        return mRecommendationRestClient
                .getRecommendation(json, "", 1)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Recommendation>>() {
                    @Override
                    public Observable<? extends Recommendation> call(Throwable throwable) {
                        return Observable.just(new Recommendation());
                    }
                });
    }

    /**
     * Public so the encoded payload can be built without sending it. Each call reads fresh data
     * from the recent-item databases, the search suggestion provider and the cart.
     */
    public String createJsonRequest(String page, String productId) {
        RecommendationRequest recommendation = new RecommendationRequest(
                mIdentifierUtils.getStringByIdentifier("store_id"),
                sid,
                uid,
                page,
                getLastSearchedTerms(),
                getLastViewedDepartment(),
                getLastViewedProducts(),
                getCartItems(),
                getRecList(page, productId),    //Lista de prateleiras
                getRecListReserve(page, productId));   //Lista de prateleiras de reserva

        // The request's toString is used as the JSON text. getBytes uses the platform default
        // charset. Base64.DEFAULT wraps output lines at 76 characters and ends with a newline.
        return Base64.encodeToString(recommendation.toString().getBytes(), Base64.DEFAULT);
    }

    public String createHistoryJsonRequest() {
        RecommendationRequest recommendation = new RecommendationRequest(
                mIdentifierUtils.getStringByIdentifier("store_id"),
                sid,
                uid,
                "",
                new ArrayList<String>(),
                new ArrayList<String>(),
                new ArrayList<String>(),
                new ArrayList<String>(),
                getRecList("", ""),    //Lista de prateleiras
                getRecListReserve("", ""));   //Lista de prateleiras de reserva

        return Base64.encodeToString(recommendation.toString().getBytes(), Base64.DEFAULT);
    }

    /**
     * The first matching branch wins. The home page gets five showcases numbered 1 to 5, and the
     * product page gets three numbered 2 to 4 that carry the product id. Any other page, including
     * "" from the history request, gets the single history shelf, with 0 instead of 3 in the
     * eighth argument. All entries share the same empty blacklist instance.
     */
    private List<ShowcaseRequest> getRecList(String page, String productId) {
        List<ShowcaseRequest> showcaseList = new ArrayList<>();
        List<String> blacklist = new ArrayList<>();

        if(mIdentifierUtils.getStringByIdentifier("recommendation_home").equals(page)) {
            //Ver prateleira home via JSON
            showcaseList.add(new ShowcaseRequest(1, "", "1", "home1", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseList.add(new ShowcaseRequest(2, "", "1", "home2", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseList.add(new ShowcaseRequest(3, "", "1", "home3", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseList.add(new ShowcaseRequest(4, "", "1", "home4", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseList.add(new ShowcaseRequest(5, "", "1", "home5", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
        }
        else if(mIdentifierUtils.getStringByIdentifier("recommendation_product").equals(page)) {

            //Ver prateleira sobre o produto página produto via JSON
            showcaseList.add(new ShowcaseRequest(2, "", "1", productId, "produto1", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseList.add(new ShowcaseRequest(3, "", "1", productId, "produto2", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseList.add(new ShowcaseRequest(4, "", "1", productId, "produto3", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
        }
        else {

            //Prateleira histórico via JSON
            showcaseList.add(new ShowcaseRequest(5, "", "1", "historico-usuario", blacklist, false, false, 0, TOTAL_RECOMMENDATION_ITENS, ""));
        }
        return showcaseList;
    }

    /**
     * Mirrors getRecList for the home and product pages with reserve names and no numeric first
     * argument. Any other page gets an empty reserve list.
     */
    private List<ShowcaseRequest> getRecListReserve(String page, String productId) {
        List<ShowcaseRequest> showcaseRequests = new ArrayList<>();
        List<String> blacklist = new ArrayList<>();

        if(mIdentifierUtils.getStringByIdentifier("recommendation_home").equals(page)) {
            //Ver prateleira home via JSON
            showcaseRequests.add(new ShowcaseRequest("1", "homer1", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseRequests.add(new ShowcaseRequest("1", "homer2", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseRequests.add(new ShowcaseRequest("1", "homer3", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseRequests.add(new ShowcaseRequest("1", "homer4", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseRequests.add(new ShowcaseRequest("1", "homer5", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));

        } else if(mIdentifierUtils.getStringByIdentifier("recommendation_product").equals(page)) {

            //Ver prateleira sobre o produto página produto via JSON
            showcaseRequests.add(new ShowcaseRequest("1",  productId, "produtor1", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseRequests.add(new ShowcaseRequest("1", productId, "produtor2", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
            showcaseRequests.add(new ShowcaseRequest("1", productId, "produtor3", blacklist, false, false, 3, TOTAL_RECOMMENDATION_ITENS, ""));
        }

        return showcaseRequests;
    }

    /**
     * Copies the array into a mutable list. The table is asked for its last
     * TOTAL_RECOMMENDATION_ITENS entries.
     */
    private List<String> getLastViewedProducts() {
        List<String> itemList = new ArrayList<>();

        String[] responseList = RecentItemDatabase
                .getInstance(mContext)
                .getLastItemsForTable(TOTAL_RECOMMENDATION_ITENS);

        itemList.addAll(Arrays.asList(responseList));
        return itemList;
    }

    private List<String> getLastViewedDepartment() {
        List<String> itemList = new ArrayList<>();

        String[] responseList = RecentDepartmentsDatabase
                .getInstance(mContext)
                .getLastItemsForTable(TOTAL_RECOMMENDATION_ITENS);

        itemList.addAll(Arrays.asList(responseList));
        return itemList;
    }

    private List<String> getLastSearchedTerms() {
        ContentResolver cr = mContext.getContentResolver();

        String contentProviderName = mIdentifierUtils.getStringByIdentifier("autocomplete_provider");

        String[] results = new String[]{SearchManager.SUGGEST_COLUMN_QUERY};

        String[] terms = new String[]{"%"};

        AutoCompleteSuggestionProvider provider = new AutoCompleteSuggestionProvider(contentProviderName);
        Uri uri = Uri.parse(String.format("content://%s/%s", provider.getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY));

        List<String> itemList = new ArrayList<>();

        Cursor cursor = cr.query(uri, results,
                SearchManager.SUGGEST_COLUMN_QUERY + " LIKE ?", terms, "date DESC");

        // A null cursor, returned when the provider can't be resolved, leaves the list empty.
        if (cursor != null) {
            // On an empty cursor isAfterLast is already true, so the loop body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                itemList.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
                // The check comes after the add, so the list holds at most 10 terms and the cursor
                // is not advanced past the tenth.
                if (itemList.size() >= TOTAL_RECOMMENDATION_ITENS) {  //Martelando valor 10
                    break;
                }
                cursor.moveToNext();
            }
            // Closed after the loop on both the normal and the break path.
            cursor.close();
        }

        return itemList;
    }

    /**
     * Collects the map's values, not its keys, in the map's iteration order; an empty cart gives
     * an empty list.
     */
    private List<String> getCartItems() {
        CartManager cartManager = B2WApplication.getCartManager();
        List<String> itemList = new ArrayList<>();

        Map<String, String> map = cartManager.getCartProductId();

        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {

            Map.Entry mapEntry = (Map.Entry) iterator.next();
            itemList.add(mapEntry.getValue().toString());
        }
        return itemList;
    }
}
