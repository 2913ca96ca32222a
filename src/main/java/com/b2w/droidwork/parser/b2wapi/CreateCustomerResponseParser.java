/*
 * Parses the create-customer reply: a "token" body gives the new customer's id and token, any
 * other body is read as an API error, and a null stream gives a response with two empty strings.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.response.CreateCustomerResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

public class CreateCustomerResponseParser extends BaseApiParser<CreateCustomerResponse> {

    @Override
    public CreateCustomerResponse parseInput(InputStream input) throws Exception {
        CreateCustomerResponse response;

        // A missing body is not treated as an error; it yields empty id and token values.
        if (input == null) {
            response = new CreateCustomerResponse("", "");
        } else {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(input);

            // "token" marks success, and "id" is then required.
            if (root.has("token")) {
                String token = root.get("token").asText();
                String id = root.get("id").asText();
                response = new CreateCustomerResponse(id, token);
            } else {
                response = new CreateCustomerResponse(createErrorResponse(root));
            }
        }

        return response;
    }

    @Override
    public CreateCustomerResponse parseInput(Integer httpErrorStatus) {
        return new CreateCustomerResponse(createErrorResponse(httpErrorStatus));
    }
}
