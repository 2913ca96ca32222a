/*
 * Holds a list of publications and indexes their components by type string. Each getter looks up
 * the first component of one type and turns it into daily offers, external offers or highlight
 * components. Only the list constructor fills the index; the no-argument constructor leaves both
 * collections empty, so every getter then gives null or an empty list.
 */
package com.b2w.droidwork.model.spacey;

import com.b2w.droidwork.model.dailyoffer.DailyOfferList;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.parser.DailyOfferParser;
import com.b2w.droidwork.parser.ExternalOfferParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Lista de publicacoes
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceyContent implements  SpaceyConstants{
    private List<SpaceyPublication> publicationList;

    /**
     * Keys are component types; each value keeps the publications' order, so get(0) is the first
     * published component of that type.
     */
    private Map<String, List<SpaceyComponent>> componentTypeMap;

    public SpaceyContent() {
        this.componentTypeMap = new Hashtable<>();
        publicationList = new ArrayList<>();
    }

    public SpaceyContent(List<SpaceyPublication> publicationList) {
        this.publicationList = publicationList;
        this.componentTypeMap = new Hashtable<>();
        // A null component throws here, and so does a null type, since Hashtable rejects null
        // keys.
        for(SpaceyPublication publication : publicationList) {
            List<SpaceyComponent> componentList = componentTypeMap.get(publication.getComponent().getType());
            if(componentList == null) {
                componentList = new ArrayList<>();
                componentTypeMap.put(publication.getComponent().getType(), componentList);
            }
            componentList.add(publication.getComponent());
        }
    }

    public List<SpaceyPublication> getPublicationList() {
        return publicationList;
    }

    /**
     * Parses only the first daily-offer component, and returns null rather than an empty list when
     * there is none.
     */
    public DailyOfferList getDailyOfferList(){
        List<SpaceyComponent> componentList = componentTypeMap.get(DAILY_OFFER);
        return (componentList != null && !componentList.isEmpty()) ?
            new DailyOfferParser().fromSpaceContent(componentList.get(0)) : null;
    }

    public List<ExternalOffer> getExternalOfferList(){
        return parseExternalOffer(BANNER, false);
    }

    public List<ExternalOffer> getSlicedOfferList (){
        return parseExternalOffer(SLICED_BANNER, true);
    }

    public List<ExternalOffer> getCouponOffer (){
        return parseExternalOffer(COUPON_OFFER, true);
    }

    /**
     * isCampaign goes to ExternalOfferParser: false for plain banners, true for sliced and coupon
     * banners. No component of that type, or a first component without children, yields a new
     * empty list.
     */
    private List<ExternalOffer> parseExternalOffer(String componentType, Boolean isCampaign){
       List<SpaceyComponent> componentList = componentTypeMap.get(componentType);
       return (componentList != null && !componentList.isEmpty() &&
            componentList.get(0).getChildrenList() != null &&
            !componentList.get(0).getChildrenList().isEmpty()) ?
                    new ExternalOfferParser(isCampaign).
                        fromSpaceContent(componentList.get(0).getChildrenList()) : new ArrayList<>();
    }

    /**
     * Returns the first highlight component's children as stored, which can be null when that
     * component has no children list, unlike parseExternalOffer.
     */
    public List<SpaceyComponent> getBoxHighLightComponents (){
        List<SpaceyComponent> componentList = componentTypeMap.get(BOX_HIGHLIGHT);
        return (componentList != null && !componentList.isEmpty()) ?
                componentList.get(0).getChildrenList() : new ArrayList<SpaceyComponent>();
    }
}
