/*
 * Holds a marketplace partner's details, read by Simple XML from a partner element. Every
 * attribute is optional, and strict = false makes the parser ignore unknown content. The three
 * has-methods treat null, empty and whitespace-only text as absent, and getOverallInfo uses them
 * to collect only the texts that have content.
 */
package com.b2w.droidwork.model.marketplace.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "partner", strict = false)
public class PartnerInfo implements Serializable {

    @Attribute(required = false)
    protected String name;

    @Attribute(required = false)
    protected String cnpj;

    @Attribute(required = false)
    protected String logo;

    @Attribute(required = false)
    protected String aboutStore;

    @Attribute(required = false)
    protected String deliveryPolicy;

    @Attribute(required = false)
    protected String returnPolicy;

    @Attribute(required = false)
    protected String address;

    public PartnerInfo() {
    }

    public String getName() {
        return name;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getLogo() {
        return logo;
    }

    public String getAboutStore() {
        return aboutStore;
    }

    public String getDeliveryPolicy() {
        return deliveryPolicy;
    }

    public String getReturnPolicy() {
        return returnPolicy;
    }

    public String getAddress() {
        return address;
    }

    public boolean hasAboutStore() {
        return StringUtils.isNotBlank(aboutStore);
    }

    public boolean hasDeliveryPolicy() {
        return StringUtils.isNotBlank(deliveryPolicy);
    }

    public boolean hasReturnPolicy() {
        return StringUtils.isNotBlank(returnPolicy);
    }

    /**
     * Builds a new list in a fixed order: about-store, then delivery policy, then return policy,
     * skipping any that are blank. For example, aboutStore "A", deliveryPolicy "  " and
     * returnPolicy "B" give ["A", "B"]. If all three are blank, the result is an empty list, never
     * null.
     */
    public List<String> getOverallInfo() {
        List<String> infos = new ArrayList<>();

        if (hasAboutStore()) {
            infos.add(aboutStore);
        }

        if (hasDeliveryPolicy()) {
            infos.add(deliveryPolicy);
        }

        if (hasReturnPolicy()) {
            infos.add(returnPolicy);
        }

        return infos;
    }
}
