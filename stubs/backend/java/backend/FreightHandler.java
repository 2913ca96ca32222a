// Stand-in for the app's backend services (not reachable here): the freight service. A quote is
// computed for a zip code from each product's catalog data (size, free-freight badge) and the region.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FreightHandler extends BackendHandler {

    private final CartHandler mCarts;

    FreightHandler(BackendServer server, CartHandler carts) {
        super(server);
        mCarts = carts;
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "freight_service")) {
            return;
        }
        Map<String, List<String>> query = query(exchange);
        List<JsonNode> products = new ArrayList<>();
        for (String product : query.getOrDefault("product", new ArrayList<>())) {
            products.add(BackendServer.MAPPER.readTree(product));
        }
        ObjectNode quote = quote(param(query, "cep"), products);
        json(exchange, quote.has("cep") ? 200 : 400, quote);
    }

    /**
     * The quote for items {sku, quantity, storeId?}: per unit R$ 9,90 (R$ 49,90 for a large product)
     * plus R$ 2,00 per region step (the zip's first digit), free for products with the free-freight
     * badge; 2 days plus one per region step, 3 more for large products. A malformed zip gives the
     * error CEP_INVALID, the far north region (69…) CEP_OUT_OF_RANGE.
     */
    ObjectNode quote(String cep, List<JsonNode> items) {
        String zip = cep == null ? "" : cep.replaceAll("\\D", "");
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        if (zip.length() != 8 || zip.matches("0+") || zip.startsWith("69")) {
            boolean invalid = zip.length() != 8 || zip.matches("0+");
            body.put("httpStatusCode", 400);
            body.put("errorCode", invalid ? "CEP_INVALID" : "CEP_OUT_OF_RANGE");
            body.put("message", invalid ? "CEP inválido" : "Não entregamos neste CEP");
            body.putArray("additionalInfo").addObject().put("key", "cause").put("value", body.get("errorCode").asText());
            return body;
        }
        int region = zip.charAt(0) - '0';
        BigDecimal total = BigDecimal.ZERO;
        int days = 0;
        ArrayNode products = BackendServer.MAPPER.createArrayNode();
        for (JsonNode item : items) {
            String sku = item.path("sku").asText();
            JsonNode product = mCarts.productOfSku(sku);
            boolean large = product != null && product.path("large").asBoolean();
            boolean free = product != null && "frete-gratis.png".equals(product.path("badge").asText());
            BigDecimal unit = free ? BigDecimal.ZERO : new BigDecimal(large ? "49.90" : "9.90").add(new BigDecimal(2 * region));
            BigDecimal price = unit.multiply(new BigDecimal(Math.max(1, item.path("quantity").asInt(1))));
            int time = 2 + region + (large ? 3 : 0);
            total = total.add(price);
            days = Math.max(days, time);
            ObjectNode line = products.addObject();
            line.put("sku", sku);
            if (item.hasNonNull("storeId")) {
                line.put("storeId", item.get("storeId").asText());
            }
            line.put("repackaged", item.path("repackaged").asBoolean());
            line.put("freightPrice", price);
            line.put("freightTime", time);
        }
        body.put("cep", zip);
        body.put("deliveryAt", LocalDate.now().plusDays(days).toString());
        ObjectNode option = body.putArray("freightOptions").addObject();
        option.put("contract", "GERAL");
        option.put("totalWeekdays", days);
        option.put("totalFreightPrice", total);
        option.set("products", products);
        return body;
    }
}
