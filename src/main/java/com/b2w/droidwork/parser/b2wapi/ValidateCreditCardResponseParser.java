/*
 * Turns a credit card validation response into a ValidateCreditCardResponse. A body with an id
 * gives the id, the security code length and the accepted card lengths. Any other body becomes an
 * error from createErrorResponse, and the status-code overload builds an error from the code
 * alone.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.response.ValidateCreditCardResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.List;

/**
 * Parser for the B2W API validating a credit card.
 */
public class ValidateCreditCardResponseParser extends BaseApiParser<ValidateCreditCardResponse> {

    @Override
    public ValidateCreditCardResponse parseInput(InputStream inputStream) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode node = objectMapper.readTree(inputStream);

        ValidateCreditCardResponse creditCardResponse;

        if (node.has("id")) {
            // cardLengths is a JSON array of integers, for example [13, 16], read into a List of
            // Integer. The TypeReference keeps the element type.
            List<Integer> cardLengths = objectMapper.readValue(node.get("cardLengths").toString(), new TypeReference<List<Integer>>() {
            });
            creditCardResponse = new ValidateCreditCardResponse(node.get("id").asText(), node.get("securityCodeLength").asInt(), cardLengths);
        } else {
            //This is error response.
            creditCardResponse = new ValidateCreditCardResponse(createErrorResponse(node));
        }

        return creditCardResponse;
    }

    @Override
    public ValidateCreditCardResponse parseInput(Integer statusCode) {
        return new ValidateCreditCardResponse(createErrorResponse(statusCode));
    }

}
