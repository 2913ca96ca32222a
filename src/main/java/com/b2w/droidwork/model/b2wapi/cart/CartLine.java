/*
 * Models one line of a cart as read from JSON: the sku, product, quantity, prices, promotions,
 * store and chosen services. The prices are wrapped lazily in cached Money objects. The store id
 * falls back from the line's own value to the product's store. Discount and total checks combine
 * the product price with the quantity. The inner CartLineRequest copies sku, quantity and storeId
 * into a smaller JSON body.
 */
package com.b2w.droidwork.model.b2wapi.cart;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.promotion.Promotion;
import com.b2w.droidwork.model.b2wapi.cart.service.CartLineService;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartLine implements Serializable {

    private String id;

    @JsonProperty("productId")
    private String productId;

    @JsonProperty("sku")
    private String sku;

    @JsonProperty("stockTransactionId")
    private String stockTransactionId;

    @JsonProperty("repackaged")
    private Boolean repackaged = false;

    @JsonProperty("unitSalesPrice")
    private Double unitSalesPrice;
    /**
     * Caches for the price getters; each is built on its first call and then reused.
     */
    private Money unitSalesPriceMoney;

    @JsonProperty("salesPrice")
    private Double salesPrice;
    private Money salesPriceMoney;

    @JsonProperty("quantity")
    private Integer quantity;

    @JsonProperty("type")
    private String type;

    @JsonProperty("product")
    private CartProduct product;

    @JsonProperty("promotions")
    private List<Promotion> promotions;

    /**
     * NON_EMPTY leaves storeId out of written JSON when it is null or empty.
     */
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @JsonProperty("storeId")
    private String storeId;

    /**
     * Starts empty so that getServices and hasServices can loop without a null check.
     */
    @JsonProperty("services")
    private ArrayList<CartLineService> cartLineServiceList = new ArrayList<>();

    public CartLine() {

    }

    public CartLine(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * Adds one unit of a sku: a blank storeId becomes null and the quantity starts at 1.
     */
    public CartLine(String sku, String storeId) {
        this.storeId = StringUtils.isNotBlank(storeId) ? storeId : null;
        this.sku = sku;
        quantity = 1;
    }

    /**
     * Leaves quantity null and keeps storeId as given, blank or not.
     */
    public CartLine(String productId, String sku, String storeId) {
        this.productId = productId;
        this.sku = sku;
        this.storeId = storeId;
    }

    public CartLine(String sku, Integer quantity) {
        this(quantity);
        this.sku = sku;
    }

    /**
     * Delegates to the (sku, quantity) form. storeId and promotions stay null.
     */
    public CartLine(String id, String productId, String sku, Boolean repackaged, Double unitSalesPrice, Double salesPrice, Integer quantity, String type, CartProduct product) {
        this(sku, quantity);
        this.id = id;
        this.productId = productId;
        this.sku = sku;
        this.repackaged = repackaged;
        this.unitSalesPrice = unitSalesPrice;
        this.salesPrice = salesPrice;
        this.quantity = quantity;
        this.product = product;
        this.type = type;
    }

    public void setPromotions(List<Promotion> promotionList) {
        this.promotions = promotionList;
    }

    /**
     * Appends to the existing list instead of replacing it, so two calls keep both batches. A null
     * list throws.
     */
    public void setCartLineServiceList(List<CartLineService> serviceList) {
        this.cartLineServiceList.addAll(serviceList);
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public Boolean isRepackaged() {
        return repackaged;
    }

    public Money getUnitSalesPrice() {
        if (this.unitSalesPriceMoney == null) {
            this.unitSalesPriceMoney = new Money(unitSalesPrice);
        }
        return this.unitSalesPriceMoney;
    }

    public Money getSalesPrice() {
        if (this.salesPriceMoney == null) {
            this.salesPriceMoney = new Money(salesPrice);
        }
        return this.salesPriceMoney;
    }

    /**
     * Negative values are ignored and the old quantity stays. 0 is accepted and makes hasStock
     * false.
     */
    public void setQuantity(int newQuantity) {
        if (newQuantity >= 0) {
            this.quantity = newQuantity;
        }
    }

    public Integer getQuantity() {
        return quantity;
    }

    public CartProduct getProduct() {
        return product;
    }

    public Boolean hasProduct() {
        return getProduct() != null;
    }

    public Boolean isMarketPlace() {
        // Needs a product; check hasProduct first, since a null product throws.
        return product.hasStore();
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public Promotion getPromotion(int position) {
        return promotions.get(position);
    }

    public String getStoreId() {
        // The line's own storeId wins when it is not blank. Otherwise the product's store id is
        // used, and "" when there is no product or no store. Example: storeId null with a product
        // store id "s1" gives "s1".
        return StringUtils.isNotBlank(storeId) ? storeId : getProduct() != null && getProduct().getStore() != null ? getProduct().getStore().getId() : "";
    }

    public String getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    public Boolean hasStock() {
        // A null quantity throws on unboxing.
        return getQuantity() != 0;
    }

    public Boolean hasDiscount() {
        // True when promotions is non-null and the product price times the quantity is greater
        // than salesPrice. For example, 10 × 3 = 30 against a salesPrice of 25 gives true. Needs a
        // product.
        return promotions != null && product.getPrice().multiply(getQuantity()).greaterThan(getSalesPrice());
    }

    public Money getPriceFromAmount() {
        // Needs a product; a null product throws.
        return this.getProduct().getPrice().multiply(this.getQuantity());
    }

    public Boolean contains(FreightProduct product) {
        // The skus must match, and then the stores must either be equal or both be empty. The
        // freight product's sku and storeId must be non-null, or equals throws.
        return product.getSku().equals(getSku()) &&
                (product.getStoreId().equals(getStoreId()) ||
                        (StringUtils.isEmpty(product.getStoreId()) &&
                                StringUtils.isEmpty(getStoreId())
                        )
                );
    }

    public String getStockTransactionId() {
        return stockTransactionId;
    }

    public void setStockTransactionId(String transactionId) {
        this.stockTransactionId = transactionId;
    }

    public List<CartLineService> getServiceList() {
        return cartLineServiceList;
    }

    public HashMap<String, String> getServices() {
        // Maps each service id to its chosen option id. If an id repeats, the later option wins.
        HashMap<String, String> serviceMap = new HashMap<>();
        for (CartLineService cartLineService : cartLineServiceList) {
            serviceMap.put(cartLineService.getId(), cartLineService.getOptionId());
        }
        return serviceMap;
    }

    public boolean hasServices() {
        return !getServiceList().isEmpty();
    }


    /**
     * An inner, non-static class, so it needs an enclosing CartLine. It reads the raw storeId
     * field and skips the getStoreId fallback.
     */
    public class CartLineRequest {
        private String mSku;
        private Integer mQuantity;
        private String storeId;

        /**
         * NON_EMPTY on these getters drops null values and empty strings from the written JSON.
         */
        @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
        public String getSku() {
            return mSku;
        }

        @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
        public Integer getQuantity() {
            return mQuantity;
        }

        @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
        public String getStoreId() {
            return storeId;
        }

        public CartLineRequest(CartLine cartLine) {
            this.mSku = cartLine.sku;
            this.mQuantity = cartLine.quantity;
            this.storeId = cartLine.storeId;
        }

        @Override
        public String toString() {
            // The JSON keys come from the getter names (sku, quantity, storeId), not from the
            // m-prefixed fields. A write failure returns "".
            String jsonConversion = "";
            try {
                jsonConversion = new ObjectMapper().writeValueAsString(this);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            return jsonConversion;
        }

    }
}
