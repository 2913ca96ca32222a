/*
 * Builds a Customer from the customer API's JSON. A body with an id gives a person or corporate
 * customer with its account email, main phone and flags. A body without an id gives a Customer
 * that wraps the error createErrorResponse builds from that body. The status-code overload wraps
 * an error when there is no usable body. In the success branch the customer object is made from
 * the type block before the phone and flag setters run on it.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.customer.Account;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.customer.Phone;
import com.b2w.droidwork.model.b2wapi.customer.type.CorporateType;
import com.b2w.droidwork.model.b2wapi.customer.type.CustomerType;
import com.b2w.droidwork.model.b2wapi.customer.type.PersonType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

/**
 * Parser for the B2W API getting the customer.
 */
public class GetCustomerParser extends BaseApiParser<Customer> {

    @Override
    public Customer parseInput(InputStream inputStream) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode node = objectMapper.readTree(inputStream);

        Customer customer;

        if(node.has("id")) {
            Account account = new Account(node.get("email").asText(), null);
            JsonNode typeNode = node.get("type");
            customer = null;

            // The kind of customer comes from the key the type object holds: pf builds a
            // PersonType and pj builds a CorporateType. Since pj is checked second, a type holding
            // both keys ends up corporate.
            if (typeNode.has("pf")) {
                JsonNode pfNode = typeNode.get("pf");
                PersonType person = new PersonType(
                        pfNode.get("fullName").asText(),
                        pfNode.get("nickname").asText(),
                        pfNode.get("cpf").asText(),
                        pfNode.get("gender").asText(),
                        pfNode.get("birthday").asText()
                );
                customer = new Customer(false, account, new CustomerType(person));
            }

            if (typeNode.has("pj")) {
                JsonNode nodePj = typeNode.get("pj");
                String stateInscription;
                // The pj object may lack stateInscription. get then returns null, and an empty
                // string is used instead.
                if(nodePj.get("stateInscription") != null){
                    stateInscription = nodePj.get("stateInscription").asText();
                } else {
                    stateInscription = "";
                }
                CorporateType corporate = new CorporateType(
                        nodePj.get("corporateName").asText(),
                        nodePj.get("responsibleName").asText(),
                        nodePj.get("cnpj").asText(),
                        stateInscription,
                        nodePj.get("indicatorIERecipient").asText()
                );
                customer = new Customer(false, account, new CustomerType(corporate));
            }

            JsonNode telephonesNode = node.get("telephones");
            // Phones are optional. When they are present, only the main entry is read, as its ddd
            // and number, and it is tagged MAIN.
            if (telephonesNode != null) {
                JsonNode mainPhoneNode = telephonesNode.get("main");
                customer.addPhone(mainPhoneNode.get("ddd").asText(), mainPhoneNode.get("number").asText(), Phone.Type.MAIN);
            }

            // Id, one-click and opt-in are set after construction, because the Customer
            // constructors called above take only the flag, the account and the type.
            customer.setId(node.get("id").asText());
            customer.setOneClick(node.get("oneClick").asBoolean());
            customer.setOptIn(node.get("optIn").asBoolean());
        } else {
            customer = new Customer(createErrorResponse(node));
        }

        return customer;
    }

    @Override
    public Customer parseInput(Integer statusCode) {
        return new Customer(createErrorResponse(statusCode));
    }

}
