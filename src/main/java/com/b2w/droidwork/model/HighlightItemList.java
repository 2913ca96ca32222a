/*
 * Parses an XML "data" root whose inline HighlightItem elements Simple XML gathers into one list,
 * ignoring unknown content.
 */
package com.b2w.droidwork.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class HighlightItemList {

    /**
     * This list is required, unlike the fields in HighlightItem, so a document with no such
     * elements fails to deserialize.
     */
    @ElementList(inline = true)
    protected List<HighlightItem> highlightItemList;

    public HighlightItemList() {

    }

    public List<HighlightItem> getHighlightItemList() {
        return this.highlightItemList;
    }

    public Boolean hasHighlightItems() {
        return this.highlightItemList != null && !this.highlightItemList.isEmpty();
    }

}
