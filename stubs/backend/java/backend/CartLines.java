// Stand-in for the app's backend services (not reachable here): the cart's lines and the services
// (warranty, insurance) added to a line, each service priced from the offer the product services
// make for the line's sku at the line's seller's price.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

class CartLines {

    private CartLines() {
    }

    /**
     * POST cart/{id}/line/{line}/service, DELETE cart/{id}/line/{line}/service/{service}.
     */
    static void handle(BackendServer server, HttpExchange exchange, ObjectNode cart, List<String> s) throws Exception {
        ObjectNode line = s.size() > 3 ? find(cart, s.get(3)) : null;
        if (line == null) {
            BackendHandler.error(exchange, 404, "LINE_NOT_FOUND", "Item não encontrado no carrinho");
        } else if (s.size() == 5 && "service".equals(s.get(4)) && BackendHandler.isMethod(exchange, "POST")) {
            addService(server, exchange, line, BackendHandler.body(exchange));
        } else if (s.size() == 6 && "service".equals(s.get(4)) && BackendHandler.isMethod(exchange, "DELETE")) {
            Iterator<JsonNode> services = line.withArray("services").elements();
            boolean removed = false;
            while (services.hasNext()) {
                if (services.next().get("id").asText().equals(s.get(5))) {
                    services.remove();
                    removed = true;
                }
            }
            if (removed) {
                BackendHandler.json(exchange, 200, BackendServer.MAPPER.createObjectNode().put("id", line.get("id").asText()));
            } else {
                BackendHandler.error(exchange, 404, "SERVICE_NOT_FOUND", "Serviço " + s.get(5) + " não está no item");
            }
        } else {
            BackendHandler.error(exchange, 404, "NOT_FOUND", "Item não tem " + exchange.getRequestMethod() + " " + String.join("/", s));
        }
    }

    private static ObjectNode find(ObjectNode cart, String lineId) {
        for (JsonNode line : cart.get("lines")) {
            if (line.get("id").asText().equals(lineId)) {
                return (ObjectNode) line;
            }
        }
        return null;
    }

    /**
     * The option must be one the product services offer for the line's sku; it replaces an
     * earlier option of the same service.
     */
    private static void addService(BackendServer server, HttpExchange exchange, ObjectNode line, JsonNode request) throws Exception {
        ProductServiceHandler offers = new ProductServiceHandler(server);
        String sku = line.get("productSku").asText();
        JsonNode product = offers.productOfSku(sku);
        for (JsonNode service : offers.services(sku, product, server.getCatalog().price(product, line.path("storeId").asText(""))).path(0).path("services")) {
            for (JsonNode option : service.get("options")) {
                if (service.get("id").asText().equals(request.path("id").asText()) && option.get("id").asText().equals(request.path("optionId").asText())) {
                    ArrayNode services = line.withArray("services");
                    for (int i = services.size() - 1; i >= 0; i--) {
                        if (services.get(i).get("id").asText().equals(service.get("id").asText())) {
                            services.remove(i);
                        }
                    }
                    services.addObject().put("id", service.get("id").asText()).put("optionId", option.get("id").asText())
                            .put("serviceSku", option.get("sku").asText()).put("productSku", sku)
                            .put("unitSalesPrice", option.get("price").decimalValue()).put("status", "ACTIVE");
                    BackendHandler.json(exchange, 200, BackendServer.MAPPER.createObjectNode().put("id", line.get("id").asText()));
                    return;
                }
            }
        }
        BackendHandler.error(exchange, 400, "SERVICE_NOT_OFFERED", "Serviço não oferecido para o sku " + sku);
    }

    /**
     * Writes the line's seller and services into the rendered line; returns the services' total.
     */
    static BigDecimal render(JsonNode stored, ObjectNode line, BackendServer server) {
        BigDecimal total = BigDecimal.ZERO;
        JsonNode seller = server.getCatalog().seller(stored.path("storeId").asText(""));
        // The store's own lines carry a blank seller id, as its products carry a blank partnerId.
        ((ObjectNode) line.get("product")).putObject("store").put("id", seller == null ? "" : seller.get("id").asText())
                .put("name", seller == null ? server.getCatalog().store() : seller.get("name").asText());
        ArrayNode services = line.putArray("services");
        for (JsonNode service : stored.path("services")) {
            BigDecimal sales = service.get("unitSalesPrice").decimalValue().multiply(new BigDecimal(stored.get("quantity").asInt()));
            services.add(((ObjectNode) service.deepCopy()).put("salesPrice", sales));
            total = total.add(sales);
        }
        return total;
    }
}
