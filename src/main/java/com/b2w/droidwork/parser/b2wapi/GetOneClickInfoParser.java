/*
 * Reads a customer's one-click settings from a JSON array. An empty array means one-click is
 * inactive, and a non-empty array is read from its first element only. Any body that is not an
 * array is treated as an error and wrapped through createErrorResponse. The status-code overload
 * wraps an error without reading a body.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.customer.OneClickInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.List;

/**
 * Parser for the B2W API getting customer one click info.
 */
public class GetOneClickInfoParser extends BaseApiParser<OneClickInfo> {

    @Override
    public OneClickInfo parseInput(InputStream inputStream) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode node = objectMapper.readTree(inputStream);

        OneClickInfo oneClickInfo;

        if (node.isArray() && node.size() == 0) {
            oneClickInfo = new OneClickInfo();
            oneClickInfo.setActive(false);
        } else if (node.isArray()) {
            // The array is written out and read back as a List of JsonNode so the first element
            // can be taken by index. For example,
            // [{"id":"7","active":true,"_links":{"address":{"id":"a1"}}}] gives id 7, active true,
            // address a1 and a null credit card id.
            List<JsonNode> arrayNode = objectMapper.readValue(node.toString(), new TypeReference<List<JsonNode>>() {
            });
            JsonNode nodeLinks = arrayNode.get(0).get("_links");
            String addressId = null;
            String creditCardId = null;

            // Each link is optional, and a missing address or creditCard link leaves its id null.
            if (nodeLinks.has("address")) {
                addressId = nodeLinks.get("address").get("id").asText();
            }
            if (nodeLinks.has("creditCard")) {
                creditCardId = nodeLinks.get("creditCard").get("id").asText();
            }
            oneClickInfo = new OneClickInfo(addressId, creditCardId);
            oneClickInfo.setId(arrayNode.get(0).get("id").asText());
            oneClickInfo.setActive(arrayNode.get(0).get("active").asBoolean());

        } else {
            //This is error response.
            oneClickInfo = new OneClickInfo(createErrorResponse(node));
        }

        return oneClickInfo;
    }

    @Override
    public OneClickInfo parseInput(Integer statusCode) {
        return new OneClickInfo(createErrorResponse(statusCode));
    }

}
