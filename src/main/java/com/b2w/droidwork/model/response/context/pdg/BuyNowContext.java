/*
 * Wraps a buy-now response and exposes the parts a checkout screen needs. The constructor caches
 * the checkout and the credit card, address, freight and payment-info lists from the response. The
 * credit card, address, payment-info and checkout getters return the first list entry, or the
 * checkout, unless the response reports an error for that part, in which case they return null.
 * Error checks are delegated to the response.
 */
package com.b2w.droidwork.model.response.context.pdg;

import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.paymentinfo.CreditCardPaymentInfo;
import com.b2w.droidwork.model.b2wapi.pdg.PDGAddress;
import com.b2w.droidwork.model.b2wapi.pdg.PDGCheckout;
import com.b2w.droidwork.model.b2wapi.pdg.PDGCreditCard;
import com.b2w.droidwork.model.b2wapi.pdg.PDGCreditCardPaymentInfo;
import com.b2w.droidwork.model.b2wapi.pdg.PDGFreight;
import com.b2w.droidwork.model.b2wapi.pdg.buynow.PDGBuyNowResponse;
import com.b2w.droidwork.model.freight.Freight;

import java.util.List;

public class BuyNowContext {

    private PDGCheckout pdgCheckout;
    private List<PDGCreditCard> pdgCreditCardList;
    private List<PDGAddress> pdgAddressList;
    private List<PDGFreight> pdgFreightList;
    private List<PDGCreditCardPaymentInfo> pdgCreditCardPaymentInfoList;
    private PDGBuyNowResponse pdgBuyNowResponse;

    public BuyNowContext(PDGBuyNowResponse pdgBuyNowResponse) {
        this.pdgBuyNowResponse = pdgBuyNowResponse;
        pdgCheckout = pdgBuyNowResponse.getPdgCheckout();
        pdgCreditCardList = pdgBuyNowResponse.getPDGCreditCardList();
        pdgAddressList = pdgBuyNowResponse.getPDGAddressList();
        pdgFreightList = pdgBuyNowResponse.getPdgFreightList();
        pdgCreditCardPaymentInfoList = pdgBuyNowResponse.getPdgCreditCardPaymentInfoList();
        pdgCheckout = pdgBuyNowResponse.getPdgCheckout();
    }

    public Boolean shouldShowErrorMessage() {
        return pdgBuyNowResponse.hasErrors();
    }

    public Boolean shouldShowFreightErrorMessage() {
        // A freight error only counts when the response also reports errors overall.
        return shouldShowErrorMessage() && pdgBuyNowResponse.hasFreightError();
    }

    public String getFreightErrorCode() {
        // Returns the "cause" entry of the freight error's additional info, or null if the
        // freight, its error or that info is missing.
        return getFreight() != null &&
               getFreight().getErrorResponse() != null &&
               getFreight().getErrorResponse().getAdditionalInfo() != null ?
               getFreight().getErrorResponse().getAdditionalInfo().get("cause") : null;
    }

    public String getErrorMessage() {
        return pdgBuyNowResponse.getErrorMessage();
    }

    public CreditCard getCreditCard() {
        // Assumes the list has an entry whenever no credit card error is reported, since an empty
        // list would throw here. getAddress and getCreditCardPaymentInfo make the same assumption.
        return !pdgBuyNowResponse.hasCreditCardError() ? pdgCreditCardList.get(0).getCreditCard() : null;
    }

    public Address getAddress() {
        return !pdgBuyNowResponse.hasAddressError() ? pdgAddressList.get(0).getAddress() : null;
    }

    public Freight getFreight() {
        // Unlike the other getters this checks the list and its first entry, not an error flag, so
        // a freight carrying an error is still returned for getFreightErrorCode.
        return !pdgFreightList.isEmpty() && pdgFreightList.get(0) != null ? pdgFreightList.get(0).getFreight() : null;
    }

    public CreditCardPaymentInfo getCreditCardPaymentInfo() {
        return !pdgBuyNowResponse.hasPaymentInfoError() ? pdgCreditCardPaymentInfoList.get(0).getCreditCardPaymentInfo() : null;
    }

    public Checkout getCheckout() {
        return !pdgBuyNowResponse.hasCheckoutError() ? pdgCheckout.getCheckout() : null;
    }
}
