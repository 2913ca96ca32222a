/*
 * Maps a marketplace partner from XML through Simple's annotations, where every attribute and the
 * inline installment list are optional and unknown content is ignored. Derived values are cached
 * lazily: the HTML-unescaped name and the Money form of the sales price are built on first request
 * and reused.
 */
package com.b2w.droidwork.model.product.marketplace;

import com.b2w.droidwork.model.Money;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root( strict = false )
public class Partner implements Serializable {

    @ElementList( inline = true , required = false )
    private List< PartnerInstallment > partnerInstallmentList = new ArrayList< PartnerInstallment >();

    @Attribute( required = false )
    private String id;

    @Attribute( required = false )
    private String partnerName;

    @Attribute( required = false )
    private Boolean hasPickupStore;
    @Attribute( required = false )
    private String salesPrice;
    private Money salesPriceMoney;
    private String unescapedPartnerName;

    public Partner () {
    }

    public Partner ( String id, String name ) {
        this.id = id;
        this.partnerName = name;
    }

    public List< PartnerInstallment > getPartnerInstallmentList () {
        return partnerInstallmentList;
    }

    /**
     * The cache is rebuilt only after setPartnerName clears it, which is why that setter nulls
     * unescapedPartnerName.
     */
    public String getPartnerName () {
        if ( unescapedPartnerName == null) {
            unescapedPartnerName = StringEscapeUtils.unescapeHtml3(partnerName);
        }
        return unescapedPartnerName;
    }

    public Boolean hasPickupStore () {
        return hasPickupStore;
    }

    public Boolean isBrandPartner () {
        return StringUtils.isBlank( getId() );
    }

    /**
     * Ids shorter than three characters count as absent: for "12" this returns "", so
     * isBrandPartner is true, yet equals still compares the raw "12".
     */
    public String getId () {
        return id != null && id.length() >= 3 ? id : "";
    }

    /**
     * Parses the raw salesPrice attribute only when no Money is cached; setSalesPrice replaces the
     * cache without changing that string.
     */
    public Money getSalesPrice () {
        if ( salesPriceMoney == null ) {
            salesPriceMoney = new Money( salesPrice );
        }

        return salesPriceMoney;
    }

    public void setPartnerName ( String partnerName ) {
        unescapedPartnerName = null;
        this.partnerName = partnerName;
    }

    public void addInstallment ( PartnerInstallment partnerInstallment ) {
        partnerInstallmentList.add( partnerInstallment );
    }

    public void setSalesPrice ( Money salesPrice ) {
        this.salesPriceMoney = salesPrice;
    }

    @Override
    public boolean equals ( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        Partner partner = ( Partner ) o;
        // Compares the raw id field, not getId; two null ids are equal.
        return id != null ? id.equals( partner.id ) : partner.id == null;
    }

    /**
     * Uses the same raw id as equals, so equal partners hash alike.
     */
    @Override
    public int hashCode () {
        return id != null ? id.hashCode() : 0;
    }

}
