/*
 * Builds an AddressListResponse from a customer-address reply that comes in one of three forms: an
 * error body with "errorCode", a wrapper with an "addresses" array, or a single address object at
 * the root. Both success forms end up as a sorted list, so callers always get a list, even for one
 * address. A null stream is treated as an empty result, not as an error.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.address.Warning;
import com.b2w.droidwork.model.b2wapi.response.AddressListResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressListResponseParser extends BaseApiParser<AddressListResponse> {

    @Override
    public AddressListResponse parseInput(InputStream input) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        AddressListResponse response;
        List<Address> addressList = new ArrayList<>();

        // No body at all gives an empty list with no error attached.
        if (input == null) {
            response = new AddressListResponse(addressList);
        } else {
            JsonNode root = mapper.readTree(input);

            // An "errorCode" key alone selects the error path, even if address fields are also
            // present.
            if (root.has("errorCode")) {
                response = new AddressListResponse(createErrorResponse(root));
            } else {
                if (root.has("addresses")) {
                    // The array is serialized back to text and bound to Address objects by
                    // Jackson, so element fields must fit Address's data-binding setup.
                    addressList = mapper.readValue(root.get("addresses").toString(), new TypeReference<List<Address>>(){});
                } else {
                    // Single-address body: "warning", "additionalInfo", "zipCode", "main" and "id"
                    // are optional and default to an empty list, null, null, false and null.
                    // "number", "address", "neighborhood", "city", "state" and "blockDelivery" are
                    // read with get and throw NullPointerException when absent.
                    List<Warning> warningList = new ArrayList<>();

                    if (root.has("warning")) {
                        warningList = mapper.readValue(root.get("warning").toString(), new TypeReference<List<Warning>>() {});
                    }

                    String additionalInfo = null;
                    String zipCode = null;
                    Boolean isMain = false;
                    String addressId = null;

                    if (root.has("additionalInfo")) additionalInfo = root.get("additionalInfo").asText();
                    if (root.has("zipCode")) zipCode = root.get("zipCode").asText();
                    if (root.has("main")) isMain = root.get("main").asBoolean();
                    if (root.has("id")) addressId = root.get("id").asText();

                    Address address = new Address(
                        addressId,
                        root.get("number").asText(),
                        root.get("address").asText(),
                        additionalInfo,
                        root.get("neighborhood").asText(),
                        root.get("city").asText(),
                        root.get("state").asText(),
                        zipCode,
                        root.get("blockDelivery").asBoolean(),
                        isMain,
                        warningList
                    );

                    addressList.add(address);
                }
                // Runs for both success forms and uses Address's natural ordering, so Address must
                // stay Comparable.
                Collections.sort(addressList);
                response = new AddressListResponse(addressList);
            }
        }
        return response;
    }

    @Override
    public AddressListResponse parseInput(Integer httpErrorStatus) {
        return new AddressListResponse(createErrorResponse(httpErrorStatus));
    }
}
