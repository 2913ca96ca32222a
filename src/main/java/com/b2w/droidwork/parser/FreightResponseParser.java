/*
 * Reads a freight quote JSON response into a Freight, or builds an error Freight from an HTTP
 * status or from a body without cep. Jackson's at() returns a missing node instead of null for
 * absent paths, so absent fields read as empty text, 0, 0.0 or false rather than failing.
 */
package com.b2w.droidwork.parser;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightOptions;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.freight.FreightWarning;
import com.b2w.droidwork.parser.b2wapi.BaseApiParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FreightResponseParser extends BaseApiParser<Freight> {
    /**
     * Warning key that createWarning treats as carrying no quantity.
     */
    public final String MKT_WARNING = "MARKETPLACE";

    @Override
    public Freight parseInput(Integer httpErrorStatus) {
        return new Freight(createErrorResponse(httpErrorStatus));
    }

    @Override
    public Freight parseInput(InputStream responseStream) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(responseStream);

        // The presence of cep alone decides success; a body without it is handed to
        // createErrorResponse.
        return root.has("cep")
               ? new Freight(root.at("/cep").asText(),
                             root.at("/deliveryAt").asText(),
                             createFreightOptions(root.at("/freightOptions")))
               : new Freight(createErrorResponse(root));
    }

    /**
     * Only the first freightOptions entry is read; an empty or missing array makes next() throw
     * NoSuchElementException.
     */
    private FreightOptions createFreightOptions(JsonNode freightOptionsNode) {
        Iterator<JsonNode> freightOptions = freightOptionsNode.elements();
        JsonNode options = freightOptions.next();

        return new FreightOptions(options.at("/contract").asText(),
                                  options.at("/totalWeekdays").asInt(),
                                  new Money(options.at("/totalFreightPrice").asDouble()),
                                  createProducts(options.at("/products")));
    }

    /**
     * One FreightProduct per products element, in order; a missing products node yields an empty
     * list.
     */
    private List<FreightProduct> createProducts(JsonNode productsNode) {
        List<FreightProduct> freightProducts = new ArrayList<>();

        for (JsonNode productNode : productsNode) {
            // storeId defaults to empty text and the warning to an empty FreightWarning when the
            // product lacks them.
            String storeId = "";
            if (productNode.has("storeId")) {
                storeId = productNode.at("/storeId").asText();
            }

            FreightWarning warning = new FreightWarning();
            if (productNode.has("warning")) {
                warning = createWarning(productNode.at("/warning"));
            }

            freightProducts.add(new FreightProduct(productNode.at("/sku").asText(),
                                                   storeId,
                                                   productNode.at("/repackaged").asBoolean(),
                                                   new Money(productNode.at("/freightPrice").asDouble()),
                                                   productNode.at("/freightTime").asInt(),
                                                   warning));
        }

        return freightProducts;
    }

    private FreightWarning createWarning(JsonNode warning) {
        // A MARKETPLACE key gives a key-only warning; any other key also reads quantity, which is
        // 0 when absent.
        return MKT_WARNING.equals(warning.at("/key").asText())
               ? new FreightWarning(warning.at("/key").asText())
               : new FreightWarning(warning.at("/key").asText(),
                                    warning.at("/quantity").asInt());
    }
}
