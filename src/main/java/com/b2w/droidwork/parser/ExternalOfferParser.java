/*
 * Turns offer data into ExternalOffer lists, either from a JSON response read by parseInput or
 * from content components given to fromSpaceContent. parseInput picks a path from the shape of the
 * root. Each array element, or a root carrying isCoupon, goes through parsePrimaryInfo, which
 * combines getListingAttributes, getPlatformImagesOAS and setUrlParameters. Any other root becomes
 * one offer built by putNodesInListingAttributes. The attribute readers store tracking values in
 * the mOpn, mEpar, mFranq and mCrmKey fields, and their callers copy these onto the offer right
 * after, so two parses running at once on one instance would share them.
 */
package com.b2w.droidwork.parser;

import android.net.Uri;

import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.marketoffer.ExternalOfferPlatformImages;
import com.b2w.droidwork.model.marketoffer.offerimages.OfferImages;
import com.b2w.droidwork.model.spacey.SpaceyComponent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds ExternalOffer lists from offer JSON or from content components. The tracking values mOpn,
 * mEpar, mFranq and mCrmKey are cleared before each offer or component is read, so a value read
 * for one offer applies only to that offer.
 */
public class ExternalOfferParser implements IParser<List<ExternalOffer>> {

    /**
     * Compared exactly, case included, against contentType in putNodesInListingAttributes to
     * choose the URL branch.
     */
    public static final String URL = "URL";
    public static final String TYPE_IMAGE = "image";
    public static final String LINE = "linha";
    public static final String SUBLINE = "sublinha";
    public static final String HOT_SITE_SL = "hotsite-sl";
    public static final String HOT_SITE = "hotsite";
    public static final String PRODUCT_PAGE = "produto";
    public static final String HOME_LANDING_PAGE = "HomeLandingPage";
    public static final String LOCATION = "Location";
    public static final String EPAR = "epar";
    public static final String OPN = "opn";
    /**
     * Written by getListingAttributes or getListingAttributesFromComponent and read by the calling
     * method right after; a null or blank value leaves the offer's field as it was.
     */
    private String mOpn;
    private String mEpar;
    private String mFranq;
    private String mCrmKey;
    /**
     * Passed along with each component image in fromSpaceContent; the JSON paths never read it,
     * and the no-argument constructor keeps it false.
     */
    private Boolean isCampaign = false;

    @Deprecated
    public ExternalOfferParser() {
    }

    public ExternalOfferParser(Boolean isCampaign) {
        this.isCampaign = isCampaign;
    }

    /**
     * Reads the whole stream as one JSON tree into a new list: an array yields one offer per
     * element in order, and any other root yields exactly one offer.
     */
    @Override
    public List<ExternalOffer> parseInput(InputStream responseStream) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        List<ExternalOffer> externalOfferList = new ArrayList<>();
        JsonNode root = mapper.readTree(responseStream);

        if (root.isArray()) {
            for (JsonNode objNode : root) {
                parsePrimaryInfo(externalOfferList, objNode);
            }
        } else if(root.has("isCoupon")){
            // A single object flagged with isCoupon is read like an array element, so it needs the
            // same shortDescription, type and listingAttributes fields.
            parsePrimaryInfo(externalOfferList, root);
        } else {
            // Any other object is a bare listing descriptor: title and type stay empty, images
            // stay null, and contentType and contentValues sit at the root rather than under
            // listingAttributes.
            ExternalOffer externalOffer = new ExternalOffer(StringUtils.EMPTY, StringUtils.EMPTY, putNodesInListingAttributes(root)
                    , null);
            // Featured ids are read from the root and set on the offer directly, not placed in the
            // attribute map as getListingAttributes does.
            if (root.has("featuredProductIdentifiers")) {
                List<String> featureProductsIds = new ArrayList<>();
                for (JsonNode jsonNode : root.get("featuredProductIdentifiers")) {
                    featureProductsIds.add(jsonNode.asText());
                }
                externalOffer.setFeaturedProductIds(featureProductsIds);
            }
            // On this path tracking values come only from the query parameters; the tracking
            // fields are not applied.
            setUrlParameters(root, externalOffer);
            externalOfferList.add(externalOffer);
        }

        return externalOfferList;
    }

    /**
     * Builds one offer per component in list order; a null or empty list gives an empty list. Each
     * offer gets the component image as its smartphoneLarge image.
     */
    public List<ExternalOffer> fromSpaceContent(List<SpaceyComponent> componentList) {
        List<ExternalOffer> externalOfferList = new ArrayList<>();

        if (componentList != null && !componentList.isEmpty()) {

            for (SpaceyComponent spaceyComponent : componentList) {
                OfferImages smartphoneLarge = new OfferImages(spaceyComponent.getImage());
                // Arguments are evaluated before the constructor runs, so
                // getListingAttributesFromComponent has already filled the tracking fields for
                // this component when the checks below read them.
                ExternalOffer externalOffer = new ExternalOffer(spaceyComponent.getTitle()
                        , spaceyComponent.getType()
                        , getListingAttributesFromComponent(spaceyComponent)
                        ,new ExternalOfferPlatformImages(smartphoneLarge, isCampaign));

                if (StringUtils.isNotBlank(mOpn)) {
                    externalOffer.setOpn(mOpn);
                }
                if (StringUtils.isNotBlank(mEpar)) {
                    externalOffer.setEpar(mEpar);
                }
                if (StringUtils.isNotBlank(mFranq)) {
                    externalOffer.setFranq(mFranq);
                }
                if (StringUtils.isNotBlank(mCrmKey)) {
                    externalOffer.setCrmKey(mCrmKey);
                }
                if(StringUtils.isNotBlank(spaceyComponent.getImageHeaderTag())){
                    externalOffer.setImageTagHeader(spaceyComponent.getImageHeaderTag());
                }
                externalOfferList.add(externalOffer);
            }
        }

        return externalOfferList;
    }

    /**
     * Requires shortDescription, type, listingAttributes.contentType and
     * listingAttributes.contentValues, since get returns null for a missing key and the chained
     * call then fails. getListingAttributes runs while the constructor arguments are evaluated, so
     * the tracking fields already hold this node's values.
     */
    private void parsePrimaryInfo(List<ExternalOffer> externalOfferList, JsonNode objNode) {
         ExternalOffer externalOffer = new ExternalOffer(objNode.get("shortDescription").asText()
                                                    , objNode.get("type").asText()
                                                    , getListingAttributes(objNode)
                                                    , getPlatformImagesOAS(objNode));

        // Any non-blank tracking field set below overwrites what this call copies from the query
        // parameters. Values from listingAttributes therefore take precedence.
        setUrlParameters(objNode, externalOffer);
        
        // productIdentifier is optional; without it the offer keeps what the constructor gave it.
        if(objNode.has("productIdentifier")){
        	externalOffer.setProductIdentifier(objNode.get("productIdentifier").asText());
        }

        if (StringUtils.isNotBlank(mOpn)) {
            externalOffer.setOpn(mOpn);
        }
        if (StringUtils.isNotBlank(mEpar)) {
            externalOffer.setEpar(mEpar);
        }
        if (StringUtils.isNotBlank(mFranq)) {
            externalOffer.setFranq(mFranq);
        }
        if (StringUtils.isNotBlank(mCrmKey)) {
            externalOffer.setCrmKey(mCrmKey);
        }
        externalOfferList.add(externalOffer);
    }

    /**
     * Reads from the nested extractedQueryParameters object when present, otherwise from the node
     * itself, so a root holding opn set to x gives the offer opn x.
     */
    private void setUrlParameters(JsonNode objNode, ExternalOffer externalOffer) {
        if(objNode.has("extractedQueryParameters")){
            JsonNode extractedQueryParameters = objNode.get("extractedQueryParameters");
            setUrlParams(externalOffer, extractedQueryParameters);
        } else {
            setUrlParams(externalOffer, objNode);
        }
    }

    /**
     * Each key is copied only if it exists, so a present but empty value still overwrites the
     * field; chave goes to the CRM key.
     */
    private void setUrlParams(ExternalOffer externalOffer, JsonNode extractedQueryParameters) {
        if(extractedQueryParameters.has("opn")){
            externalOffer.setOpn(extractedQueryParameters.get("opn").asText());
        }
        if(extractedQueryParameters.has("epar")){
            externalOffer.setEpar(extractedQueryParameters.get("epar").asText());
        }
        if(extractedQueryParameters.has("franq")){
            externalOffer.setFranq(extractedQueryParameters.get("franq").asText());
        }
        if(extractedQueryParameters.has("chave")){
            externalOffer.setCrmKey(extractedQueryParameters.get("chave").asText());
        }
    }

    /**
     * Returns null when platformsImages is absent. Each of tablet, smartphone and smartphoneLarge
     * is optional and stays null if missing, but one that is present must carry url, height and
     * width or the chained get fails.
     */
    private ExternalOfferPlatformImages getPlatformImagesOAS(JsonNode objNode) {
        ExternalOfferPlatformImages externalOfferPlatformImages = null;
        if(objNode.has("platformsImages")){
            JsonNode platformsImages = objNode.get("platformsImages");
            OfferImages tablet = null;
            OfferImages smartphone = null;
            OfferImages smartphoneLarge = null;

            if(platformsImages.has("tablet")){
                tablet  = new OfferImages(platformsImages.get("tablet").get("url").asText(),
                                platformsImages.get("tablet").get("height").asInt(),
                                platformsImages.get("tablet").get("width").asInt());
            }
            if(platformsImages.has("smartphone")){
                smartphone  = new OfferImages(platformsImages.get("smartphone").get("url").asText(),
                        platformsImages.get("smartphone").get("height").asInt(),
                        platformsImages.get("smartphone").get("width").asInt());
            }
            if(platformsImages.has("smartphoneLarge")){
                smartphoneLarge  = new OfferImages(platformsImages.get("smartphoneLarge").get("url").asText(),
                        platformsImages.get("smartphoneLarge").get("height").asInt(),
                        platformsImages.get("smartphoneLarge").get("width").asInt());
            }


            externalOfferPlatformImages = new ExternalOfferPlatformImages(tablet, smartphone, smartphoneLarge);
        }

        return externalOfferPlatformImages;
    }

    /**
     * Maps contentType to all contentValues as text, so contentType tag with values [a, b] gives
     * {tag=[a, b]}, and adds a featuredProductIdentifiers entry when that array exists. Any of
     * opn, epar, franq or chave under listingAttributes refills its tracking field, which
     * parsePrimaryInfo applies afterwards.
     */
    private Map<String, List<String>> getListingAttributes(JsonNode objNode) {
        List<String> contentValueList = new ArrayList<>();
        Map<String, List<String>> listingAttributes = new HashMap<>();
        mOpn = null;
        mEpar = null;
        mFranq = null;
        mCrmKey = null;
        JsonNode listingAttributesJsonObj = objNode.get("listingAttributes");
        JsonNode contentValue = listingAttributesJsonObj.get("contentValues");
        Iterator<JsonNode> iterator = contentValue.iterator();

        while (iterator.hasNext()) {
            JsonNode contentValueJsonNode = iterator.next();
            contentValueList.add(contentValueJsonNode.asText());
        }

        listingAttributes.put(listingAttributesJsonObj.get("contentType").asText(), contentValueList);

        if (listingAttributesJsonObj.has("featuredProductIdentifiers")) {
            List<String> featuredProductsList = new ArrayList<>();
            JsonNode featuredProducts = listingAttributesJsonObj.get("featuredProductIdentifiers");
            iterator = featuredProducts.iterator();
            while (iterator.hasNext()) {
                JsonNode featuredProduct = iterator.next();
                featuredProductsList.add(featuredProduct.asText());
            }
            listingAttributes.put("featuredProductIdentifiers", featuredProductsList);
        }

        if (listingAttributesJsonObj.has(OPN))
            mOpn = listingAttributesJsonObj.get(OPN).asText();

        if (listingAttributesJsonObj.has(EPAR))
            mEpar = listingAttributesJsonObj.get(EPAR).asText();

        if (listingAttributesJsonObj.has("franq"))
            mFranq = listingAttributesJsonObj.get("franq").asText();

        if (listingAttributesJsonObj.has("chave"))
            mCrmKey = listingAttributesJsonObj.get("chave").asText();

        return listingAttributes;
    }


    //Maps the component's target fields to listing attributes and keeps its tracking parameters
    private Map<String, List<String>> getListingAttributesFromComponent(SpaceyComponent child) {
        Map<String, List<String>> listingAttributes = new HashMap<>();

        // Only one target is kept, checked in the order url, hotsite, tag; a hotsite is stored
        // under the same url key as a real url.
        if (StringUtils.isNotBlank(child.getUrl())) {
            listingAttributes.put("url", Arrays.asList(child.getUrl()));
        } else if (StringUtils.isNotBlank(child.getHotsite())) {
            listingAttributes.put("url", Arrays.asList(child.getHotsite()));
        } else if (StringUtils.isNotBlank(child.getTag())) {
            listingAttributes.put("tags", Arrays.asList(child.getTag()));
        }

        // These keys are added independently of the target above, so one component can carry url,
        // productids, DEPARTMENT and LINE together.
        if(StringUtils.isNotBlank(child.getProductId())){
            listingAttributes.put("productids", Arrays.asList(child.getProductId()));
        }

        if(StringUtils.isNotBlank(child.getDepartment())){
            listingAttributes.put("DEPARTMENT",Arrays.asList(child.getDepartment()));
        }

        if (StringUtils.isNotBlank(child.getLine())) {
            listingAttributes.put("LINE",Arrays.asList(child.getLine()));
        }

        // Tracking fields are cleared first, so a blank component value leaves its field empty.
        mOpn = null;
        mEpar = null;
        mFranq = null;
        mCrmKey = null;
        if(StringUtils.isNotBlank(child.getOpn())){
            mOpn = child.getOpn();
        }

        if(StringUtils.isNotBlank(child.getEpar())){
            mEpar = child.getEpar();
        }
        
        if(StringUtils.isNotBlank(child.getFranq())){
            mFranq = child.getFranq();
        }
        
        if(StringUtils.isNotBlank(child.getCrmKey())){
            mCrmKey = child.getCrmKey();
        }

        return listingAttributes;
    }

    /**
     * For contentType exactly URL, only the first value is used. If its first path segment
     * contains linha, the second segment becomes a LINE id when the first equals linha ignoring
     * case, or a SUBLINE id otherwise: /linha/123 gives {LINE=[123]} and /sublinha/456 gives
     * {SUBLINE=[456]}. Such a path needs two segments or get(1) fails. Other URLs are kept whole
     * under url, and other content types keep every value under their own name.
     */
    private Map<String, List<String>> putNodesInListingAttributes(JsonNode objNode) {
        List<String> contentValueList = new ArrayList<>();
        Map<String, List<String>> listingAttributes = new HashMap<>();
        JsonNode contentType = objNode.get("contentType");
        JsonNode contentValues = objNode.get("contentValues");
        Iterator<JsonNode> iterator;

        if (URL.equals(contentType.asText())) {
            List<String> pathSegments = getPathSegments(contentValues.get(0).asText());
            if (!pathSegments.isEmpty() && pathSegments.get(0).contains(LINE)) {
                if (pathSegments.get(0).equalsIgnoreCase(LINE)) {
                    String lineId = pathSegments.get(1);
                    contentValueList.add(lineId);
                    listingAttributes.put("LINE", contentValueList);
                } else {
                    String sublineId = pathSegments.get(1);
                    contentValueList.add(sublineId);
                    listingAttributes.put("SUBLINE", contentValueList);
                }
            } else {
                contentValueList.add(contentValues.get(0).asText());
                listingAttributes.put("url", contentValueList);
            }
        } else {
            iterator = contentValues.iterator();
            while (iterator.hasNext()) {
                JsonNode contentValueJsonNode = iterator.next();
                contentValueList.add(contentValueJsonNode.asText());
            }
            listingAttributes.put(contentType.asText(), contentValueList);
        }

        return listingAttributes;
    }

    /**
     * Splits the path with android.net.Uri, so /linha/123 gives [linha, 123]; a null path gives an
     * immutable empty list.
     */
    protected List<String> getPathSegments(String path) {
        List pathSegments = Collections.emptyList();

        if (path != null) {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                pathSegments = uri.getPathSegments();
            }
        }

        return pathSegments;
    }

}
