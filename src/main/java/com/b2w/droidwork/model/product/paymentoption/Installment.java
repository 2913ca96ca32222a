/*
 * Holds one installment plan read from the attributes of a "parcel" XML element or from JSON, with
 * unknown keys skipped. It turns the plan into display text: the total is rebuilt as Money when
 * asked, and joined with value on one line. interestRate feeds both the interest phrase and the
 * interest-free test.
 */
package com.b2w.droidwork.model.product.paymentoption;

import com.b2w.droidwork.model.Money;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "parcel", strict = false)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Installment implements Serializable {

    private static final String NO_INTEREST = "0,00%";

    @Attribute(required = false)
    private String value;

    @Attribute(required = false)
    private String total;

    @Attribute(required = false)
    private String interestRate;

    public String getValue() {
        return value;
    }

    public Money getTotal() {
        return new Money(total);
    }

    /**
     * Builds "<printed total> em <value>", then deletes every literal " com juros*" from the
     * joined text, whether it came from the total or from value.
     */
    public String getFormattedTotal() {
        StringBuilder formattedTotal = new StringBuilder(getTotal().prettyPrint());
        formattedTotal.append(" em ").append(value);
        return formattedTotal.toString().replace(" com juros*", "");
    }

    public String getFormattedInterest() {
        // A null interestRate is joined as the text "null", so hasInterestRate can be checked
        // before showing this phrase.
        return "com juros de " + interestRate + " a.m.";
    }

    public Boolean hasInterestRate() {
        // A missing interestRate means no interest; only the exact text "0,00%" is interest-free.
        return interestRate != null && !interestRate.equals(NO_INTEREST);
    }
}
