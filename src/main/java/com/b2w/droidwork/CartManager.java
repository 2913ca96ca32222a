package com.b2w.droidwork;

import android.content.SharedPreferences;
import android.net.Uri;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.b2wapi.order.OrderResponse;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import rx.subjects.ReplaySubject;

/**
 * Classe responsável por todo gerenciamento lógico do carrinho e checkout. Salva SKUs e demais dados no carrinho,
 * prepara API calls relacionadas ao cart e checkout.
 */
public class CartManager {

    // Chaves para obtençao dos valores salvos em SharedPreference
    public static final String EPAR = "epar";
    /**
     * These names are both URI query parameter names, read in setExternalParams, and
     * SharedPreferences keys.
     */
    public static final String CRM_KEY = "chave";
    public static final String FRANQ = "franq";
    public static final String OPN = "opn";
    public static final String APP_VISITOR_ID = "visitor_id";

    /**
     * These epar values are assigned to visits that arrive from organic search on each engine.
     */
    private static final String EPAR_GOOGLE_ORGANIC = "bo_00_00_go_buscaorganica";
    private static final String EPAR_BING_ORGANIC = "bo_00_00_bi_buscaorganica";
    private static final String EPAR_YAHOO_ORGANIC = "bo_00_00_ya_buscaorganica";

    private static final String LAST_PROMO_SESSION = "last_promo_session";

    // Valor do epar utilizado quando há franq salvo sem epar
    public static final String DEFAULT_AFFILIATED_EPAR_VALUE = "b2wafiliados";

    private static final String GOOGLE_TLD = "google.com";
    private static final String BING_TLD = "bing.com";
    private static final String YAHOO_TLD = "yahoo.com";

    /**
     * Referrers containing this query are never treated as organic search.
     */
    private static final String BLACKLIST_QUERY_VALUE = "WT.srch=1";

    /**
     * Payload format: each SKU becomes "&sku[]=<sku>". SKUs from non-brand sellers get
     * "(loja=<sellerId>)" appended, e.g. "&sku[]=123&sku[]=456(loja=789)".
     */
    private static final String POST_PARAMS = "&sku[]=%s";
    private static final String POST_MARKETPLACE_PARAMS = "(loja=%s)"; // Parâmetro para produtos de lojistas
    private static final String POST_OPN_PARAMS = "&opn=%s";
    private static final String POST_CRM_KEY_PARAMS = "&crmKey=%s";
    private static final String POST_EPAR_PARAMS = "&epar=%s";
    private static final String POST_FRANQ_PARAMS = "&franq=%s";
    private static final String APP_VISITOR_ID_PARAMS = "&appvi=%s";

    private static final String SELLER_APP_ANDROID = "&utm_source=app-android&utm_medium=app&utm_campaign=app";

    /**
     * Bucket for SKUs with no seller. addSku, hasSkuStore and removeSku all fold blank seller ids
     * into it.
     */
    public static final String BRAND_SELLER = "brand_seller";

    private static CartManager mInstance;
    protected static SharedPreferences mSharedPreferences;

    protected String mHost; // salvando o referrer
    protected Cart mCart;
    protected Checkout mCheckout;
    protected Checkout mBuyNowCheckout; // Checkout usando o One-Click
    protected String mCartUrl; // utilizado para obter a url de redirecionamento ao carrinho
    protected String mCartPaymentUrl; // url de pagamento do carrinho
    protected String mCartShareUrl; // utilizado para obter a url de compartilhamento do carrinho
    protected ReplaySubject<Cart> mLoadCartReplaySubject;
    protected String mOpn;
    protected String mCrmKey;
    protected String mEpar;
    protected String mFranq;

    protected String mOrderId;

    protected String cartIdentityId;
    protected String checkoutIdentityId;

    // Map utilizado para salvar a "sessão" do carrinho
    protected Map<String, Set<String>> mSellerSkuMap = new HashMap<>();

    // Mapeia cada SKU do carrinho ao id do produto, independente do vendedor
    protected Map<String, String> mIdMap = new HashMap<>();

    /**
     * mSharedPreferences is static and assigned only here, on the first call. Methods that read it
     * without a null check need this to have run.
     */
    public static CartManager getInstance() {
        if (mInstance == null) {
            mInstance = new CartManager();
            mSharedPreferences = B2WApplication.getSharedPreferences();
        }
        return mInstance;
    }

    /**
     * Método responsável por atualizar o checkout com os valores atualizados pela API a partir
     * da realização da compra.
     *
     * @param orderReponse Objeto {@link OrderResponse} com os key values respondidos pela API.
     */
    public void setOrderReponse(OrderResponse orderReponse) {
        setCheckoutIdentityId(orderReponse.getCheckoutIdentityId());
        setCartIdentityId(orderReponse.getCartIdentityId());
        setOrderId(orderReponse.getId());
    }

    public void setCart(Cart cart) {
        // A null cart is ignored, so the previous cart and the saved cartId are kept.
        if (cart != null) {
            mCart = cart;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("cartId", cart.getId());
            // commit() writes synchronously, so the id is stored before this method returns.
            editor.commit();
        }
    }

    /**
     * Only this checkout is persisted. The one-click checkout in setBuyNowCheckout lives only in
     * memory.
     */
    public void setCheckout(Checkout checkout) {
        mCheckout = checkout;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("checkoutId", checkout.getId());
        editor.commit();
    }

    public void setBuyNowCheckout(Checkout checkout) {
        mBuyNowCheckout = checkout;
    }

    public Cart getCart() {
        return mCart;
    }

    public Checkout getCheckout() {
        return mCheckout;
    }

    public Checkout getBuyNowCheckout() { return mBuyNowCheckout; }

    public void removeCheckout() {
        mCheckout = null;
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Storing null removes the key, so getSavedCheckoutId falls back to "" and
            // hasSavedCheckout becomes false.
            editor.putString("checkoutId", null);
            editor.commit();
        }
    }

    public void removeBuyNowCheckout() {
        mBuyNowCheckout = null;
    }

    public void setCartUrl(String cartUrl) { this.mCartUrl = cartUrl; }

    public String getCartPaymentUrl() {
        return mCartPaymentUrl;
    }

    public void setCartPaymentUrl(String CartPaymentUrl) {
        this.mCartPaymentUrl = CartPaymentUrl;
    }

    public void setCartShareUrl(String cartShareUrl) { this.mCartShareUrl = cartShareUrl; }


    public void addSku(String sku, String cartProductId) {
        addSku(BRAND_SELLER, sku, cartProductId);
    }

    public void addSku(String sellerId, String sku, String cartProductId) {
        if (StringUtils.isBlank(sellerId)) {
            sellerId = BRAND_SELLER;
        }
        // SKUs are kept in a set per seller. The same SKU added twice for one seller counts once,
        // but under two sellers it counts twice in getItemCount.
        Set<String> skuSet = mSellerSkuMap.get(sellerId);
        if (skuSet == null) {
            skuSet = new HashSet<>();
            mSellerSkuMap.put(sellerId, skuSet);
        }
        skuSet.add(sku);
        // Keyed by SKU alone, so a later add overwrites the product id regardless of seller.
        mIdMap.put(sku, cartProductId);
    }

    /**
     * Limpa os parâmetros de origem salvos em SharedPreference.
     */
    public void clearExternalParams() {
        // Each setter removes its key. setEpar(null) also writes a new promo session timestamp.
        setOpn(null);
        setEpar(null);
        setCrmKey(null);
        setFranq(null);
    }

    /**
     * Seta os parâmetros de origem a partir de um {@link Uri}
     *
     * @param uriParams URI contendo parametros do crm key, epar, opn e franq
     */
    public void setExternalParams(Uri uriParams) {
        String opn = uriParams.getQueryParameter(OPN);
        String epar = uriParams.getQueryParameter(EPAR);
        String crmKey = uriParams.getQueryParameter(CRM_KEY);
        String franq = uriParams.getQueryParameter(FRANQ);

        saveParams(opn, epar, crmKey, franq);
    }

    /**
     * Seta os parametros de origem a partir de uma {@link ExternalOffer}.
     *
     * @param offer Objeto {@link ExternalOffer} contendo parameros do crm key, epar, opn e franq
     */
    public void setExternalParams(ExternalOffer offer) {
        String opn = offer.getOpn();
        String epar = offer.getEpar();
        String crmKey = offer.getCrmKey();
        String franq = offer.getFranq();
        saveParams(opn, epar, crmKey, franq);
    }

    private void saveParams(String opn, String epar, String crmKey, String franq) {
        // Only non-blank values overwrite. A link carrying only opn keeps the previously saved
        // epar, crm key and franq.
        if (StringUtils.isNotBlank(opn)) setOpn(opn);
        if (StringUtils.isNotBlank(epar)) setEpar(epar);
        if (StringUtils.isNotBlank(crmKey)) setCrmKey(crmKey);
        if (StringUtils.isNotBlank(franq)) setFranq(franq);
    }

    public String getOpn() {
        return getValueFromPrefs(OPN, mOpn);
    }

    public String getEpar() {
        // The stored preference wins. The in-memory field is used only when preferences are absent
        // or lack the key.
        String epar = getValueFromPrefs(EPAR, mEpar);

        // Usa o epar de afiliados caso haja franq salvo mas nenhum epar
        if (StringUtils.isNotBlank(getFranq()) && StringUtils.isBlank(epar)) {
            // This fallback is applied on read and never saved, so it stops once franq is cleared.
            epar = DEFAULT_AFFILIATED_EPAR_VALUE;
        }
        return epar;
    }

    public String getFranq() {
        return getValueFromPrefs(FRANQ, mFranq);
    }

    public String getCrmKey() {
        return getValueFromPrefs(CRM_KEY, mCrmKey);
    }

    public void setOpn(String opn) {
        mOpn = opn;
        saveValueInPrefs(OPN, opn);
    }

    public void setCrmKey(String key) {
        mCrmKey = key;
        saveValueInPrefs(CRM_KEY, key);
    }

    public void setEpar(String epar) {
        mEpar = epar;
        saveValueInPrefs(EPAR, epar);
        // Every epar change, including clearing it, restarts the expiry clock read by
        // checkLastPromoSession.
        startPromoSession();
    }

    public void setFranq(String franq) {
        mFranq = franq;
        saveValueInPrefs(FRANQ, franq);
    }

    private String getValueFromPrefs(String key, String defaultValue) {
        return mSharedPreferences != null ? mSharedPreferences.getString(key, defaultValue) : defaultValue;
    }

    private void saveValueInPrefs(String key, String value) {
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Removing the key on null makes later reads fall back to the in-memory value.
            if (value == null) editor.remove(key).apply();
            else editor.putString(key, value).apply();
        }
    }

    /**
     * Url responsável por redirecionar a página web para o carrinho
     *
     * @return UrL do carrinho em string
     */
    public String getCartUrl() {
        // mCartUrl must be set through setCartUrl first. Parameters are appended with '&'
        // directly, so the base url must already carry a query string.
        StringBuilder url = new StringBuilder(mCartUrl);
        if (StringUtils.isNotBlank(getOpn())) {
            url.append(String.format(POST_OPN_PARAMS, getOpn()));
        }
        if (StringUtils.isNotBlank(getEpar())) {
            url.append(String.format(POST_EPAR_PARAMS, getEpar()));
        }
        if (StringUtils.isNotBlank(getCrmKey())) {
            url.append(String.format(POST_CRM_KEY_PARAMS, getCrmKey()));
        }
        if (StringUtils.isNotBlank(getFranq())) {
            url.append(String.format(POST_FRANQ_PARAMS, getFranq()));
        }
        // Source tags are always added, after the origin parameters.
        url.append(SELLER_APP_ANDROID);
        if (mSharedPreferences != null) {
            String app_v_i = mSharedPreferences.getString(APP_VISITOR_ID, null);
            // When no visitor id is stored, the parameter is omitted.
            if (app_v_i != null) {
                url.append(String.format(APP_VISITOR_ID_PARAMS, app_v_i));
            }
        }
        return url.toString();
    }

    /**
     * Método responsável por gerar o payload dos SKUs para utilizar na API de adicionar item ao carrinho.
     *
     * @return String com todos os SKUs do carrinho. Altera o formato para conter os vendores, caso haja.
     */
    public String getPostBody() {
        StringBuilder skuList = new StringBuilder();
        // HashMap order, so the order of SKUs in the body is not fixed.
        for (String sellerId : mSellerSkuMap.keySet()) {
            for (String sku : mSellerSkuMap.get(sellerId)) {
                skuList.append(String.format(POST_PARAMS, sku));
                if (!BRAND_SELLER.equals(sellerId)) {
                    skuList.append(String.format(POST_MARKETPLACE_PARAMS, sellerId));
                }
            }
        }
        return skuList.toString();
    }

    public int getItemCount() {
        int totalItemCount = 0;
        for (Set<String> skuSet : mSellerSkuMap.values()) {
            totalItemCount += skuSet.size();
        }
        return totalItemCount;
    }

    public BigDecimal getTotalAmount() {
        // Requires a loaded cart, because getCart() is dereferenced directly.
        return getCart().getTotal().getAmount();
    }

    /**
     * Clears only the local SKU session. removeCart also drops the cart, the checkout and the
     * saved ids.
     */
    public void clearCart() {
        mSellerSkuMap.clear();
        mIdMap.clear();
    }

    public void removeCart() {
        clearCart();
        mCart = null;
        mCheckout = null;
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("cartId", null);
            editor.putString("checkoutId", null);
            editor.commit();
        }
    }

    public boolean hasPostBody() {
        // Stays true while any seller key exists, even one whose set was emptied by removeSku.
        // hasItems counts SKUs instead.
        return !mSellerSkuMap.isEmpty();
    }

    public Boolean hasMarketplaceProducts() {
        for (String sellerId : mSellerSkuMap.keySet()) {
            if (!BRAND_SELLER.equals(sellerId)) return true;
        }
        return false;
    }

    public Map<String, String> getCartProductId() {
        // Returns the field itself, so caller changes alter the session map.
        return mIdMap;
    }

    public void setReferrer(String referrer) {
        // Kept only in memory, never persisted.
        mHost = referrer;
    }

    public Boolean hasCart() {
        return getCart() != null;
    }

    public Boolean hasSavedCart() {
        return StringUtils.isNotBlank(getSavedCartId());
    }

    public String getSavedCartId() {
        // Reads preferences without a null check, so getInstance must have run. A missing id gives
        // "", which hasSavedCartId treats as no cart.
        return mSharedPreferences.getString("cartId", "");
    }

    public Boolean hasSkuStore(String sellerId, String sku) {
        if (StringUtils.isBlank(sellerId)) {
            sellerId = BRAND_SELLER;
        }

        if (mSellerSkuMap.containsKey(sellerId)) {
            Set<String> skusSet = mSellerSkuMap.get(sellerId);
            for (String skuCart : skusSet) {
                if (skuCart.equals(sku))
                    return true;
            }
        }
        return false;
    }

    public Boolean hasCheckout() {
        return getCheckout() != null;
    }

    public Boolean hasBuyNowCheckout() {
        // One-click counts only when its checkout holds a non-blank cart id.
        return (getBuyNowCheckout() != null) && StringUtils.isNotBlank(getBuyNowCheckout().getCartId());
    }

    public Boolean hasSavedCheckout() {
        return StringUtils.isNotBlank(getSavedCheckoutId());
    }

    public String getSavedCheckoutId() {
        return mSharedPreferences.getString("checkoutId", "");
    }

    public void removeSku(String sku, String sellerId) {
        if (StringUtils.isBlank(sellerId)) {
            sellerId = BRAND_SELLER;
        }

        if (mSellerSkuMap.containsKey(sellerId)) {
            // Emptied seller sets stay in the map, and mIdMap keeps the SKU's entry.
            mSellerSkuMap.get(sellerId).remove(sku);
        }
    }

    public Boolean hasItems() {
        return getItemCount() > 0;
    }

    public ReplaySubject<Cart> getLoadCartSubject() {
        // Created on first use and kept by the singleton. New subscribers receive every cart
        // emitted before they subscribed.
        if (mLoadCartReplaySubject == null) {
            mLoadCartReplaySubject = ReplaySubject.create();
        }
        return mLoadCartReplaySubject;
    }

    public String getOrderId() {
        return mOrderId;
    }

    private void setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getCartIdentityId() {
        return cartIdentityId;
    }

    private void setCartIdentityId(String mCartIdentityId) {
        this.cartIdentityId = mCartIdentityId;
    }

    public String getCheckoutIdentityId() {
        return checkoutIdentityId;
    }

    private void setCheckoutIdentityId(String mCheckoutIdentityId) {
        this.checkoutIdentityId = mCheckoutIdentityId;
    }

    /**
     * Checa a ultima sessão de acordo com o epar salvo em SharedPreference.
     * Caso a data da última sessão for maior que o limite esperado, o epar é resetado.
     */
    public void checkLastPromoSession() {
        if (mSharedPreferences.contains(LAST_PROMO_SESSION)) {
            // The limit comes from remote config, in milliseconds, and defaults to "0". A
            // non-numeric value throws NumberFormatException. Example: set at time T with a limit
            // of 3600000, the params expire once now is after T plus one hour.
            Long nowMillis = new Date().getTime();
            Long eparLimitMillis = Long.valueOf(B2WApplication.getFeatureByService("external_promotions")
                    .getExtra("max_promo_session_millis", "0"));

            Date lastSessionDate = new Date(mSharedPreferences.getLong(LAST_PROMO_SESSION, 0) + eparLimitMillis);
            Date nowDate = new Date(nowMillis);

            if (nowDate.after(lastSessionDate)) {
                clearExternalParams();
                // Must run after clearExternalParams. Its setEpar(null) writes a fresh timestamp,
                // which this removal then discards.
                mSharedPreferences.edit().remove(LAST_PROMO_SESSION).apply();
            }
        }
    }

    /**
     * Salva o momento (timestamp) em que o epar foi setado em SharedPreference.
     * Esse metodo é utilizado para identificar a ultima sessao do epar.
     */
    public void startPromoSession() {
        // setEpar calls this, so every epar write restarts the timer.
        mSharedPreferences.edit().putLong(LAST_PROMO_SESSION, (new Date()).getTime()).apply();
    }

    /**
     * Retora o valor do epar caso o usuario vem de um link de busca organica
     *
     * @return String com epar da busca organica. Retorna null caso seja de um buscador com outro tld, ou caso nao seja do Google, Bing ou Yahoo.
     */
    public String getOrganicSearchEparValue() {
        String eparOrganic = null;
        if (isValidReferrerUrl()) {
            // Substring match with a fixed priority: Google is checked before Bing, and Bing
            // before Yahoo.
            if (mHost.contains(GOOGLE_TLD)) eparOrganic = EPAR_GOOGLE_ORGANIC;
            else if (mHost.contains(BING_TLD)) eparOrganic = EPAR_BING_ORGANIC;
            else if (mHost.contains(YAHOO_TLD)) eparOrganic = EPAR_YAHOO_ORGANIC;
        }
        return eparOrganic;
    }

    /**
     * Retorna true caso o usuário vem de um buscador com TLD google.com, bing.com ou yahoo.com
     *
     * @return true caso venha de alguns dos buscadores, retorna false caso não venha de nenhum deles
     */
    public Boolean isOrganicSearchReferrer() {
        return isValidReferrerUrl() && (mHost.contains(GOOGLE_TLD) || mHost.contains(BING_TLD) || mHost.contains(YAHOO_TLD));
    }

    /**
     * Método auxiliar para checar se o referrer atual é valido (nao é vazio e nao contem o valor da blacklist)
     *
     * @return Retorna true caso o host não seja vazio/nulo e não contenha o valor da blacklist
     */
    private Boolean isValidReferrerUrl() {
        // Blank or blacklisted referrers are never treated as organic.
        return !StringUtils.isBlank(mHost) && !mHost.contains(BLACKLIST_QUERY_VALUE);
    }
}
