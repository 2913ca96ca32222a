/*
 * Offer model read from JSON by Jackson, with unknown properties ignored. Most queries go through
 * getListingAttributesValuesForType, which finds an attribute list by case-insensitive key. The
 * classification methods (single featured product, line or subline, tag, department) combine the
 * emptiness of those lists. Product ids come from the featuredProductIdentifiers attribute first,
 * then the featuredProductIds field, then the productids attribute. Image choice depends on screen
 * density, and toString serializes the object back to JSON.
 */
package com.b2w.droidwork.model.marketoffer;

import android.util.DisplayMetrics;

import com.b2w.droidwork.model.marketoffer.offerimages.OfferImages;
import com.b2w.droidwork.model.product.Product;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalOffer implements Serializable {
    /**
     * Keys of listingAttributesOAS; all but FEATURED_PRODUCTS are looked up ignoring case, so
     * "DEPARTMENT" also matches "department".
     */
    public final static String FEATURED_PRODUCTS = "featuredProductIdentifiers";
    public final static String PRODUCT_IDS = "productids";
    public final static String TAGS = "tags";
    public final static String URL = "url";
    public final static String GROUPS = "groups";
    public final static String DEPTO_ID = "DEPARTMENT";
    public final static String LINE_ID = "LINE";
    public final static String SUBLINE_ID = "SUBLINE";

    /**
     * PRODUCT_TYPE is compared with type, ignoring case, by isAutoImportOffer.
     */
    public static final String PRODUCT_TYPE = "product";
    public static final String IMAGE_TYPE = "image";

    /**
     * Left out of JSON output when null or empty, like the other NON_EMPTY fields.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("_id")
    protected String offerId;

    @JsonProperty("productIdentifier")
    protected String productIdentifier;

    protected String opn;
    protected String epar;
    protected String franq;
    protected String crmKey;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("listingAttributes")
    protected Map<String, List<String>> listingAttributesOAS = new HashMap<>();
    /**
     * Filled by the single-id constructor or setFeaturedProductIds; getProductList uses it only
     * when the featuredProductIdentifiers attribute is absent or empty.
     */
    protected List<String> featuredProductIds = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected String type;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected String shortDescription;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("platformsImages")
    protected ExternalOfferPlatformImages externalOfferPlatformImages;

    protected Product productOffer;
    protected String imageTagHeader;


    /**
     * With the attribute map empty, getProductList returns just this id and every other list is
     * empty, so isSingleFeaturedProductOffer returns true.
     */
    public ExternalOffer(String productId) {
        this.featuredProductIds.add(productId);
        this.type = PRODUCT_IDS;
    }

    /**
     * Constructor
     *
     * @param desc                      Offer description
     * @param type                      Offer type
     * @param listingAttributes         List of listing Attributes
     * @param externalOfferPlatformImgs ExternalOfferPlatformImages
     */
    public ExternalOffer(final String desc, final String type, final Map<String, List<String>> listingAttributes,
                         final ExternalOfferPlatformImages externalOfferPlatformImgs) {
        this.shortDescription = desc;
        this.type = type;
        this.listingAttributesOAS = listingAttributes;
        this.externalOfferPlatformImages = externalOfferPlatformImgs;
    }

    /**
     * offer description
     */
    public String getShortDescription() {
        return shortDescription;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getType() {
        return type;
    }

    public String getOpn() {
        return opn;
    }

    public void setOpn(String opn) {
        this.opn = opn;
    }

    public String getEpar() {
        return epar;
    }

    public void setEpar(String epar) {
        this.epar = epar;
    }

    public String getFranq() {
        return franq;
    }

    public void setFranq(String franq) {
        this.franq = franq;
    }


    public String getCrmKey() {
        return crmKey;
    }

    public void setCrmKey(String crmKey) {
        this.crmKey = crmKey;
    }

    /**
     * It is a Map of String as a KEY and List of String's as a value.
     */
    public Map<String, List<String>> getListingAttributesOAS() {
        return listingAttributesOAS;
    }

    /**
     * Density at or above DENSITY_XHIGH picks the large smartphone image: 480 gives the large one,
     * 240 the normal one. Unlike isCampaign, this expects externalOfferPlatformImages to be set.
     */
    public OfferImages getImageOAS(final int screenDensity) {
        return screenDensity >= DisplayMetrics.DENSITY_XHIGH ? externalOfferPlatformImages.getSmartphoneLargeImage() : externalOfferPlatformImages.getSmartphoneImage();
    }

    /**
     * Change Offer Type
     *
     * @param type new type
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * The featuredProductIdentifiers key is matched with exact case here. If it maps to an empty
     * list and featuredProductIds holds one id, that one id is returned. The stored list is
     * returned, not a copy, and the result may be empty.
     */
    public List<String> getProductList() {
        return getListingAttributesOAS().containsKey(FEATURED_PRODUCTS) && !getListingAttributesOAS().get(FEATURED_PRODUCTS).isEmpty() ?
                getListingAttributesOAS().get(FEATURED_PRODUCTS) :
                featuredProductIds.isEmpty() ? getListingAttributesValuesForType(PRODUCT_IDS) : featuredProductIds;
    }

    public List<String> getTagList() {
        return getListingAttributesValuesForType(TAGS);
    }

    public List<String> getUrlList() {
        return getListingAttributesValuesForType(URL);
    }

    public List<String> getGroupList() {
        return getListingAttributesValuesForType(GROUPS);
    }

    /**
     * Check if the Offer was created based on a Department.
     */
    public Boolean isDepartment() {
        return getDeptIdList() != null && !getDeptIdList().isEmpty();
    }

    /**
     * Get the Department Id's.
     */
    public List<String> getDeptIdList() {
        return getListingAttributesValuesForType(DEPTO_ID);
    }

    /**
     * Get the Line ID's.
     */
    public List<String> getLineIdList() {
        return getListingAttributesValuesForType(LINE_ID);
    }

    /**
     * Get the Subline ID's.
     */
    public List<String> getSublineIdList() {
        return getListingAttributesValuesForType(SUBLINE_ID);
    }

    /**
     * Looks up the listing attribute whose key matches the informed type, ignoring case.
     *
     * @param type attribute type
     *
     * @return List of values for the informed type
     */
    public List<String> getListingAttributesValuesForType(String type) {
        // A null or empty map gives an immutable empty list, so callers can call isEmpty without a
        // null check.
        if (getListingAttributesOAS() == null || getListingAttributesOAS().isEmpty())
            return Collections.emptyList();
        Set<String> keys = getListingAttributesOAS().keySet();
        // Linear scan because the match ignores case; if both "tags" and "TAGS" are keys,
        // whichever the HashMap iterates first wins.
        for (String key : keys) {
            if (type.equalsIgnoreCase(key)) {
                return getListingAttributesOAS().get(key);
            }
        }
        return Collections.emptyList();
    }

    public void setFeaturedProductIds(List<String> featuredProductIds) {
        this.featuredProductIds = featuredProductIds;
    }


    /**
     * Creates the map if the constructor left it null; an existing key's list is replaced, not
     * merged.
     */
    public void addListAttribute(final String key, final List<String> values) {
        if (listingAttributesOAS == null)
            listingAttributesOAS = new HashMap<>();

        listingAttributesOAS.put(key, values);
    }

    /**
     * Matches "product" in any case; type must be non-null here, though setType and the
     * four-argument constructor accept null.
     */
    public Boolean isAutoImportOffer() {
        return type.equalsIgnoreCase(PRODUCT_TYPE);
    }

    /**
     * This method verify if the offer falls in one of the many product offer possibility.
     *
     * @return true in case it falls in the one product conditions
     */
    public Boolean isSingleFeaturedProductOffer() {
        // One featured id plus a tag gives false, because every other listing list must be empty.
        return getProductList().size() == 1 &&
                getTagList().isEmpty() &&
                getUrlList().isEmpty() &&
                getGroupList().isEmpty() &&
                getDeptIdList().isEmpty() &&
                getLineIdList().isEmpty() &&
                getSublineIdList().isEmpty() ? Boolean.TRUE : Boolean.FALSE;
    }

    public Boolean isCampaign() {
        // Without platform images the offer is never a campaign; otherwise the explicit flag or
        // the image widths decide.
        return externalOfferPlatformImages != null ? externalOfferPlatformImages.isCampaignImage() : Boolean.FALSE;
    }

    /**
     * Single-product offers are ruled out first. A subline offer that also carries a department id
     * gives false, because tags, URLs, groups and departments must all be empty.
     */
    public Boolean isLineOrSublineOffer() {
        if (isSingleFeaturedProductOffer()) {
            return Boolean.FALSE;
        } else {
            return getTagList().isEmpty() &&
                    getUrlList().isEmpty() &&
                    getGroupList().isEmpty() &&
                    getDeptIdList().isEmpty() ? (!getLineIdList().isEmpty() || !getSublineIdList().isEmpty()) : Boolean.FALSE;
        }
    }

    public Boolean isTagOffer() {
        return !getTagList().isEmpty();
    }

    /**
     * Subline wins over line: line [L1] with subline [S1] returns S1; both empty gives null.
     */
    public String getLineOrSubline() {
        return !getSublineIdList().isEmpty() ? getSublineIdList().get(0) : (!getLineIdList().isEmpty() ? getLineIdList().get(0) : null);
    }

    @Override
    public String toString() {
        // On a serialization failure the stack trace is printed and null is returned instead of
        // throwing.
        String externalOfferJson = null;
        try {
            externalOfferJson = new ObjectMapper().writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return externalOfferJson;
    }

    public Product getProductOffer() {
        return productOffer;
    }

    public void setProductOffer(Product productOffer) {
        this.productOffer = productOffer;
    }

    public Boolean hasProducts() {
        return getProductList() != null && !getProductList().isEmpty();
    }

    public String getImageTagHeader() {
        return imageTagHeader;
    }

    public void setImageTagHeader(String imageTagHeader) {
        this.imageTagHeader = imageTagHeader;
    }
}
