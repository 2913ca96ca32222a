/*
 * Describes one payment method read from a "paymentOption" XML element: its name, points and
 * interest attributes, plus its installment plans. The plans sit as "parcel" children directly
 * under the element, with no wrapper. The two checks answer whether the name marks a brand card
 * and whether any points text is present.
 */
package com.b2w.droidwork.model.product.paymentoption;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "paymentOption", strict = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentOption implements Serializable {

    private static final String BRAND_CARD_PAYMENT = "brandCard";

    @Attribute(required = false)
    private String name;

    @Attribute(required = false)
    private String points;

    @Attribute(required = false)
    private String monthlyInterest;

    @Attribute(required = false)
    private String yearlyInterest;

    /**
     * Stays null when the element has no parcel children, and the getter returns this same list.
     */
    @ElementList(inline = true, required = false)
    private List<Installment> installmentList;

    public String getName() {
        return name;
    }

    public String getPoints() { return points; }

    public String getMonthlyInterest() {
        return monthlyInterest;
    }

    public String getYearlyInterest() {
        return yearlyInterest;
    }

    public List<Installment> getInstallmentList() {
        return installmentList;
    }

    public Boolean isBrandCardPayment() {
        // Matches name without regard to case, so "BrandCard" and "BRANDCARD" both count; a null
        // name gives false.
        return BRAND_CARD_PAYMENT.toLowerCase().equalsIgnoreCase(getName());
    }

    public Boolean hasPoints() {
        // Blank points, meaning null, empty or only whitespace, count as having none.
        return StringUtils.isNotBlank(getPoints());
    }
}
