/*
 * Turns a credit card API response into a CreditCard. A missing body gives an empty card, and a
 * JSON object with an id gives a filled card. Any other body, or a bare status code, gives a card
 * that wraps an error built by the inherited createErrorResponse.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

/**
 * Parser for the B2W API getting the credit card.
 */
public class GetCreditCardParser extends BaseApiParser<CreditCard> {

    @Override
    public CreditCard parseInput(InputStream inputStream) throws Exception {
        CreditCard creditCard;

        //A response without body yields an empty credit card.
        if (inputStream == null) {
            creditCard = new CreditCard();
        } else {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode node = objectMapper.readTree(inputStream);
            // Having an id is what tells a card apart from an error body. The other six fields are
            // then read with get from the same object, and main is read as a boolean.
            if (node.has("id")) {
                creditCard = new CreditCard(node.get("id").asText(), node.get("number").asText(), node.get("criptoNumber").asText(),
                        node.get("holderName").asText(), node.get("expirationDate").asText(), node.get("bin").asText(), node.get("main").asBoolean());
            } else {
                creditCard = new CreditCard(createErrorResponse(node));
            }
        }
        return creditCard;
    }

    @Override
    public CreditCard parseInput(Integer statusCode) {
        return new CreditCard(createErrorResponse(statusCode));
    }

}
