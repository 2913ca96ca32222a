/*
 * Holds one selectable value inside a Facet, filled from JSON or XML, and turns its raw fields
 * into a display title. Rating items, flagged by the owning Facet, render as star counts or the
 * no-rating label. Items that carry both range bounds render as screen-size, currency or generic
 * ranges, chosen by their unit. Counts prefer the XML string over the JSON number, and ordering
 * uses either the numeric rating or that count.
 */
package com.b2w.droidwork.model.filter;

import com.b2w.droidwork.model.Money;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@JsonIgnoreProperties(ignoreUnknown = true)
@Root(name = "facetItem", strict = false)
public class FacetItem implements IFacet<FacetItem> {

    /**
     * Title value that marks the "no rating" bucket.
     */
    private static final String NO_RATING_VALUE = "00";
    private static final String RATING_TITLE_FORMAT = "%s estrelas";
    private static final String VALUE_TITLE_FORMAT = "De %s a %s";
    private static final String RANGE_TITLE_FORMAT = "De %s a %s %s";
    private static final String UNIQUE_VALUE_RANGE_TITLE_FORMAT = "%s %s";
    public static final String NO_RATING_TITLE = "Sem Avaliação";

    @JsonProperty("title")
    @Element(name="name", required = false)
    private String title;

    @JsonProperty("params")
    @Attribute(name = "group", required = false)
    private String params;

    @JsonProperty("count")
    private Integer count = 0;

    @Attribute(name = "numItens", required = false)
    private String numItems = "";

    @JsonProperty("selected")
    @Attribute(required = false)
    private Boolean selected = false;

    @JsonProperty("title_min")
    private Double titleMin;

    @JsonProperty("title_max")
    private Double titleMax;

    @JsonProperty("unit")
    private String unit;

    @JsonProperty("enabled")
    private Boolean enabled = true;

    /**
     * Not read from JSON or XML; only setIsRatingFacet changes it.
     */
    private Boolean isRatingFacet = false;

    public FacetItem(){}

    @Override
    public String getTitle() {
        // Order matters: rating mode wins over any range bounds, and a range needs both bounds or
        // the plain title is returned.
        if (isRatingFacet){
            return getRatingTitle();
        }else if ((titleMin != null) && (titleMax != null)){
            // These unit checks call methods on unit, so items with both bounds are expected to
            // carry one.
            if (isScreenSizeFacet()){
                // Screen sizes drop decimals: bounds 32.0 and 55.0 give "De 32 a 55 polegadas".
                return String.format(RANGE_TITLE_FORMAT, titleMin.intValue(), titleMax.intValue(), unit);
            } else if (isValueFacet()) {
                return String.format(VALUE_TITLE_FORMAT, new Money(titleMin).prettyPrint(), new Money(titleMax).prettyPrint());
            } else if (titleMin.equals(titleMax)){
                // Equal bounds print one value as a Double, e.g. 5.0 then the unit, giving "5.0 "
                // plus the unit.
                return String.format(UNIQUE_VALUE_RANGE_TITLE_FORMAT, titleMax, unit);
            } else{
                return String.format(RANGE_TITLE_FORMAT, titleMin, titleMax, unit);
            }
        }

        return title;
    }

    private String getRatingTitle(){
        // Integer.valueOf strips leading zeros, so title "04" gives "4 estrelas".
        return NO_RATING_VALUE.equalsIgnoreCase(title) ? NO_RATING_TITLE : String.format(RATING_TITLE_FORMAT, Integer.valueOf(title));
    }

    public Boolean isScreenSizeFacet(){
        return unit.equalsIgnoreCase("polegadas");
    }

    public Boolean isValueFacet(){
        return unit.equalsIgnoreCase("rs") || unit.equalsIgnoreCase("R$");
    }

    public Boolean isZeroRatingFacet(){
        return NO_RATING_VALUE.equalsIgnoreCase(title);
    }

    @Override
    public String getParams() {
        return params;
    }

    @Override
    public Boolean isSelected() {
        return selected;
    }

    @Override
    public Boolean isEnabled() {
        return enabled;
    }

    /**
     * A non-blank XML numItens takes precedence, with unparseable text giving 0; otherwise the
     * JSON count is used.
     */
    public Integer getCount() {
        if (StringUtils.isNotBlank(numItems)) {
            try {
                return Integer.valueOf(numItems);
            } catch (Exception e) {
                return 0;
            }
        }
        return count;
    }

    /**
     * A title that does not parse as a number gives 0.
     */
    public Float getRatingValue(){
        try {
            return Float.valueOf(title);
        } catch (Exception e){
            return 0f;
        }
    }


    public Boolean isRatingFacet() {
        return isRatingFacet;
    }

    public void setIsRatingFacet(Boolean isRatingFacet) {
        this.isRatingFacet = isRatingFacet;
    }

    @Override
    public int compareTo(FacetItem facetItem) {
        // Rating items compare their titles as integers, so "00" sorts as 0; other items compare
        // by getCount.
        if (isRatingFacet())
            return Integer.valueOf(title).compareTo(Integer.valueOf(facetItem.title));
        else
            return getCount().compareTo(facetItem.getCount());
    }
}
