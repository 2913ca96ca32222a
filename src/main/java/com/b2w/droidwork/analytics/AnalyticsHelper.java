/*
 * Sends app analytics to two back ends: Google Analytics hits through the application's shared
 * Tracker, and Adobe Mobile Analytics states and actions through the static Analytics API. Every
 * Adobe call starts from createADBMobileContextMap, which adds platform, user, cart-attribution
 * and push-preference keys, then adds its own keys and hands the map to adbTrackState or
 * adbTrackAction. Product screens go through the private trackADBMobileProduct overload, which
 * builds a product map only when the caller passes none. trackPurchase fetches a cart and a
 * checkout, wraps them in a PurchaseSummary, and sends one e-commerce purchase event. Most send
 * paths catch Throwable and print it, so a tracking failure does not reach the calling screen.
 */
package com.b2w.droidwork.analytics;

import android.content.Context;
import android.support.annotation.Nullable;

import com.adobe.mobile.Analytics;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.auth.SSOManager;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.CartProduct;
import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.department.MenuItem;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.product.favorite.FavoriteList;
import com.b2w.droidwork.model.search.SearchResultList;
import com.b2w.droidwork.network.service.CartApiService;
import com.b2w.droidwork.network.service.CheckoutApiService;
import com.b2w.droidwork.notification.NotificationPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

public class AnalyticsHelper {
    /**
     * Cart product entry for Adobe; productId 123, quantity 2, amount 10.5 and sku 9 give
     * "123:2;10.5;;a.v17=9".
     */
    private static final String OMNITURE_CART_PRODUCTS_FORMAT = "%s:%s;%s;;a.v17=%s";
    /**
     * Single product entry for Adobe; id 123, name "TV" and price 999 give
     * ";123;;;;eVar25=TV|eVar80=999".
     */
    private static final String OMNITURE_PRODUCTS_FORMAT = ";%s;;;;eVar25=%s|eVar80=%s";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AnalyticsHelper mInstance;
    /**
     * Static, so it is shared by every instance and set by whichever constructor ran with a
     * Context.
     */
    private static Tracker mTracker;
    private IdentifierUtils mIdentifierUtils;
    private CartApiService mCartApiService;
    private CheckoutApiService mCheckoutApiService;
    private CartManager mCartManager;
    private SSOManager mSSOManager;

    private AnalyticsHelper(Context context) {
        // Requires the application object to be a B2WApplication, otherwise the cast throws.
        mTracker = ((B2WApplication) context.getApplicationContext()).getTracker();
        mIdentifierUtils = IdentifierUtils.getInstance(context.getApplicationContext());
        mCartApiService = new CartApiService(context);
        mCheckoutApiService = new CheckoutApiService(context);
        mCartManager = B2WApplication.getCartManager();
        mSSOManager = B2WApplication.getSSOManager();
    }

    /**
     * Returns the single shared instance, building it from the application context on first call;
     * later calls ignore their context argument.
     */
    public static AnalyticsHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Sets no fields, so the services and managers stay null for instances built this way, and
     * mTracker keeps whatever a Context constructor set.
     */
    protected AnalyticsHelper() {
    }

    /**
     * Sends a screen-view hit with a checkout product action whose step is the enum ordinal plus
     * one, so CART is 1 and FINISH_PAGE is 4.
     */
    public void trackCheckoutStep(CheckoutStep step) {
        try {
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setProductAction(new ProductAction("checkout")
                            .setCheckoutStep(step.ordinal() + 1))
                    .build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one purchase event from the cart and checkout fetched by id, then sends it once
     * collect completes.
     */
    public void trackPurchase(final String action, String cartId, String checkoutId) {
        // combineLatest emits a new summary whenever either source emits after both have emitted
        // at least once.
        Observable.combineLatest(mCartApiService.getCart(cartId), mCheckoutApiService.getCheckout(checkoutId), new Func2<Cart, Checkout, PurchaseSummary>() {
            @Override
            public PurchaseSummary call(Cart cart, Checkout checkout) {
                return new PurchaseSummary(cart, checkout);
            }
        })
                .filter(new Func1<PurchaseSummary, Boolean>() {
                    @Override
                    public Boolean call(PurchaseSummary purchaseSummary) {
                        return purchaseSummary.isValid();
                    }
                })
                .collect(new Func0<HitBuilders.EventBuilder>() {
                    @Override
                    public HitBuilders.EventBuilder call() {
                        return new HitBuilders.EventBuilder()
                                .setCategory("ui_action")
                                .setAction("page_loaded")
                                .setLabel(action);
                    }
                }, new Action2<HitBuilders.EventBuilder, PurchaseSummary>() {
                    @Override
                    public void call(final HitBuilders.EventBuilder eventBuilder, PurchaseSummary purchaseSummary) {
                        // Products and promotions from each valid summary are appended to the same
                        // builder, while setProductAction replaces the action, so the last
                        // summary's transaction wins.
                        Observable.from(purchaseSummary.getGAProductList()).forEach(new Action1<Product>() {
                            @Override
                            public void call(Product gaProduct) {
                                eventBuilder.addProduct(gaProduct);
                            }
                        });
                        Observable.from(purchaseSummary.getGAPromotionList()).forEach(new Action1<Promotion>() {
                            @Override
                            public void call(Promotion promotion) {
                                eventBuilder.addPromotion(promotion);
                            }
                        });
                        eventBuilder.setProductAction(purchaseSummary.getPurchaseAction());
                    }
                })
                .subscribe(new Action1<HitBuilders.EventBuilder>() {
                    @Override
                    public void call(HitBuilders.EventBuilder eventBuilder) {
                        mTracker.send(eventBuilder.build());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Each event helper below sends one hit with a fixed category and action and the caller's text
     * as label.
     */
    public void trackAction(String actionName) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("button_press")
                    .setLabel(actionName)
                    .build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void trackProductClicked(String productName) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("product_clicked")
                    .setLabel(productName)
                    .build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void trackSearch(String query) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("search")
                    .setAction("search_query")
                    .setLabel(query)
                    .build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void trackRecommendationClick(String showCaseName) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("product_recommendation_clicked")
                    .setLabel(showCaseName)
                    .build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void trackServices(String actionName) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("product_service_selection")
                    .setLabel(actionName)
                    .build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * setScreenName changes the tracker's current screen, so it also applies to hits sent after
     * this one.
     */
    public void trackScreen(String screenName) {
        try {
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the Adobe state call so any failure is printed and not thrown.
     */
    private void adbTrackState(String state, Map<String, Object> contextMap) {
        try {
            Analytics.trackState(state, contextMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void adbTrackAction(String action, Map<String, Object> contextMap) {
        try {
            Analytics.trackAction(action, contextMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen name is a formatted string resource filled with the query and facet title, and it
     * is not passed through normalizeString.
     */
    public void trackADBMobileFacetFilter(String facetTitle, String query) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.channel", "BuscaInterna");
        adbTrackState(mIdentifierUtils.getStringByIdentifier(
                "omniture_key_product_filter_facet", query, facetTitle), contextMap);
    }

    /**
     * Sends the search grid state with the query and total result count, each under both a v and a
     * p key.
     */
    public void trackADBMobileSearch(String query, String title, SearchResultList searchResultList) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.channel", "BuscaInterna");
        contextMap.put("a.v19", query);
        contextMap.put("a.p19", query);
        contextMap.put("a.v20", searchResultList.getTotalResultCount());
        contextMap.put("a.p20", searchResultList.getTotalResultCount());
        contextMap.put("a.modovisualizacao", title);
        contextMap.put("a.alterouvisualizacao", 1);
        contextMap.put("a.buscainterna", 1);
        // The no-result flag is added only when the list has no results and is left out otherwise.
        if (!searchResultList.hasResults()) {
            contextMap.put("a.buscasemresultado", 1);
        }
        adbTrackState(mIdentifierUtils.getStringByIdentifier("omniture_key_search_product_grid"), contextMap);
    }

    /**
     * Does nothing when menuItem is null; the screen name is built from the sub-department and
     * menu item names.
     */
    public void trackADBMobileSubDepartmentProductGrid(String subDeptName, String title, MenuItem menuItem) {
        if (menuItem != null) {
            Map<String, Object> contextMap = createADBMobileContextMap();
            contextMap.put("a.channel", subDeptName);
            contextMap.put("a.v49", menuItem.getMenuId());
            contextMap.put("a.p49", menuItem.getMenuId());
            contextMap.put("a.modovisualizacao", title);
            contextMap.put("a.alterouvisualizacao", 1);
            adbTrackState(normalizeString(mIdentifierUtils.getStringByIdentifier(
                    "omniture_key_sub_department_product_grid", subDeptName, menuItem.getName())), contextMap);
        }
    }

    public void trackADBMobileScreen(String screenName, String channel) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.channel", channel);
        adbTrackState(normalizeString(screenName), contextMap);
    }

    /**
     * Strips accents and turns spaces and hyphens into underscores; "Eletrônicos - TV" becomes
     * "Eletronicos___TV" because NFD splits the ô into o plus a combining mark that the regex
     * removes.
     */
    private String normalizeString(String screenName) {
        return Normalizer.normalize(screenName, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace(" ", "_")
                .replace("-", "_");
    }

    public void trackADBMobileSubDepartment(String subDeptName, String subDeptId) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.channel", subDeptName);
        contextMap.put("a.v49", subDeptId);
        contextMap.put("a.p49", subDeptId);
        contextMap.put("a.v35", "linha");
        contextMap.put("a.p35", "linha");
        adbTrackState(normalizeString(mIdentifierUtils.getStringByIdentifier(
                "omniture_key_sub_department", subDeptName)), contextMap);
    }

    /**
     * Reports the tracking page with the user's email in a.v39, which replaces any a.v39 set by
     * the base map.
     */
    public void trackADBMobileTrackingPage(String userEmail, String channel) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.channel", channel);
        contextMap.put("a.v39", userEmail);
        contextMap.put("a.loginapp", 1);

        adbTrackState(mIdentifierUtils.getStringByIdentifier("omniture_key_tracking"), contextMap);
    }

    /**
     * Product and cart-open keys are added only when the cart manager reports items; an empty cart
     * sends just channel and section.
     */
    public void trackADBMobileCartPage(String screenName) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.channel", screenName);
        contextMap.put("a.v35", "Carrinho");
        if (mCartManager.hasItems()) {
            contextMap.put("a.scopen", 1);
            contextMap.put("a.scadd", 1);

            // The leading ";" is written once, so two lines give
            // ";123:2;10.5;;a.v17=9,456:1;5;;a.v17=7" after the final comma is removed.
            StringBuffer stringBuffer = new StringBuffer(";");

            for (CartLine cartLine : mCartManager.getCart().getCartLines()) {
                stringBuffer.append(String.format(OMNITURE_CART_PRODUCTS_FORMAT,
                        cartLine.getProductId(), cartLine.getQuantity(), cartLine.getSalesPrice().getAmount(),
                        cartLine.getSku())).append(",");
            }
            contextMap.put("&&products",
                    StringUtils.removeEnd(stringBuffer.toString(), ","));
        }
        adbTrackState(normalizeString(screenName), contextMap);
    }

    /**
     * Public entry with no id override and no map, so the private overload builds the full product
     * map.
     */
    public void trackADBMobileProduct(com.b2w.droidwork.model.product.Product product) {
        trackADBMobileProduct(product, null, null);
    }

    /**
     * The product map already holds a.v35 and a.p35 as "Produto"; putting "Deal" afterwards
     * replaces them.
     */
    public void trackADBMobileDailyOffer(com.b2w.droidwork.model.product.Product product) {
        Map<String, Object> contextMap = createADBMobileProductContextMap(product);
        contextMap.put("a.v35", "Deal");
        contextMap.put("a.p35", "Deal");
        trackADBMobileProduct(product, null, contextMap);
    }

    public void trackADBMobilePush(String pushName) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.namepush", pushName);
        adbTrackAction("push", contextMap);
    }

    /**
     * Sends a product screen state only when the product is non-null and has a breadcrumb list
     * with entries; otherwise nothing is sent.
     */
    private void trackADBMobileProduct(com.b2w.droidwork.model.product.Product product, String prodId, Map<String, Object> contextMap) {
        try {
            if ((product != null) && (!product.getBreadcrumbList().isEmpty())) {
                // Callers that pass their own map, such as the add-to-cart helpers, skip the
                // product keys built by createADBMobileProductContextMap.
                if (contextMap == null) {
                    contextMap = createADBMobileProductContextMap(product);
                }
                contextMap.put("a.channel", product.getDeptName());
                contextMap.put("a.v49", createBreadcrumbsForMetrics(product.getDeptId(), product.getLineId(), product.getSubLineId()));
                // A non-blank prodId replaces the product's own id in the screen name, which lets
                // a cross-sell product be reported under another id.
                String productId = prodId;
                if (StringUtils.isBlank(prodId)) {
                    productId = product.getProdId();
                }
                String screenName = mIdentifierUtils.getStringByIdentifier(
                        "omniture_key_product_screen", product.getDeptName(), product.getLineName(), productId);
                adbTrackState(normalizeString(screenName), contextMap);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes deptId, subDeptId and lineId in that order into the three breadcrumb positions.
     */
    public void trackADBMobileBreadcrumb(String subDeptName, String deptId, String subDeptId, String lineId) {
        Map<String, Object> breadcrumbMap = createADBMobileContextMap();
        breadcrumbMap.put("a.channel", subDeptName);
        breadcrumbMap.put("a.v49", createBreadcrumbsForMetrics(deptId, subDeptId, lineId));
        adbTrackState(normalizeString(mIdentifierUtils.getStringByIdentifier(
                "omniture_key_sub_department", subDeptName)), breadcrumbMap);
    }

    /**
     * Joins the three ids with "|", writing null or the text "null" as empty, so ("10", null,
     * "null") gives "10||".
     */
    private String createBreadcrumbsForMetrics(@Nullable String deptId, @Nullable String lineId, @Nullable String sublineId) {
        String breadCrumb = "|";
        return handleParameter(deptId) + breadCrumb + handleParameter(lineId) + breadCrumb + handleParameter(sublineId);
    }

    private String handleParameter(String parameter) {
        String rightParameter = parameter;
        if (parameter == null || "null".equals(parameter)) {
            rightParameter = "";
        }
        return rightParameter;
    }

    /**
     * Removes the hyphen from the zip code; "01234-567", price 15.9 and time 5 give
     * "01234567|15.9|5" for a.v26 and a.p26.
     */
    public void trackADBMobileFreightCalc(com.b2w.droidwork.model.product.Product product, String zipCode, FreightProduct response) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        String freightTracking = String.format("%s|%s|%s", zipCode.replace(
                "-", ""),
                response.getFreightPrice().getAmount(), response.getFreightTime());

        contextMap.put("&&products",
                String.format(OMNITURE_PRODUCTS_FORMAT, product.getProdId(),
                        product.getName(),
                        product.getPrice().getAmount()));
        contextMap.put("a.consultafrete", 1);
        contextMap.put("a.v26", freightTracking);
        contextMap.put("a.p26", freightTracking);
        adbTrackAction(mIdentifierUtils.getStringByIdentifier("omniture_key_action_freight_calc"), contextMap);
    }

    /**
     * isFavorite is stored as a Boolean object, not as 1, so the key carries true or false.
     */
    public void trackADBMobileFavoriteAction(com.b2w.droidwork.model.product.Product product, Boolean isFavorite) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.favorite", isFavorite);
        contextMap.put("&&products",
                String.format(OMNITURE_PRODUCTS_FORMAT, product.getProdId(),
                        product.getName(),
                        product.getPrice().getAmount()));
        adbTrackAction(mIdentifierUtils.getStringByIdentifier("omniture_key_action_favorite"), contextMap);
    }

    public void trackADBMobileBlackFridayFavoriteAction(com.b2w.droidwork.model.product.Product product, Boolean isFavorite) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.blackfriday", isFavorite);
        contextMap.put("&&products",
                String.format(OMNITURE_PRODUCTS_FORMAT, product.getProdId(),
                        product.getName(),
                        product.getPrice().getAmount()));
        adbTrackAction(mIdentifierUtils.getStringByIdentifier("omniture_key_action_black_friday_favorite"), contextMap);
    }

    public void trackADBMobileShareAction(String productName) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.v25", productName);
        adbTrackAction(mIdentifierUtils.getStringByIdentifier("omniture_key_action_share"), contextMap);
    }

    public void trackADBMobileSendFeedback() {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.enviarfeedback", 1);
        adbTrackAction(mIdentifierUtils.getStringByIdentifier("omniture_key_action_feedback"), contextMap);
    }

    /**
     * Uses a base map with a.scadd, not the product map, because the private overload only builds
     * that map when it receives null.
     */
    public void trackADBMobileAddProductToCart(com.b2w.droidwork.model.product.Product product) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.scadd", 1);
        trackADBMobileProduct(product, null, contextMap);
    }

    /**
     * prodId overrides the product's own id in the reported screen name when it is not blank.
     */
    public void trackADBMobileAddCrossSellProductToCart(com.b2w.droidwork.model.product.Product product, String prodId) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("a.scadd", 1);
        trackADBMobileProduct(product, prodId, contextMap);
    }

    /**
     * a.favorite is "view" here, while trackADBMobileFavoriteAction puts a Boolean under the same
     * key.
     */
    public void trackMobileFavoritesOnFavoriteScreen(FavoriteList favoriteList) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("&&products", buildADBMobileFavoriteTrackingString(favoriteList));
        contextMap.put("a.favorite", "view");
        contextMap.put("a.channel", "Favoritos");
        adbTrackAction(mIdentifierUtils.getStringByIdentifier("omniture_key_action_favorite"), contextMap);
    }

    /**
     * Joins one product entry per favorite with commas and removes the trailing comma; an empty
     * list gives an empty string.
     */
    private String buildADBMobileFavoriteTrackingString(FavoriteList favoriteList) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Favorite favorite : favoriteList.getFavoriteList()) {
            stringBuilder.append(String.format(OMNITURE_PRODUCTS_FORMAT,
                    favorite.getProduct().getProdId(), favorite.getProduct().getName(),
                    favorite.getProduct().getPrice().getAmount()));
            stringBuilder.append(",");
        }
        return StringUtils.removeEnd(stringBuilder.toString(), ",");
    }

    /**
     * Base keys shared by every Adobe call; callers add their own keys afterwards and may replace
     * these.
     */
    private Map<String, Object> createADBMobileContextMap() {
        final Map<String, Object> contextMap = new HashMap<>();

        contextMap.put("a.v52", "APP-Android");
        // An RRid marks a.rrid and puts the RRid in a.v39 and a.p39.
        if (StringUtils.isNotBlank(mSSOManager.getRRid())) {
            contextMap.put("a.rrid", "sim");
            contextMap.put("a.v39", mSSOManager.getRRid());
            contextMap.put("a.p39", mSSOManager.getRRid());
            contextMap.put("a.v13", mSSOManager.getUid());
        }
        // Runs after the RRid block, so for a logged-in user the main account name replaces the
        // RRid in a.v39 and a.p39.
        if (mSSOManager.isLogged()) {
            contextMap.put("a.v39", mSSOManager.getMainAccount().name);
            contextMap.put("a.p39", mSSOManager.getMainAccount().name);
            contextMap.put("a.v13", mSSOManager.getUid());
        }
        // Each cart attribution value is added only when it is not blank, so absent values leave
        // no key.
        if (StringUtils.isNotBlank(mCartManager.getOpn())) {
            contextMap.put("a.opn", mCartManager.getOpn());
        }
        if (StringUtils.isNotBlank(mCartManager.getFranq())) {
            contextMap.put("a.franq", mCartManager.getFranq());
        }
        if (StringUtils.isNotBlank(mCartManager.getEpar())) {
            contextMap.put("a.epar", mCartManager.getEpar());
        }
        if (StringUtils.isNotBlank(mCartManager.getCrmKey())) {
            contextMap.put("a.chave", mCartManager.getCrmKey());
        }
        // Each push preference is written as "in" or "out" through getADBOptValue.
        contextMap.put("a.push.events",
                getADBOptValue(NotificationPreferences.getEventNotificationSettings()));
        contextMap.put("a.push.orderTracking",
                getADBOptValue(NotificationPreferences.getOrderStatusNotificationSettings()));
        contextMap.put("a.push.favoritesPrice",
                getADBOptValue(NotificationPreferences.getDiscountNotificationSettings()));
        contextMap.put("a.push.favoritesStock",
                getADBOptValue(NotificationPreferences.getStockNotificationSettings()));
        return contextMap;
    }

    /**
     * Adds product list, name and section keys to the base map, then marks either a product view
     * or the unavailable keys, depending on stock.
     */
    private Map<String, Object> createADBMobileProductContextMap(com.b2w.droidwork.model.product.Product product) {
        Map<String, Object> contextMap = createADBMobileContextMap();
        contextMap.put("&&products", String.format(OMNITURE_PRODUCTS_FORMAT,
                product.getProdId(),
                product.getName(),
                product.getPrice().getAmount()));
        contextMap.put("a.v25", product.getName());
        contextMap.put("a.p25", product.getName());
        contextMap.put("a.p35", "Produto");
        contextMap.put("a.v35", "Produto");
        if (product.getStock()) {
            contextMap.put("a.prodview", 1);
        } else {
            contextMap.put("a.indisponivel", 1);
            contextMap.put("a.v29", "Produto Indisponivel");
            contextMap.put("a.p29", "Produto Indisponivel");
        }
        return contextMap;
    }

    /**
     * Maps TRUE to "in" and FALSE to "out"; the value is unboxed, so it must not be null.
     */
    public static String getADBOptValue(Boolean value) {
        String optValue = "out";
        if (value.booleanValue()) {
            optValue = "in";
        }
        return optValue;
    }

    /**
     * Pairs a fetched cart and checkout and converts them into Google Analytics e-commerce objects
     * for trackPurchase.
     */
    private class PurchaseSummary {
        Cart cart;
        Checkout checkout;

        PurchaseSummary(Cart cart, Checkout checkout) {
            this.cart = cart;
            this.checkout = checkout;
        }

        /**
         * True only when both parts are present, the cart has lines and the checkout total has a
         * value; the getters below depend on this.
         */
        public Boolean isValid() {
            Boolean valid = Boolean.FALSE;

            if (cart != null && checkout != null) {
                if (!cart.hasCartLines()) {
                    valid = Boolean.FALSE;
                } else if (!checkout.getTotal().hasValue()) {
                    valid = Boolean.FALSE;
                } else {
                    valid = Boolean.TRUE;
                }
            }
            return valid;
        }

        /**
         * Adds one GA product per cart line that has a product, skipping lines without one; the
         * cart coupon id, when present, is set on every product.
         */
        List<com.google.android.gms.analytics.ecommerce.Product> getGAProductList() {
            List<com.google.android.gms.analytics.ecommerce.Product> gaProductList = new ArrayList<>();
            for (CartLine cartLine : cart.getCartLines()) {
                if (cartLine.hasProduct()) {
                    CartProduct cartProduct = cartLine.getProduct();
                    com.google.android.gms.analytics.ecommerce.Product analyticsProduct = new com.google.android.gms.analytics.ecommerce.Product()
                            .setId(cartProduct.getId())
                            .setName(cartProduct.getName())
                            .setVariant(cartProduct.getSku())
                            .setPrice(cartProduct.getPrice().getAmount().doubleValue())
                            .setCustomDimension(1, cartProduct.getPartnerName())
                            .setQuantity(cartLine.getQuantity());
                    if (cart.getCoupon() != null) {
                        analyticsProduct.setCouponCode(cart.getCoupon().getId());
                    }
                    gaProductList.add(analyticsProduct);
                }
            }
            return gaProductList;
        }

        /**
         * Collects non-coupon promotions from lines with a discount, using the promotion name as
         * GA id and its category as GA name.
         */
        List<com.google.android.gms.analytics.ecommerce.Promotion> getGAPromotionList() {
            List<com.google.android.gms.analytics.ecommerce.Promotion> gaPromotionList = new ArrayList<>();
            for (CartLine cartLine : cart.getCartLines()) {
                if (cartLine.hasDiscount()) {
                    for (com.b2w.droidwork.model.b2wapi.cart.promotion.Promotion promotion : cartLine.getPromotions()) {
                        if (!promotion.isCoupon()) {
                            gaPromotionList.add(new com.google.android.gms.analytics.ecommerce.Promotion()
                                    .setId(promotion.getName())
                                    .setName(promotion.getCategory()));
                        }
                    }
                }
            }
            return gaPromotionList;
        }

        /**
         * Revenue comes from the checkout total and shipping from the checkout freight price, with
         * the checkout id as transaction id.
         */
        ProductAction getPurchaseAction() {
            return new ProductAction("purchase")
                    .setTransactionId(checkout.getId())
                    .setTransactionRevenue(checkout.getTotal().getAmount().doubleValue())
                    .setTransactionShipping(checkout.getCheckoutFreight().getPrice());
        }
    }

}
