/*
 * Holds one filter group parsed from JSON via Jackson or from XML via Simple XML, together with
 * its FacetItem entries. The rating title check decides whether the items behave as star ratings,
 * and getFacetItemList applies that flag to every item on each read. Item counts, selection and
 * enabled flags roll up into the facet's own totals and state. compareTo uses those values to put
 * selected or partly selected facets ahead of the rest.
 */
package com.b2w.droidwork.model.filter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@JsonIgnoreProperties(ignoreUnknown = true)
@Root(name = "facet", strict = false)
public class Facet implements IFacet<Facet> {

    @JsonProperty("selected")
    @Attribute(name = "selected", required = false)
    private Boolean isSelected = false;

    @JsonProperty("title")
    @Element(name="name", required = false)
    private String title;

    @JsonProperty("params")
    @Attribute(name = "group", required = false)
    private String params;

    /**
     * Raw item count from XML only; kept as a string and parsed on demand by getCount.
     */
    @Attribute(name = "numItens", required = false)
    private String count = "";

    @JsonProperty("type")
    private FacetType facetType;

    @JsonProperty("facet_items")
    @ElementList(inline = true, required = false)
    @Path("children")
    private List<FacetItem> facetItemList = new ArrayList<FacetItem>();

    public Facet(){}

    public static final String RATING_TITLE = "Avaliação";

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getParams() {
        return params;
    }

    /**
     * Reading through this getter is what switches items into rating mode, which
     * FacetItem.getTitle and FacetItem.compareTo rely on.
     */
    public List<FacetItem> getFacetItemList() {
        if (isRatingFacet()){
            for (FacetItem facetItem : facetItemList){
                facetItem.setIsRatingFacet(true);
            }
        }

        return facetItemList;
    }

    public FacetType getFacetType() {
        return facetType;
    }

    @Override
    public Boolean isSelected() {
        return isSelected;
    }

    /**
     * True if at least one item is enabled; an empty list yields false.
     */
    @Override
    public Boolean isEnabled() {
        Boolean enabled = false;

        for (FacetItem facetItem : getFacetItemList()) {
            enabled |= facetItem.isEnabled();
        }
        return enabled;
    }

    /**
     * A non-blank params value alone makes this true; otherwise the selected flag decides.
     */
    public Boolean isFacetDepto() {
        return (StringUtils.isNotBlank(params)) ? Boolean.TRUE : isSelected;
    }

    public Boolean isRatingFacet() {
        return RATING_TITLE.equalsIgnoreCase(title);
    }

    /**
     * An empty or non-numeric count string yields -1, which getTotalResults treats as missing.
     */
    private Integer getCount() {
        Integer integer;
        try {
            integer = Integer.valueOf(count);
        } catch (Exception e) {
            integer = -1;
        }

        return integer;
    }

    /**
     * With count "" the parse gives -1, so the total becomes the sum of item counts, e.g. 3 + 5 =
     * 8.
     */
    public Integer getTotalResults() {
        Integer finalCount = getCount();

        if (finalCount <= 0) {
            finalCount = 0;
            for (FacetItem facetItem : getFacetItemList()) {
                finalCount += facetItem.getCount();
            }
        }

        return finalCount;
    }

    private Boolean hasFacetSelected() {
        for (FacetItem facetItem : getFacetItemList()) {
            if (facetItem.isSelected()) return true;
        }
        return false;
    }

    /**
     * Selected facets come first; among unselected ones, those with any selected item come first;
     * remaining ties order by ascending total results.
     */
    @Override
    public int compareTo(Facet facet) {
        if (isSelected() && !facet.isSelected()) return -1;
        if (!isSelected() && facet.isSelected()) return 1;

        if (!isSelected() && !facet.isSelected()) {
            if (hasFacetSelected() && !facet.hasFacetSelected()) return -1;
            if (!hasFacetSelected() && facet.hasFacetSelected()) return 1;
        }

        return getTotalResults().compareTo(facet.getTotalResults());
    }

    public enum FacetType {
        RANGE("range"), NORMAL("normal");

        private String type;

        FacetType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        @JsonCreator
        public static FacetType forValue(String value) {
            if (RANGE.type.equalsIgnoreCase(value)) return RANGE;
            if (NORMAL.type.equalsIgnoreCase(value)) return NORMAL;
            return null;
        }
    }

    /**
     * Returns a new list each call, so changes to it do not touch the facet.
     */
    public List<FacetItem> getSelectedFacets(){
        List<FacetItem> aux = new ArrayList<FacetItem>();

        for(FacetItem auxFacetItem: getFacetItemList()){
            if(auxFacetItem.isSelected()){
                aux.add(auxFacetItem);
            }
        }

        return aux;
    }
}
