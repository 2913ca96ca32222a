/*
 * Converts a JSON array of installment options into an Installments that holds one
 * InstallmentOption per element, in array order. A missing stream, or a body that is not an array,
 * gives an Installments with no options rather than an error. Only the status-code overload
 * produces an error result.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.cart.installment.Installments;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

/**
 * Parser for the B2W API installment options.
 */
public class InstallmentOptionsParser extends BaseApiParser<Installments> {

    @Override
    public Installments parseInput(InputStream inputStream) throws Exception {
        Installments installments;

        if (inputStream == null) {
            installments = new Installments();
        } else {
            installments = new Installments();
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode node = objectMapper.readTree(inputStream);
            if (node.isArray()) {
                for (JsonNode jsonNode : node) {
                    // Quantity is read as an int and the other five fields as doubles. For
                    // example, quantity 3, total 300.0 and value 100.0 add a three-part option.
                    InstallmentOption option = new InstallmentOption(jsonNode.get("quantity").asInt(), jsonNode.get("total").asDouble(),
                            jsonNode.get("value").asDouble(), jsonNode.get("annualCET").asDouble(),
                            jsonNode.get("interestRate").asDouble(), jsonNode.get("interestAmount").asDouble());
                    installments.addOption(option);
                }
            }
        }

        return installments;
    }

    @Override
    public Installments parseInput(Integer statusCode) {
        return new Installments(createErrorResponse(statusCode));
    }
}
