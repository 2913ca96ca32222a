/*
 * Maps one cross-sell offer from optional XML attributes, all kept as strings, and converts them
 * on demand. The rating is parsed into a rounded number, and the two prices become Money objects
 * that are built once and cached. price is the list price read by getPriceFrom, and salesPrice is
 * the charged price read by getPrice. Savings is their difference when a distinct list price
 * exists.
 */
package com.b2w.droidwork.model.product.crosssell;

import com.b2w.droidwork.model.Money;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CrossSellItem implements Serializable {

    @Attribute(required = false)
    private String id;

    @Attribute(required = false)
    private String sku;

    @Attribute(required = false)
    private String name;

    @Attribute(required = false)
    private String image;

    @Attribute(required = false)
    private String rating;

    @Attribute(required = false)
    private String numReviews;

    @Attribute(required = false)
    private String price;

    /**
     * Cache for getPriceFrom, built from price on the first call; it is not an XML attribute.
     */
    private Money priceMoney;

    @Attribute(required = false)
    private String salesPrice;

    private Money salesPriceMoney;

    @Attribute(required = false)
    private String installment;

    /**
     * Selection state set through CrossSell.selectItem; it is not read from the XML.
     */
    private Boolean isSelected = false;

    public String getId() {
        return id;
    }

    public String getName() {
        // A blank or missing name gives ""; other names have HTML entities decoded, e.g. "&amp;"
        // becomes "&".
        return StringUtils.isNotBlank(name) ? StringEscapeUtils.unescapeHtml3(name) : "";
    }

    public String getImage() {
        return image;
    }

    public Double getRating() {
        double rating;
        try {
            // A null or non-numeric rating throws and is turned into -1; any other value is
            // rounded to one decimal, half-up, e.g. "4.25" gives 4.3.
            rating = new BigDecimal(this.rating).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            rating = -1;
        }
        return rating;
    }

    public Money getSavings() {
        // Returns a new Money when there is no distinct list price, and otherwise the list price
        // minus the sale price.
        return !hasPriceFrom() ? new Money() : getPriceFrom().subtract(getPrice());
    }

    public String getNumReviews() {
        return numReviews;
    }

    public String getInstallment() {
        return installment;
    }

    public Money getPriceFrom() {
        if (priceMoney == null) {
            priceMoney = new Money(price);
        }
        return priceMoney;
    }

    public Money getPrice() {
        if (salesPriceMoney == null) {
            salesPriceMoney = new Money(salesPrice);
        }
        return salesPriceMoney;
    }

    public void setSelected(Boolean itemSelected) {
        this.isSelected = itemSelected;
    }

    public Boolean isSelected() {
        return isSelected;
    }

    public Boolean hasPrice() {
        return getPrice().hasValue();
    }

    public Boolean hasPriceFrom() {
        // False when the list price equals the sale price, so an unchanged price shows no
        // from-price and no savings.
        return getPriceFrom().hasValue() && !getPriceFrom().equals(getPrice());
    }

    public String getSku() {
        return sku;
    }
}
