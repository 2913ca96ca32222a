package com.b2w.droidwork.model.product.marketplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The product's "marketplace" element: its partners as inline "partner" children, and an
 * "exclusive" attribute set when the product is sold by partners only.
 */
@Root(name = "marketplace", strict = false)
public class Marketplace implements Serializable {

    @ElementList(inline = true, required = false)
    private List<Partner> partnerList = new ArrayList<Partner>();

    @Attribute(required = false)
    private Boolean exclusive = false;

    public Marketplace() {
    }

    public List<Partner> getPartnerList() {
        return partnerList;
    }

    public boolean isExclusiveMarketPlace() {
        return exclusive;
    }
}
