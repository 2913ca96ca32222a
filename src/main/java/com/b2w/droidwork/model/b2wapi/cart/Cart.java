/*
 * Models a shopping cart read from JSON: its id, total, customer and a list of lines. Money views
 * of the total are built lazily, and discount totals are summed from promotions collected across
 * all lines. Lookups by sku return a blank CartLine instead of null, which hasCartLine relies on.
 * The cart can also produce one freight-product JSON string per line.
 */
package com.b2w.droidwork.model.b2wapi.cart;

import android.util.Log;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.coupon.Coupon;
import com.b2w.droidwork.model.b2wapi.cart.promotion.Promotion;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Cart extends BaseApiResponse implements Serializable {

    /**
     * JSON "id" maps here, and getId overrides the base accessor to return it.
     */
    @JsonProperty("id")
    private String cartId;

    @JsonProperty("total")
    private Double total;
    /**
     * Built from total on the first getTotal call and reused on later calls.
     */
    private Money totalMoney;

    @JsonProperty("deliveryStore")
    private Boolean deliveryStore;

    @JsonProperty("epar")
    private String epar;

    @JsonProperty("opn")
    private String opn;

    @JsonProperty("customer")
    private CartCustomer cartCustomer;

    @JsonProperty("lines")
    private List<CartLine> cartLines = new ArrayList<>();

    private Coupon coupon;

    public Cart() {
        // Default constructor
    }

    /**
     * Builds a cart that carries an error through the base class; cartLines stays an empty list.
     */
    public Cart(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    public Cart(String cartId, Boolean deliveryStore, Double total) {
        super(cartId);
        this.cartId = cartId;
        this.deliveryStore = deliveryStore;
        this.total = total;
    }

    /**
     * The list is stored as given, not copied. A null list makes hasCartLines report false.
     */
    public Cart(String cartId, Boolean deliveryStore, Double total, List<CartLine> cartLineList) {
        super(cartId);
        this.cartId = cartId;
        this.deliveryStore = deliveryStore;
        this.total = total;
        this.cartLines = cartLineList;
    }

    @Override
    public String getId(){
        return cartId;
    }

    public void setId(String id) {
        this.cartId = id;
    }

    public Boolean getDeliveryStore(){
        return deliveryStore;
    }

    public Money getTotal() {
        if (totalMoney == null){
            totalMoney = new Money(total);
        }
        return totalMoney;
    }

    /**
     * Starts from new Money() and adds each promotion's discount from every line, coupon
     * promotions included. With no promotions, the starting value comes back unchanged.
     */
    public Money getDiscounts() {
        Money discounts = new Money();
        for (Promotion promotion : getPromotions()) {
            discounts = discounts.add(new Money(promotion.getDiscountValue()));
        }
        return discounts;
    }

    /**
     * Same sum as getDiscounts, limited to promotions flagged as coupons.
     */
    public Money getCouponDiscounts() {
        Money discounts = new Money();
        for (Promotion promotion : getPromotions()) {
            if(promotion.isCoupon()) {
                discounts = discounts.add(new Money(promotion.getDiscountValue()));
            }
        }
        return discounts;
    }

    /**
     * Flattens promotions from all lines and skips lines with a null list and any null entries, so
     * the two discount sums can loop without null checks.
     */
    private List<Promotion> getPromotions() {
        List<Promotion> promotionList = new ArrayList<>();
        if (hasCartLines()) {
            for (CartLine cartLine : getCartLines()) {
                if (cartLine.getPromotions() != null) {
                    for (Promotion promotion : cartLine.getPromotions()) {
                        if (promotion != null) {
                            promotionList.add(promotion);
                        }
                    }
                }
            }
        }
        return promotionList;
    }

    public List<CartLine> getCartLines() {
        return cartLines;
    }

    /**
     * Returns the first line whose sku equals the argument. When no line matches, it returns a new
     * blank CartLine, never null. A null sku throws as soon as any line exists.
     */
    public CartLine getCartLine(String sku) {
        for (CartLine line : this.cartLines) {
            if (sku.equals(line.getSku())) {
                return line;
            }
        }

        return new CartLine();
    }

    public Boolean hasCartLine(String sku) {
        return StringUtils.isNotBlank(getCartLine(sku).getSku());
    }

    /**
     * The lookup runs twice, once for the debug log and once for the result. getStoreId falls back
     * to the product's store, so partner is compared with that when the line has no store id of
     * its own.
     */
    public Boolean hasCartLine(String sku, String partner) {
        Log.d("Has cartline", String.valueOf(hasCartLine(sku) && getCartLine(sku).getStoreId().equals(partner)));
        return hasCartLine(sku) && getCartLine(sku).getStoreId().equals(partner);
    }

    public Boolean hasCartLines() {
        return this.cartLines != null && !this.cartLines.isEmpty();
    }

    /**
     * Has no bounds check of its own; an out-of-range position throws IndexOutOfBoundsException.
     */
    public CartLine getCartLine(int position) {
        return cartLines.get(position);
    }

    /**
     * True once any line has a quantity above zero. An empty cart, or one whose lines all have
     * quantity 0, is invalid. A null quantity throws on unboxing.
     */
    public Boolean isValid() {
        if (hasCartLines()) {
            for (CartLine cartLine : getCartLines()) {
                if (cartLine.getQuantity() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getOpn() {
        return opn;
    }

    public String getEpar() {
        return epar;
    }

    public CartCustomer getCartCustomer() {
        return cartCustomer;
    }

    public void setCartCustomer(CartCustomer cartCustomer) {
        this.cartCustomer = cartCustomer;
    }

    public Boolean hasCartCustomer() {
        return getCartCustomer() != null;
    }

    /**
     * Builds one FreightProduct per line, using that line's stock transaction id, and keeps its
     * toString text, so the result follows the order of the lines.
     */
    public List<String> getFreightProductList() {
        List<String> jsonProducts = new ArrayList<>();
        for (CartLine cartLine : getCartLines()) {
            FreightProduct freightProduct = new FreightProduct(cartLine, cartLine.getStockTransactionId());
            jsonProducts.add(freightProduct.toString());
        }
        return jsonProducts;
    }

    @JsonIgnore
    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * Adds up the quantities of all lines: lines with 2 and 3 give 5. A null quantity throws on
     * unboxing.
     */
    public int getTotalItems() {
        int total = 0;
        for (CartLine cartLine : getCartLines()) {
            total += cartLine.getQuantity();
        }
        return total;
    }
}
