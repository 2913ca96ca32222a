/*
 * Maps an installment XML element's optional value attribute to a string, set by the constructor
 * and read through getValue, and is Serializable like the Partner that lists it.
 */
package com.b2w.droidwork.model.product.marketplace;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "installment", strict = false)
public class PartnerInstallment implements Serializable {

    @Attribute(required = false)
    private String value;

    public PartnerInstallment() {
    }

    public PartnerInstallment( String value ) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
