/*
 * PDG response whose result node holds credit card payment info. The node is turned back into text
 * and parsed by CreditCardPaymentInfoParser into a CreditCardPaymentInfo, which pairs card
 * validation with installments. toString pretty-prints the response.
 */
package com.b2w.droidwork.model.b2wapi.pdg;

import com.b2w.droidwork.model.b2wapi.paymentinfo.CreditCardPaymentInfo;
import com.b2w.droidwork.parser.b2wapi.CreditCardPaymentInfoParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.IOUtils;

public class PDGCreditCardPaymentInfo extends PDGBaseResponse {

    public PDGCreditCardPaymentInfo() {
        super();
    }

    /**
     * Parse failures, including a null result, are caught and printed, and null is returned. This
     * means a null return can stand for either a parse failure or a missing node.
     */
    public CreditCardPaymentInfo getCreditCardPaymentInfo() {
        CreditCardPaymentInfo paymentInfo = null;

        try {
            paymentInfo = new CreditCardPaymentInfoParser()
                .parseInput(IOUtils.toInputStream(result.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paymentInfo;
    }

    /**
     * Serialization invokes getCreditCardPaymentInfo as a bean getter, which parses the result
     * again. Any JsonProcessingException is ignored and an empty string is returned.
     */
    @Override
    public String toString() {
        String json = "";
        try {
            json = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException ignored) {
        }
        return json;
    }
}
