/*
 * Pairs the validation result for a credit card with the installment options offered for it. The
 * class extends BaseApiResponse so that an error can be returned in its place. Which fields are
 * filled depends on the constructor used: card info and installments, an error, or nothing at all.
 */
package com.b2w.droidwork.model.b2wapi.paymentinfo;

import com.b2w.droidwork.model.b2wapi.cart.installment.Installments;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.b2w.droidwork.model.b2wapi.response.ValidateCreditCardResponse;

public class CreditCardPaymentInfo extends BaseApiResponse {

    private Installments installments;
    private ValidateCreditCardResponse creditCardInfo;

    /**
     * Leaves both fields null.
     */
    public CreditCardPaymentInfo() {
    }

    /**
     * Error path: installments and creditCardInfo stay null.
     */
    public CreditCardPaymentInfo(ErrorResponse error) {
        super(error);
    }

    public CreditCardPaymentInfo(ValidateCreditCardResponse creditCardInfo, Installments installments) {
        this.creditCardInfo = creditCardInfo;
        this.installments = installments;
    }

    public Installments getInstallments() {
        return installments;
    }

    public ValidateCreditCardResponse getCreditCardInfo() {
        return creditCardInfo;
    }
}
