/*
 * Keeps a list of daily offers, the opn value taken from them, and the Product each offer is
 * matched to. getProductsIds yields the offer ids, and setProducts attaches the Products whose
 * prodId equals an offer id. getValidDailyOfferList, size, hasValidOffers and hasProducts look
 * only at offers that hold a product, so until products are attached they report none.
 */
package com.b2w.droidwork.model.dailyoffer;

import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DailyOfferList implements Serializable {

    private List<DailyOffer> dailyOffers = new ArrayList<>();
    private String opn;

    public DailyOfferList() {
        this.dailyOffers = new ArrayList<>();
    }

    public DailyOfferList(List<DailyOffer> dailyOffers) {
        setDailyOfferList(dailyOffers);
    }

    public List<DailyOffer> getValidDailyOfferList(){
        List<DailyOffer> dailyOfferList = new ArrayList<>();

        for (DailyOffer dailyOffer : dailyOffers){
            if(dailyOffer.getProductOffer() != null){
                dailyOfferList.add(dailyOffer);
            }
        }

        return dailyOfferList;
    }

    public List<DailyOffer> getDailyOfferList() {
        return this.dailyOffers;
    }

    /**
     * Stores the given list without copying it. opn becomes the last non-null opn among the offers
     * and stays unchanged if none has one. The list must be non-null, since the loop iterates it.
     */
    public void setDailyOfferList(List<DailyOffer> dailyOffers) {
        this.dailyOffers = dailyOffers;

        for (DailyOffer dailyOffer : this.dailyOffers) {
            if (dailyOffer.getOpn() != null) {
                setOpn(dailyOffer.getOpn());
            }
        }
    }

    /**
     * Counts only offers that hold a product: with three offers of which one was matched, size is
     * 1, not 3.
     */
    public int size() {
        return this.hasOffers() ? getValidDailyOfferList().size() : 0;
    }

    public Boolean hasOffers() {
        return dailyOffers != null && !dailyOffers.isEmpty();
    }

    public Boolean hasValidOffers(){
        return getValidDailyOfferList() != null && !getValidDailyOfferList().isEmpty();
    }

    /**
     * Also true when there are no offers at all. It counts every offer, matched or not.
     */
    public Boolean isSingleOffer() {
        return !this.hasOffers() || (dailyOffers.size() == 1);
    }

    /**
     * Returns the first offer's product even when it is null, as happens when no product was
     * matched to that offer.
     */
    public Product getSingleProduct() {
        return this.hasOffers() ? dailyOffers.get(0).getProductOffer() : null;
    }

    public String getOpn() {
        return opn;
    }

    public void setOpn(String opn) {
        this.opn = opn;
    }

    /**
     * Concatenates, in offer order, the values each offer reports for the type; duplicates across
     * offers are kept.
     */
    public List<String> getListByType(String type) {
        List<String> list = new ArrayList<>();

        for (DailyOffer dailyOffer : this.getDailyOfferList()) {
            if (!dailyOffer.getListingAttributesValuesForType(type).isEmpty()) {
                for (String listByType : dailyOffer.getListingAttributesValuesForType(type)) {
                    list.add(listByType);
                }
            }
        }

        return list;
    }

    /**
     * Returns null, not an empty list, when there are no offers; the ids keep offer order.
     */
    public List<String> getProductsIds() {
        if (!this.hasOffers()) {
            return null;
        }

        List<String> productsId = new ArrayList<>();

        for (DailyOffer dailyOffer : dailyOffers) {
            productsId.add(dailyOffer.getId());
        }
        return productsId;
    }

    /**
     * Each product goes to the first offer with an equal id, and the search for that product then
     * stops, so a later offer with the same id gets nothing. Offer ids must be non-null, since
     * equals is called on them.
     */
    public void setProducts(ProductList products) {
        if (products != null && products.hasProducts()) {
            for (Product product : products.getProductList()) {
                for (DailyOffer dailyOffer : dailyOffers) {
                    if (product != null && dailyOffer != null && dailyOffer.getId().equals(product.getProdId())) {
                        dailyOffer.setProductOffer(product);
                        break;
                    }
                }
            }
        }
    }

    public boolean hasProducts() {
        boolean hasProductOffer = false;

        for (DailyOffer dailyOffer : dailyOffers) {
            if (dailyOffer.getProductOffer() != null) {
                hasProductOffer = true;
                break;
            }
        }
        return hasProductOffer;
    }
}
