/*
 * Maps an order-creation response to an OrderResponse made of the order id, the cart identity id
 * and the checkout identity id. A bare status code maps to an error OrderResponse instead.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.order.OrderResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

public class OrderResponseParser extends BaseApiParser<OrderResponse> {

    private static final String CHECKOUT_IDENTITY_ID =  "checkoutIdentityId";
	private static final String ID = "id";
	private static final String CART_IDENTITY_ID = "cartIdentityId";

    @Override
    public OrderResponse parseInput(InputStream inputStream) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode node = objectMapper.readTree(inputStream);
        // path is used instead of get, so a missing field reads as an empty string instead of
        // failing on a null node.
        return new OrderResponse(node.path(ID).asText(), node.path(CART_IDENTITY_ID).asText(), node.path(CHECKOUT_IDENTITY_ID).asText());
    }

    @Override
    public OrderResponse parseInput(Integer statusCode) {
        return new OrderResponse(createErrorResponse(statusCode));
    }

}
