/*
 * Gathers the pieces of a highlights screen into one holder: daily offers, highlight items,
 * department highlights, several lists of external offers and grid components, each with a
 * has-check. The first constructor stores the offer lists by reference and copies the highlight
 * items into a list of its own. The second constructor chains to the first and then sets the grid
 * components. Getters hand back the stored lists themselves, so callers share them with this
 * object.
 */
package com.b2w.droidwork.model;

import com.b2w.droidwork.model.dailyoffer.DailyOfferList;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.model.spacey.SpaceyComponent;

import java.util.ArrayList;
import java.util.List;

public class HighlightFragmentModel {

    private DailyOfferList dailyOfferList;
    /**
     * Starting with empty lists lets the has-methods and getters work without null checks; the
     * constructor replaces the defaults of externalOfferList and slicedOfferList with whatever it
     * is given.
     */
    private List<HighlightItem> highlightItemList = new ArrayList<>();
    private List<HighlightItem> departmentHighlightItemList = new ArrayList<>();
    private List<ExternalOffer> externalOfferList = new ArrayList<>();
    private List<SpaceyComponent> highLightGridComponents = new ArrayList<>();
    private List<ExternalOffer> slicedOfferList = new ArrayList<>();
    /**
     * No default here: the field holds exactly the list passed to the constructor.
     */
    private List<ExternalOffer> couponOffer;

    public HighlightFragmentModel(DailyOfferList dailyOfferList, HighlightItemList highlightList, List<ExternalOffer> externalOfferList,
                                  List<ExternalOffer> couponOffer, List<ExternalOffer> slicedOfferList) {
        this.dailyOfferList = dailyOfferList;
        this.externalOfferList = externalOfferList;
        this.couponOffer = couponOffer;
        this.slicedOfferList = slicedOfferList;
        // A null or empty source leaves the list empty. With a source of three items, the list
        // gets those three elements; adding to the source list later does not change this one.
        if (highlightList != null && highlightList.hasHighlightItems()) {
            this.highlightItemList.addAll(highlightList.getHighlightItemList());
        }
    }

    public HighlightFragmentModel(DailyOfferList dailyOfferList, HighlightItemList highlightList, List<ExternalOffer> externalOfferList,
                                  List<ExternalOffer> couponOffer, List<ExternalOffer> slicedOfferList, List<SpaceyComponent> highLightGridComponents) {
        // The chained constructor runs first, so the grid list passed here replaces the empty
        // default.
        this(dailyOfferList, highlightList, externalOfferList, couponOffer, slicedOfferList);
        this.highLightGridComponents = highLightGridComponents;
    }

    public DailyOfferList getDailyOfferList() {
        return this.dailyOfferList;
    }

    public void setDailyOfferList(DailyOfferList dailyOfferList) {
        this.dailyOfferList = dailyOfferList;
    }

    public List<HighlightItem> getHighlightItemList() {
        return this.highlightItemList;
    }

    public List<ExternalOffer> getExternalOfferList() {
        return this.externalOfferList;
    }

    public List<ExternalOffer> getSlicedOfferList() {
        return this.slicedOfferList;
    }

    public Boolean hasHighlightItems() {
        return !this.highlightItemList.isEmpty();
    }

    public Boolean hasDailyOffer() {
        // A null DailyOfferList counts as having no daily offer.
        return this.dailyOfferList != null && !this.dailyOfferList.getDailyOfferList().isEmpty();
    }

    public Boolean hasExternalOffers() {
        return !this.externalOfferList.isEmpty();
    }

    public Boolean hasDepartmentHighlights() {
        return !this.departmentHighlightItemList.isEmpty();
    }

    public List<HighlightItem> getDepartmentHighlightItemList() {
        return this.departmentHighlightItemList;
    }

    public void setDepartmentHighlights(HighlightItemList departmentHighlights) {
        // Stores the source's own list rather than copying it, unlike the constructor, so later
        // changes to that list show up in hasDepartmentHighlights.
        this.departmentHighlightItemList = departmentHighlights.getHighlightItemList();
    }

    public Boolean hasCouponOffer() {
        return !this.couponOffer.isEmpty();
    }

    public Boolean hasSlicedOffers() {
        return !slicedOfferList.isEmpty();
    }

    /**
     * Call hasCouponOffer first: get(0) on an empty list throws IndexOutOfBoundsException, and
     * only the first coupon is ever returned.
     */
    public ExternalOffer getCouponOffer() {
        return this.couponOffer.get(0);
    }

    public List<SpaceyComponent> getHighLightGridComponents() {
        return this.highLightGridComponents;
    }

    public void setHighLightGridComponents(List<SpaceyComponent> highLightGridComponents) {
        this.highLightGridComponents = highLightGridComponents;
    }

}
