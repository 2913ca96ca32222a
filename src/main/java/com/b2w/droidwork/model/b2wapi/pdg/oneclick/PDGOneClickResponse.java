/*
 * Parses a one-click purchase response and judges whether it can be used. Its checks match the
 * buy-now response, except that a customer object takes the place of checkout. The credit card,
 * address, freight and payment-info sections are each judged by their first list entry, and a null
 * or empty list counts as an error. Freight validity depends on the address, and payment validity
 * depends on the card. getErrorMessage reports the first failure in the order address, card,
 * freight, payment, customer, and falls back to pdg_generic_error when none of these checks fails.
 */
package com.b2w.droidwork.model.b2wapi.pdg.oneclick;

import com.b2w.droidwork.model.b2wapi.pdg.PDGAddress;
import com.b2w.droidwork.model.b2wapi.pdg.PDGCreditCard;
import com.b2w.droidwork.model.b2wapi.pdg.PDGCreditCardPaymentInfo;
import com.b2w.droidwork.model.b2wapi.pdg.PDGCustomer;
import com.b2w.droidwork.model.b2wapi.pdg.PDGFreight;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Extra JSON keys are ignored, and absent keys leave their field null, which the checks treat as
 * an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PDGOneClickResponse implements Serializable {

    @JsonProperty("credit-card")
    private List<PDGCreditCard> pdgCreditCardList;

    @JsonProperty("address")
    private List<PDGAddress> pdgAddressList;

    @JsonProperty("freight")
    private List<PDGFreight> pdgFreightList;

    @JsonProperty("credit-card-payment-info")
    private List<PDGCreditCardPaymentInfo> pdgCreditCardPaymentInfoList;

    @JsonProperty("customer")
    private PDGCustomer pdgCustomer;

    public List<PDGCreditCard> getPDGCreditCardList() {
        return pdgCreditCardList;
    }

    public List<PDGAddress> getPDGAddressList() {
        return pdgAddressList;
    }

    public List<PDGFreight> getPdgFreightList() {
        return pdgFreightList;
    }

    public List<PDGCreditCardPaymentInfo> getPdgCreditCardPaymentInfoList() {
        return pdgCreditCardPaymentInfoList;
    }

    public PDGCustomer getPdgCustomer() {
        return pdgCustomer;
    }

    public Boolean hasErrors() {
        // Short-circuits at the first failing check. The freight check already covers the address,
        // so the address and card calls after it matter only when the earlier calls return false.
        return hasFreightError() || hasAddressError() || hasCreditCardError() || hasPaymentInfoError() || hasCustomerError();
    }

    /**
     * The branch order sets the priority. Example: a good address and card, a good freight entry
     * and a bad payment-info entry give pdg_invalid_payment, even if the customer is also null.
     */
    public String getErrorMessage() {
        if (hasAddressError()) {
            return "pdg_invalid_address";
        } else if (hasCreditCardError()) {
            return "pdg_invalid_credit_card";
        } else if (hasFreightError()) {
            // Getting here means the address passed, so only the first freight entry can make this
            // true.
            return "pdg_invalid_freight";
        } else if (hasPaymentInfoError()) {
            return "pdg_invalid_payment";
        } else if (hasCustomerError()) {
            // This is checked last, so a customer problem is reported only when every list section
            // passed.
            return "pdg_invalid_customer";
        } else {
            return "pdg_generic_error";
        }
    }

    /**
     * Only the first card is inspected, and an empty list counts as an error. A null list also
     * counts as an error.
     */
    public Boolean hasCreditCardError() {
        List<PDGCreditCard> pdgCreditCards = getPDGCreditCardList();

        if (pdgCreditCards != null && !pdgCreditCards.isEmpty()) {
            PDGCreditCard pdgCreditCard = pdgCreditCards.get(0);
            return pdgCreditCard.hasError();
        } else {
            return true;
        }
    }

    public Boolean hasAddressError() {
        List<PDGAddress> pdgAddresses = getPDGAddressList();

        if (pdgAddresses != null && !pdgAddresses.isEmpty()) {
            PDGAddress pdgAddress = pdgAddresses.get(0);
            return pdgAddress.hasError();
        } else {
            return true;
        }
    }

    public Boolean hasPaymentInfoError() {
        // A failing card short-circuits to true without reading the payment-info list.
        if (hasCreditCardError()) {
            return true;
        } else {
            List<PDGCreditCardPaymentInfo> pdgPaymentInfoList = getPdgCreditCardPaymentInfoList();

            if (pdgPaymentInfoList != null && !pdgPaymentInfoList.isEmpty()) {
                PDGCreditCardPaymentInfo pdgCreditCardPaymentInfo = pdgPaymentInfoList.get(0);
                return pdgCreditCardPaymentInfo.hasError();
            } else {
                return true;
            }
        }
    }

    public Boolean hasFreightError() {
        // A failing address short-circuits to true, so freight never counts as valid when the
        // address is invalid.
        if (hasAddressError()) {
            return true;
        } else {
            List<PDGFreight> pdgFreightList = getPdgFreightList();

            if (pdgFreightList != null && !pdgFreightList.isEmpty()) {
                PDGFreight pdgFreight = pdgFreightList.get(0);
                return pdgFreight.hasError();
            } else {
                return true;
            }
        }
    }

    public Boolean hasCustomerError() {
        // A null customer means the key was missing from the JSON, and it counts as an error.
        if (getPdgCustomer() != null) {
            return getPdgCustomer().hasError();
        } else {
            return true;
        }
    }
}
