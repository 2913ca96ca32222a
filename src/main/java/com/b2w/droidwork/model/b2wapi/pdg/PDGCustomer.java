/*
 * PDG response whose result node holds a customer. getCustomer turns the node back into text and
 * runs it through GetCustomerParser. toString pretty-prints the response.
 */
package com.b2w.droidwork.model.b2wapi.pdg;

import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.parser.b2wapi.GetCustomerParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.IOUtils;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PDGCustomer extends PDGBaseResponse {

    public PDGCustomer() {
        super();
    }

    // Any exception from the conversion or the parser is caught and printed. The method then
    // returns null, which callers must handle.
    public Customer getCustomer() {
        Customer customer = null;

        try {
            customer = new GetCustomerParser().parseInput(IOUtils.toInputStream(result.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return customer;
    }

    // getCustomer is a bean getter, so the customer is parsed again while serializing. If writing
    // fails, the error is dropped without output and an empty string is returned.
    @Override
    public String toString() {
        String json = "";

        try {
            json = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException ignored) {
        }

        return json;
    }
}
