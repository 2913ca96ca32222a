/*
 * PDG response whose result node holds an address. getAddress copies seven named fields out of
 * that node into an Address, in the order the Address constructor expects them. toString
 * serializes the whole response back to JSON, which includes the details and the raw result.
 */
package com.b2w.droidwork.model.b2wapi.pdg;

import com.b2w.droidwork.model.b2wapi.address.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PDGAddress extends PDGBaseResponse {

    // JsonNode.get returns null for a missing key, so calling asText on it throws
    // NullPointerException. A JSON null value becomes the text "null".
    public Address getAddress() {

        return new Address(
                result.get("id").asText(),
                result.get("number").asText(),
                result.get("address").asText(),
                result.get("neighborhood").asText(),
                result.get("city").asText(),
                result.get("state").asText(),
                result.get("zipCode").asText());
    }

    // Because getAddress is a bean getter, Jackson calls it during serialization. A result that
    // lacks any of the fields makes serialization fail, and this method then returns an empty
    // string.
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
