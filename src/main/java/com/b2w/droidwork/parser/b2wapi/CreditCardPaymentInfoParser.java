/*
 * Parses a credit-card check reply into a CreditCardPaymentInfo that pairs card validation data
 * with installment options. The body must hold both "card" and "installments" to count as a
 * success; otherwise it is read as an API error body, and a null stream gives an empty info
 * object. Each installment is built in full form when it carries "annualCET" and in short form
 * when it does not.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.cart.installment.Installments;
import com.b2w.droidwork.model.b2wapi.paymentinfo.CreditCardPaymentInfo;
import com.b2w.droidwork.model.b2wapi.response.ValidateCreditCardResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.List;

public class CreditCardPaymentInfoParser extends BaseApiParser<CreditCardPaymentInfo> {

    @Override
    public CreditCardPaymentInfo parseInput(Integer httpErrorStatus) {
        return new CreditCardPaymentInfo(createErrorResponse(httpErrorStatus));
    }

    @Override
    public CreditCardPaymentInfo parseInput(InputStream input) throws Exception {
        CreditCardPaymentInfo info;

        // A missing body yields a no-argument info object, not an error.
        if (input == null) {
            info = new CreditCardPaymentInfo();
        } else {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(input);

            // Both keys are required together; a body with only one of them goes to the error
            // path.
            if (root.has("card") && root.has("installments")) {
                JsonNode cardNode = root.get("card");
                JsonNode installmentNode = root.get("installments");
                Installments installments = new Installments();

                // "cardLengths" is bound as a list of integers, for example [16] or [13, 16]; "id"
                // and "securityCodeLength" are read alongside it.
                List<Integer> cardLengthsList = mapper.readValue(cardNode.get("cardLengths").toString(), new TypeReference<List<Integer>>() {});
                ValidateCreditCardResponse creditCardResponse = new ValidateCreditCardResponse(cardNode.get("id").asText(), cardNode.get("securityCodeLength").asInt(), cardLengthsList);

                for (JsonNode option : installmentNode) {
                    InstallmentOption installmentOption;

                    // "annualCET" decides the form: when it is present, total, interestRate and
                    // interestAmount are also required.
                    if (option.has("annualCET")) {
                        installmentOption = new InstallmentOption(
                                option.get("quantity").asInt(),
                                option.get("total").asDouble(),
                                option.get("value").asDouble(),
                                option.get("annualCET").asDouble(),
                                option.get("interestRate").asDouble(),
                                option.get("interestAmount").asDouble()
                        );
                    } else {
                        // Short form keeps only quantity and value, for example quantity 3 and
                        // value 33.33.
                        installmentOption = new InstallmentOption(
                            option.get("quantity").asInt(),
                            option.get("value").asDouble()
                        );
                    }

                    // Options are added in array order.
                    installments.addOption(installmentOption);
                }

                info = new CreditCardPaymentInfo(creditCardResponse, installments);
            } else {
                info = new CreditCardPaymentInfo(createErrorResponse(root));
            }
        }

        return info;
    }
}
