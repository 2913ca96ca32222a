/*
 * Builds the body that links an address to a card. At construction it copies the card's holder
 * name, number and expiration date into a nested object.
 */
package com.b2w.droidwork.model.b2wapi.creditcard;

import java.io.Serializable;

public class AssociateAddressRequest implements Serializable {

    private String addressId;
    private CreditCardAssociateRequest creditCardAssociateRequest;

    public AssociateAddressRequest(String addressId, CreditCard creditCard) {
        this.addressId = addressId;
        creditCardAssociateRequest = new CreditCardAssociateRequest(creditCard);
    }

    public String getAddressId() {
        return addressId;
    }

    /**
     * Returns the nested copy, not the original CreditCard, so only the three copied fields are
     * exposed.
     */
    public CreditCardAssociateRequest getCreditCard() {
        return creditCardAssociateRequest;
    }

    /**
     * Inner non-static class, so each instance keeps a reference to its enclosing request. The
     * card passed in must be non-null.
     */
    class CreditCardAssociateRequest {
        private String holderName;
        private String number;

        private String expirationDate;

        public CreditCardAssociateRequest(CreditCard creditCard) {
            this.holderName = creditCard.getHolderName();
            this.number = creditCard.getNumber();
            this.expirationDate = creditCard.getExpirationDate();
        }

        public String getHolderName() {
            return holderName;
        }

        public String getNumber() {
            return number;
        }

        public String getExpirationDate() {
            return expirationDate;
        }
    }
}
