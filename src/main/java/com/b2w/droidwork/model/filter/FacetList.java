/*
 * Simple XML root that collects the inline facet elements of a data response, offering size,
 * indexed access and a read-only view.
 */
package com.b2w.droidwork.model.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data", strict = false)
public class FacetList implements Serializable {

    @ElementList(inline = true, required = false)
    private List<Facet> facetList = new ArrayList<Facet>();

    public Integer size () {
        return facetList.size();
    }

    public Facet get(int pos) {
        return facetList.get(pos);
    }

    public List<Facet> getFacetList() {
        // Callers cannot add or remove facets through this view.
        return Collections.unmodifiableList(facetList);
    }
}
