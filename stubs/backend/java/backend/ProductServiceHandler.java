// Stand-in for the app's backend services (not reachable here): the product services (extended
// warranty, theft insurance) offered for a sku and seller, priced from the seller's offer or the sales price.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

class ProductServiceHandler extends BackendHandler {

    ProductServiceHandler(BackendServer server) {
        super(server);
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "product_service")) {
            return;
        }
        Map<String, List<String>> params = query(exchange);
        String sku = param(params, "productSku");
        JsonNode product = sku == null ? null : productOfSku(sku);
        if (!"product-service".equals(path) || product == null || param(params, "salesPrice") == null) {
            error(exchange, 404, "PRODUCT_NOT_FOUND", "Nenhum produto com o sku " + sku);
            return;
        }
        // priced, as the cart prices the line, at the offer of the seller asked for where it has one
        BigDecimal offer = mServer.getCatalog().offerPrice(product, param(params, "storeId"));
        json(exchange, 200, services(sku, product, offer != null ? offer : new BigDecimal(param(params, "salesPrice"))));
    }

    JsonNode productOfSku(String sku) {
        Catalog catalog = mServer.getCatalog();
        JsonNode product = catalog.product(sku.substring(0, Math.max(0, sku.length() - 1)));
        if (product != null) {
            for (String[] known : catalog.skus(product)) {
                if (known[1].equals(sku)) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * The services whose minimum price and lines the product meets, each option priced as a
     * percentage of the sales price; none at all gives an empty list.
     */
    ArrayNode services(String sku, JsonNode product, BigDecimal salesPrice) {
        ArrayNode body = BackendServer.MAPPER.createArrayNode();
        ObjectNode entry = BackendServer.MAPPER.createObjectNode();
        entry.put("productSku", sku);
        ArrayNode services = entry.putArray("services");
        for (JsonNode service : mServer.getCatalog().data("services")) {
            boolean inLine = !service.has("line") || service.get("line").toString().contains("\"" + product.path("line").asText() + "\"");
            if (!inLine || salesPrice.compareTo(service.get("minPrice").decimalValue()) < 0) {
                continue;
            }
            ObjectNode offered = services.addObject();
            offered.put("id", service.get("id").asText());
            offered.put("name", service.get("name").asText());
            ArrayNode options = offered.putArray("options");
            for (JsonNode option : service.get("options")) {
                String id = service.get("id").asText() + "-" + option.get("months").asInt();
                options.addObject()
                        .put("id", id)
                        .put("sku", id + "-" + sku)
                        .put("name", String.format(service.get("optionName").asText(), option.get("months").asInt()))
                        .put("price", price(salesPrice, option));
            }
        }
        if (services.size() > 0) {
            body.add(entry);
        }
        return body;
    }

    static BigDecimal price(BigDecimal salesPrice, JsonNode option) {
        return salesPrice.multiply(option.get("percent").decimalValue()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }
}
