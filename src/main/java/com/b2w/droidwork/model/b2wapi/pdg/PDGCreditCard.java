/*
 * PDG response whose result node holds one credit card. getCreditCard copies six fields into a
 * CreditCard, reading "main" as a boolean. toString serializes the response to JSON.
 */
package com.b2w.droidwork.model.b2wapi.pdg;

import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PDGCreditCard extends PDGBaseResponse {

    public PDGCreditCard() {
        super();
    }

    // A missing key throws NullPointerException, because this method has no try block. asBoolean
    // gives false for "main" when the value is missing or cannot be read as true.
    public CreditCard getCreditCard() {
        return new CreditCard(
            result.get("id").asText(),
            result.get("number").asText(),
            result.get("holderName").asText(),
            result.get("bin").asText(),
            result.get("expirationDate").asText(),
            result.get("main").asBoolean());
    }

    // Jackson calls getCreditCard while serializing, so a malformed result makes this method print
    // the error and return an empty string.
    @Override
    public String toString() {
        ObjectMapper mapper = new ObjectMapper();
        String json;

        try {
            json = mapper.writeValueAsString(this);
        } catch (JsonProcessingException jpe) {
            jpe.printStackTrace();
            json = "";
        }

        return json;
    }
}
