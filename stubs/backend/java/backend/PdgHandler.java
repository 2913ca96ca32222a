// Stand-in for the app's backend services (not reachable here): the PDG query service, here its
// product freight query: delivery time and price per sku and seller, computed for the zip code from
// the catalog's freight ranges and the product's weight.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PdgHandler extends BackendHandler {

    private static final Pattern ZIP = Pattern.compile(":zipCode \"([^\"]*)\"");
    private static final Pattern PRODUCT = Pattern.compile("\\{:quantity (\\d+) :sku \"([^\"]*)\" :storeId \"([^\"]*)\" :promotionedPrice ([\\d.]+)}");

    PdgHandler(BackendServer server) {
        super(server);
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "pdg_service")) {
            return;
        }
        String query = text(exchange);
        Matcher zip = ZIP.matcher(query);
        if (!"pdg".equals(path) || !query.contains(":freight") || !zip.find()) {
            error(exchange, 400, "INVALID_QUERY", "Consulta PDG não reconhecida");
            return;
        }
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        ArrayNode freight = body.putArray("freight");
        Matcher product = PRODUCT.matcher(query);
        while (product.find()) {
            freight.add(freight(zip.group(1), product.group(2), product.group(3), Integer.parseInt(product.group(1))));
        }
        json(exchange, 200, body);
    }

    private static String text(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * One answer of the query: the quote, or an error whose cause the app maps to its text
     * (CEP_INVALID for a malformed zip, CEP_OUT_OF_RANGE for one no range serves).
     */
    ObjectNode freight(String zip, String sku, String storeId, int quantity) {
        Catalog catalog = mServer.getCatalog();
        JsonNode product = catalog.product(sku.substring(0, Math.max(0, sku.length() - 1)));
        JsonNode range = null;
        for (JsonNode candidate : catalog.data("freight")) {
            if (zip.matches("\\d{8}") && zip.compareTo(candidate.get("from").asText()) >= 0 && zip.compareTo(candidate.get("to").asText()) <= 0) {
                range = candidate;
            }
        }
        ObjectNode answer = BackendServer.MAPPER.createObjectNode();
        ObjectNode result = answer.putObject("result");
        // CEPs run from 01000-000: eight digits below that are no CEP at all.
        String cause = !zip.matches("\\d{8}") || zip.compareTo("01000000") < 0 ? "CEP_INVALID" : range == null ? "CEP_OUT_OF_RANGE" : product == null ? "SKU_NOT_FOUND" : null;
        answer.putObject("details").put("success", cause == null);
        if (cause != null) {
            result.put("httpStatusCode", 400);
            result.put("errorCode", cause);
            result.put("message", "Frete não calculado: " + cause);
            result.putArray("additionalInfo").addObject().put("key", "cause").put("value", cause);
            return answer;
        }
        double weight = product.path("weight").asDouble(product.path("large").asBoolean() ? 30 : 1) * quantity;
        boolean free = product.path("badge").asText().startsWith("frete-gratis") && storeId.isEmpty();
        BigDecimal price = free ? BigDecimal.ZERO : range.get("base").decimalValue().add(range.get("perKg").decimalValue().multiply(BigDecimal.valueOf(weight))).setScale(2, RoundingMode.HALF_UP);
        int days = range.get("days").asInt() + (storeId.isEmpty() ? 0 : 2);
        result.put("cep", zip);
        result.put("deliveryAt", "home");
        ObjectNode option = result.putArray("freightOptions").addObject();
        option.put("contract", "GERAL");
        option.put("totalWeekdays", days);
        option.put("totalFreightPrice", price);
        ObjectNode item = option.putArray("products").addObject();
        item.put("sku", sku);
        item.put("storeId", storeId);
        item.put("repackaged", false);
        item.put("freightPrice", price);
        item.put("freightTime", days);
        return answer;
    }
}
