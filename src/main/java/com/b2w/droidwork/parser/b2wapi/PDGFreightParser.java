/*
 * Parses a freight quote into a Freight. parseInput first tells a quote from an error by searching
 * the whole tree for a cep field. It then reads the cep and delivery date from wherever they first
 * appear and passes the /freight subtree to createFreightOptions. That method reads the contract,
 * total weekdays and total price from the first matching fields under /freight. It then calls
 * createFreightProductList, which walks each freight entry's /result/freightOptions and builds one
 * FreightProduct per option, with createWarning supplying each product's warning.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightOptions;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.freight.FreightWarning;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the B2W API PDG freight.
 */
public class PDGFreightParser extends BaseApiParser<Freight> {

    //JSON node
    private static final String CEP = "cep";
    private static final String DELIVERY_AT = "deliveryAt";
    private static final String CONTRACT = "contract";
    private static final String TOTAL_WEEKDAYS = "totalWeekdays";
    private static final String TOTAL_FREIGHT_PRICE = "totalFreightPrice";
    private static final String PRODUCTS = "products";
    private static final String SKU = "sku";
    private static final String STORE_ID = "storeId";
    private static final String REPACKAGED = "repackaged";
    private static final String WARNING = "warning";
    private static final String KEY = "key";
    private static final String QUANTITY = "quantity";
    private static final String FREIGHT_TIME = "freightTime";

    //JSON path
    private static final String  FREIGHT_OPTIONS_JSONPATH  = "/result/freightOptions";

    //Node pattern
    private static final String ROOT_NODE = "/freight";
    /**
     * PATH is put in front of field names to form JSON Pointer expressions such as /sku for at().
     */
    private static final String PATH = "/";

    @Override
    public Freight parseInput(InputStream inputStream) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(inputStream);
        // A query answered with an error body (no quote) gives a Freight holding that error.
        if (rootNode.findValue(CEP) == null) {
            // findParent returns the object that holds httpStatusCode, and that whole object is
            // used as the error body.
            return new Freight(createErrorResponse(rootNode.findParent("httpStatusCode")));
        }
        return new Freight(rootNode.findValue(CEP).asText(),
                rootNode.findValue(DELIVERY_AT).asText(),
                createFreightOptions(rootNode.at(ROOT_NODE)));
    }

    @Override
    public Freight parseInput(Integer statusCode) {
        return new Freight(createErrorResponse(statusCode));
    }

    private FreightOptions createFreightOptions(JsonNode freightRootNode) {
        // findValue returns the first field of that name found in a depth-first search. With
        // several freight entries, these totals come from the first one that has them.
        return new FreightOptions(freightRootNode.findValue(CONTRACT).asText(),
                freightRootNode.findValue(TOTAL_WEEKDAYS).asInt(),
                new Money(freightRootNode.findValue(TOTAL_FREIGHT_PRICE).asDouble()),
                createFreightProductList(freightRootNode));
    }

    private List<FreightProduct> createFreightProductList(JsonNode freightRootNode) {
        List<FreightProduct> freightProductList = new ArrayList<FreightProduct>();

        // Iterating a JsonNode visits array elements or object field values, so each child of
        // /freight is handled as one freight entry. Two entries with one option each give two
        // products.
        for (JsonNode freightNode : freightRootNode) {
            for (JsonNode freightOptionsNode : freightNode.at(FREIGHT_OPTIONS_JSONPATH)) {
                String storeId = "";
                // Only the first product of each option is read. at() returns a missing node for a
                // path that is not there.
                JsonNode productNode = freightOptionsNode.at(PATH + PRODUCTS).get(0);
                // storeId stays empty when the product has none.
                if(!productNode.at(PATH + STORE_ID).isMissingNode()){
                    storeId = productNode.at(PATH + STORE_ID).asText();
                }
                freightProductList.add(new FreightProduct(productNode.at(PATH + SKU).asText(),
                        storeId,
                        productNode.at(PATH + REPACKAGED).asBoolean(),
                        new Money(freightOptionsNode.at(PATH + TOTAL_FREIGHT_PRICE).asDouble()),
                        productNode.at(PATH + FREIGHT_TIME).asInt(),
                        createWarning(productNode.at(PATH + WARNING))));
            }
        }

        return freightProductList;
    }

    /**
     * A warning without key or quantity reads them as an empty string and zero, since at() returns
     * a missing node for absent paths.
     */
    private FreightWarning createWarning(JsonNode warningNode) {
        FreightWarning warning = null;

        if(warningNode != null) {
            warning = new FreightWarning(warningNode.at(PATH + KEY).asText(),
                    warningNode.at(PATH + QUANTITY).asInt());
        }

        return warning;
    }
}
