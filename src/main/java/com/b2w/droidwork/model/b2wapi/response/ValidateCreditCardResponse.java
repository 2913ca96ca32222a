/*
 * Carries the card rules returned by a credit card validation (brand, security code length and
 * accepted card number lengths) or an error.
 */
package com.b2w.droidwork.model.b2wapi.response;

import java.util.List;

public class ValidateCreditCardResponse extends BaseApiResponse {

    /**
     * Holds the card brand; it shadows the parent's id, so getId() from BaseApiResponse does not
     * return the brand.
     */
    private String id;
    private Integer securityCodeLength;
    private List<Integer> cardLengthsList;

    public ValidateCreditCardResponse(String cardBrand, Integer securityCodeLength, List<Integer> cardLengths) {
        super("");
        this.id = cardBrand;
        this.securityCodeLength = securityCodeLength;
        this.cardLengthsList = cardLengths;
    }

    public ValidateCreditCardResponse(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    public String getCardBrand() {
        return id;
    }

    public Integer getSecurityCodeLength() {
        return securityCodeLength;
    }

    public List<Integer> getCardLengthsList() {
        return cardLengthsList;
    }

}
