/*
 * Turns a one-click response plus the current checkout into display decisions and the selected
 * customer, card, address, freight and payment info. The constructor caches the response's parts,
 * and most getters return the first list entry, or null when the response flags an error for that
 * part. The should methods rank outcomes: a card error for a customer without one-click, or a
 * payment-info error with nothing due, gets its own handling. Either case suppresses the general
 * error message.
 */
package com.b2w.droidwork.model.response.context.pdg;

import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.paymentinfo.CreditCardPaymentInfo;
import com.b2w.droidwork.model.b2wapi.pdg.PDGAddress;
import com.b2w.droidwork.model.b2wapi.pdg.PDGCreditCard;
import com.b2w.droidwork.model.b2wapi.pdg.PDGCreditCardPaymentInfo;
import com.b2w.droidwork.model.b2wapi.pdg.PDGCustomer;
import com.b2w.droidwork.model.b2wapi.pdg.PDGFreight;
import com.b2w.droidwork.model.b2wapi.pdg.oneclick.PDGOneClickResponse;
import com.b2w.droidwork.model.freight.Freight;

import java.util.List;

public class OneClickContext {

    private PDGCustomer pdgCustomer;
    private List<PDGCreditCard> pdgCreditCardList;
    private List<PDGAddress> pdgAddressList;
    private List<PDGFreight> pdgFreightList;
    private List<PDGCreditCardPaymentInfo> pdgCreditCardPaymentInfoList;
    /**
     * Passed in separately and read only to test whether an amount is still due.
     */
    private Checkout checkout;
    private PDGOneClickResponse pdgOneClickResponse;

    public OneClickContext(PDGOneClickResponse pdgOneClickResponse, Checkout checkout) {
        this.checkout = checkout;
        this.pdgOneClickResponse = pdgOneClickResponse;
        pdgCustomer = pdgOneClickResponse.getPdgCustomer();
        pdgCreditCardList = pdgOneClickResponse.getPDGCreditCardList();
        pdgAddressList = pdgOneClickResponse.getPDGAddressList();
        pdgFreightList = pdgOneClickResponse.getPdgFreightList();
        pdgCreditCardPaymentInfoList = pdgOneClickResponse.getPdgCreditCardPaymentInfoList();
    }

    public Boolean shouldShowAddOneClick() {
        // Example: a card error for a customer whose one-click is off returns true; a customer
        // error makes getCustomer null, so it returns false.
        return pdgOneClickResponse.hasCreditCardError() && getCustomer() != null && !getCustomer().hasOneClick();
    }

    public Boolean shouldHidePaymentInfo() {
        return pdgOneClickResponse.hasPaymentInfoError() && !checkout.hasAmountDue();
    }

    public Boolean shouldShowErrorMessage() {
        // A card error that leads to the add-one-click prompt therefore neither shows the error
        // message nor disables one-click.
        return pdgOneClickResponse.hasErrors() && !shouldShowAddOneClick() && !shouldHidePaymentInfo();
    }

    public Boolean shouldDisableOneClick() {
        return shouldShowErrorMessage();
    }

    public Boolean hasFreightError() {
        return pdgOneClickResponse.hasFreightError();
    }

    public String getFreightErrorCode() {
        return getFreight() != null &&
               getFreight().getErrorResponse() != null &&
               getFreight().getErrorResponse().getAdditionalInfo() != null ?
               getFreight().getErrorResponse().getAdditionalInfo().get("cause") : null;
    }

    public String getErrorMessage() {
        return pdgOneClickResponse.getErrorMessage();
    }


    public CreditCard getCreditCard() {
        return !pdgOneClickResponse.hasCreditCardError() ? pdgCreditCardList.get(0).getCreditCard() : null;
    }

    public Address getAddress() {
        return !pdgOneClickResponse.hasAddressError() ? pdgAddressList.get(0).getAddress() : null;
    }

    public Freight getFreight() {
        // Checks only that the list is non-empty, not an error flag, so a freight carrying an
        // error stays readable for getFreightErrorCode.
        return !pdgFreightList.isEmpty() ? pdgFreightList.get(0).getFreight() : null;
    }

    public CreditCardPaymentInfo getCreditCardPaymentInfo() {
        return !pdgOneClickResponse.hasPaymentInfoError() ? pdgCreditCardPaymentInfoList.get(0).getCreditCardPaymentInfo() : null;
    }

    public Customer getCustomer() {
        // Null when the response reports a customer error, which in turn makes
        // shouldShowAddOneClick false.
        return !pdgOneClickResponse.hasCustomerError() ? pdgCustomer.getCustomer() : null;
    }
}
