/*
 * Wraps the partner elements found under a data root; the list is inline, so each partner element
 * sits directly under the root with no wrapper element.
 */
package com.b2w.droidwork.model.marketplace.info;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class PartnerInfoList implements Serializable {

    @ElementList(inline = true)
    protected List<PartnerInfo> partnerInfoList;

    public PartnerInfoList() {
    }

    public List<PartnerInfo> getPartnerInfoList() {
        return partnerInfoList;
    }

    /**
     * Null-safe check that returns false both when the list was never filled and when it is empty.
     */
    public Boolean hasPartnerInfo() {
        return partnerInfoList != null && ! partnerInfoList.isEmpty();
    }
}
