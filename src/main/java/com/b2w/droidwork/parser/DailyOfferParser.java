/*
 * Builds a DailyOfferList from one of two sources: a JSON feed through parseInput, or a
 * SpaceyComponent's children through fromSpaceContent. In both, each entry is reduced to a map
 * from attribute kind to a list of values, and entries whose map is empty are dropped. An opn
 * found while building a map travels through the hasOpn and opn fields to the offer built right
 * after.
 */
package com.b2w.droidwork.parser;

import com.b2w.droidwork.model.dailyoffer.DailyOffer;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;
import com.b2w.droidwork.model.spacey.SpaceyComponent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DailyOfferParser implements IParser<DailyOfferList> {
    public static final String DEPTO_ID = "deptoId";
    public static final String LINE_ID = "lineId";
    public static final String URL = "url";
    public static final String TAGS = "tags";
    public static final String GROUPS = "groups";
    public static final String SUBLINE_ID = "sublineId";

    /**
     * The flag is set only when the map being returned is non-empty, so the offer built next
     * always receives opn and clears the flag.
     */
    private String opn;
    private Boolean hasOpn = false;

    @Override
    public DailyOfferList parseInput(InputStream input) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        List<DailyOffer> dailyOffers = new ArrayList<>();

        JsonNode root = mapper.readTree(input);
        // A top-level array is reduced to its first element, so a feed like [{"results":[...]}] is
        // read through that element's results array; an empty array stays as it is and yields no
        // offers.
        if (root.isArray() && root.size() > 0) root = root.get(0);
        if (root.has("results")){
            root = root.get("results");
        }
        // Anything that is not an array at this point, such as an object without results, produces
        // an empty list.
        if (root.isArray()) {
            for (JsonNode objNode : root) {
                Map<String, List<String>> listingAttributes = getListingAttributes(objNode);

                // An entry without listing attributes, or without content values, gives an empty
                // map and is skipped.
                if (listingAttributes.size() > 0) {
                    DailyOffer dailyOffer = new DailyOffer(objNode.get("id").asText(),
                            objNode.get("url").asText(),
                            listingAttributes);
                    if (hasOpn) {
                        hasOpn = false;
                        dailyOffer.setOpn(opn);
                    }
                    dailyOffers.add(dailyOffer);
                }
            }
        }

        return new DailyOfferList(dailyOffers);
    }

    /**
     * Maps the entry's contentType to its content values: contentType "tags" with contentValues
     * ["a","b"] gives {"tags":["a","b"]}. featuredProductIdentifiers is added under its own key
     * when present.
     */
    private Map<String, List<String>> getListingAttributes(JsonNode objNode) {
        List<String> contentValueList = new ArrayList<>();
        Map<String, List<String>> listingAttributes = new HashMap<>();
        JsonNode listingAttributesJsonObj = objNode.get("listingAttributes");

        if (listingAttributesJsonObj!=null) {
            JsonNode contentValue = listingAttributesJsonObj.get("contentValues");

            // The plural contentValues is preferred, and the singular contentValue is the
            // fallback.
            if (contentValue == null) {
                contentValue = listingAttributesJsonObj.get("contentValue");
            }

            if (contentValue != null) {
                // Only array elements are collected. A scalar node iterates as empty, yet the
                // contentType key is still added with an empty list.
                for (JsonNode contentValueJsonNode : contentValue) {
                    contentValueList.add(contentValueJsonNode.asText());
                }

                listingAttributes.put(listingAttributesJsonObj.get("contentType").asText(), contentValueList);
                if (listingAttributesJsonObj.has("opn")) {
                    hasOpn = true;
                    opn = listingAttributesJsonObj.get("opn").asText();
                }

                if (listingAttributesJsonObj.has("featuredProductIdentifiers")) {
                    List<String> featuredProductsList = new ArrayList<>();
                    JsonNode featuredProducts = listingAttributesJsonObj.get("featuredProductIdentifiers");
                    for(JsonNode featuredProduct : featuredProducts){
                        featuredProductsList.add(featuredProduct.asText());
                    }
                    listingAttributes.put("featuredProductIdentifiers", featuredProductsList);
                }
            }
        }


        return listingAttributes;
    }

    /**
     * Builds one offer per child, using the child's product id as the offer id and its url as the
     * offer url; a child with no tag, url or product id is skipped.
     */
    public DailyOfferList fromSpaceContent(SpaceyComponent spaceyComponent) {
        List<DailyOffer> dailyOffers = new ArrayList<>();
        for (SpaceyComponent child : spaceyComponent.getChildrenList()){
            Map<String, List<String>> listingAttributes = getListingAttributesFromComponent(child);
            if (!listingAttributes.isEmpty()) {
                DailyOffer dailyOffer = new DailyOffer(child.getProductId(),
                        child.getUrl(),
                        listingAttributes);
                if (hasOpn) {
                    hasOpn = false;
                    dailyOffer.setOpn(opn);
                }
                // Unlike the JSON path, every offer built here also carries the child's crmKey.
                dailyOffer.setCrmKey(child.getCrmKey());
                dailyOffers.add(dailyOffer);
            }
        }
        return new DailyOfferList(dailyOffers);
    }

    /**
     * Tag wins over url. With tag "promo", url "u" and product id "123", the map is
     * {"tags":["promo"],"productids":["123"]}, and the url reaches the offer only as its url
     * field.
     */
    private Map<String, List<String>> getListingAttributesFromComponent(SpaceyComponent child) {
        List<String> contentValueList = new ArrayList<>();
        Map<String, List<String>> listingAttributes = new HashMap<>();
        if (StringUtils.isNotBlank(child.getTag())) {
            contentValueList.add(child.getTag());
            listingAttributes.put(TAGS, contentValueList);
        } else if (StringUtils.isNotBlank(child.getUrl())) {
            contentValueList.add(child.getUrl());
            listingAttributes.put(URL, contentValueList);
        }

        if (StringUtils.isNotBlank(child.getProductId())) {
            List<String> productIdList = new ArrayList<>();
            productIdList.add(child.getProductId());
            listingAttributes.put("productids", productIdList);
        }

        if (!listingAttributes.isEmpty() && StringUtils.isNotBlank(child.getOpn())) {
            hasOpn = true;
            opn = child.getOpn();
        }

        return listingAttributes;
    }
}
