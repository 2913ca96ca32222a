// Stand-in for the app's backend services (not reachable here): the query gateway (PDG). It reads the
// app's query (EDN maps and vectors, JSON objects inside), asks the customer service for the one-click
// card and address as any client would, quotes freight to that address (a freight asked for a zip
// is quoted per product asked, one entry each) and answers each part with {details: {success}, result}.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PdgHandler extends BackendHandler {

    private static final BigDecimal MIN_PARCEL = new BigDecimal(10);

    private final CartHandler mCarts;
    private final CheckoutHandler mCheckouts;
    private final FreightHandler mFreight;

    PdgHandler(BackendServer server, CartHandler carts, CheckoutHandler checkouts, FreightHandler freight) {
        super(server);
        mCarts = carts;
        mCheckouts = checkouts;
        mFreight = freight;
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "pdg_service")) {
            return;
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
        }
        JsonNode query;
        try {
            query = new Reader(text.toString("UTF-8")).value();
        } catch (RuntimeException e) {
            error(exchange, 400, "INVALID_QUERY", "Consulta inválida: " + e.getMessage());
            return;
        }
        ObjectNode answer = BackendServer.MAPPER.createObjectNode();
        for (Iterator<Map.Entry<String, JsonNode>> it = query.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> part = it.next();
            JsonNode args = part.getValue();
            ObjectNode result;
            if ("credit-card".equals(part.getKey()) || "address".equals(part.getKey())) {
                result = oneClickPart(args, "credit-card".equals(part.getKey()));
            } else if ("freight".equals(part.getKey()) && args.has("cep")) {
                // freight to a zip (the product page asks it per seller): one entry per product asked
                ArrayNode entries = answer.putArray(part.getKey());
                for (JsonNode product : args.path("products")) {
                    entries.add(element(mFreight.quote(args.get("cep").asText(), Collections.singletonList(product))));
                }
                continue;
            } else if ("freight".equals(part.getKey())) {
                List<JsonNode> products = new ArrayList<>();
                args.path("products").forEach(products::add);
                result = mFreight.quote(zipOf(args), products);
            } else if ("checkout".equals(part.getKey()) || "credit-card-payment-info".equals(part.getKey())) {
                ObjectNode checkout = mCheckouts.checkout(args.path("checkout-id").asText(null));
                result = checkout == null || mCarts.cart(checkout.get("cartId").asText()) == null ? null
                        : "checkout".equals(part.getKey()) ? mCheckouts.render(delivered(checkout, query)) : paymentInfo(checkout, query);
            } else if ("customer".equals(part.getKey())) {
                result = (ObjectNode) customerService("/customer/" + args.path("customer-id").asText(), args);
            } else {
                result = null;
            }
            ObjectNode element = element(result);
            if ("checkout".equals(part.getKey()) || "customer".equals(part.getKey())) {
                answer.set(part.getKey(), element);
            } else {
                answer.putArray(part.getKey()).add(element);
            }
        }
        json(exchange, 200, answer);
    }

    /**
     * A part's answer: {details: {success}, result}.
     */
    private static ObjectNode element(ObjectNode result) {
        ObjectNode element = BackendServer.MAPPER.createObjectNode();
        element.putObject("details").put("success", result != null && !result.has("errorCode"));
        element.set("result", result == null ? BackendServer.MAPPER.createObjectNode() : result);
        return element;
    }

    /**
     * The card or the delivery address of the customer's active one-click, as the customer service gives them.
     */
    private ObjectNode oneClickPart(JsonNode args, boolean card) throws Exception {
        JsonNode info = customerService("/customer/" + args.path("customer-id").asText() + "/one-click", args);
        if (info == null || !info.path(0).path("active").asBoolean()) {
            return null;
        }
        String link = info.get(0).at(card ? "/_links/creditCard/id" : "/_links/address/id").asText();
        JsonNode found = customerService("/customer/" + args.path("customer-id").asText() + (card ? "/credit-card/" : "/address/") + link, args);
        if (found == null) {
            return null;
        }
        ObjectNode result = BackendServer.MAPPER.createObjectNode();
        for (String field : card ? new String[]{"id", "number", "holderName", "bin", "expirationDate", "main"}
                : new String[]{"id", "number", "address", "neighborhood", "city", "state", "zipCode"}) {
            result.set(field, found.path(field).isMissingNode() ? JsonNodeFactory.instance.textNode("") : found.get(field));
        }
        return result;
    }

    private String zipOf(JsonNode args) throws Exception {
        ObjectNode address = oneClickPart(args, false);
        return address == null ? null : address.get("zipCode").asText();
    }

    /**
     * The checkout as it is once delivered to the one-click address the query names (the app moves it
     * there right after): the freight quoted to that address replaces the one it holds, none when that
     * address cannot be served.
     */
    private ObjectNode delivered(ObjectNode checkout, JsonNode query) throws Exception {
        String zip = query.has("freight") ? zipOf(query.get("freight")) : null;
        if (zip == null) {
            return checkout;
        }
        ObjectNode delivered = checkout.deepCopy();
        BigDecimal freight = cartFreight(checkout, zip);
        if (freight == null) {
            delivered.remove("freight");
        } else {
            delivered.putObject("freight").put("contract", "GERAL").put("price", freight);
        }
        return delivered;
    }

    /**
     * The freight of the checkout's cart to a zip code, null when it cannot be quoted.
     */
    BigDecimal cartFreight(ObjectNode checkout, String zip) {
        List<JsonNode> items = new ArrayList<>();
        for (JsonNode line : mCarts.render(checkout.get("cartId").asText()).get("lines")) {
            items.add(BackendServer.MAPPER.createObjectNode().put("sku", line.get("productSku").asText()).put("quantity", line.get("quantity").asInt()));
        }
        ObjectNode quote = mFreight.quote(zip, items);
        return quote.has("cep") ? quote.at("/freightOptions/0/totalFreightPrice").decimalValue() : null;
    }

    /**
     * The card brand (from the payment service's brand table) and interest-free installments of the
     * amount due once delivered to the one-click address: up to the smallest maximum among the cart's
     * products, none below R$ 10.
     */
    private ObjectNode paymentInfo(ObjectNode checkout, JsonNode query) throws Exception {
        ObjectNode card = oneClickPart(query.path("credit-card"), true);
        if (card == null) {
            return null;
        }
        BigDecimal due = new BigDecimal(mCheckouts.render(delivered(checkout, query)).get("amountDue").asText());
        int parcels = 12;
        for (JsonNode line : mCarts.render(checkout.get("cartId").asText()).get("lines")) {
            parcels = Math.min(parcels, mServer.getCatalog().product(line.get("productId").asText()).path("maxInstallments").asInt(1));
        }
        parcels = Math.max(1, Math.min(parcels, due.divide(MIN_PARCEL, 0, RoundingMode.DOWN).intValue()));
        ObjectNode info = BackendServer.MAPPER.createObjectNode();
        String[] brand = PaymentHandler.brand(card.get("bin").asText());
        ArrayNode lengths = info.putObject("card").put("id", brand[1].toUpperCase()).put("securityCodeLength", Integer.parseInt(brand[2]))
                .putArray("cardLengths");
        for (String length : brand[3].split(",")) {
            lengths.add(Integer.parseInt(length));
        }
        ArrayNode installments = info.putArray("installments");
        for (int n = 1; n <= parcels; n++) {
            // the full form (with annualCET): the app reads "total" as the amount to pay only in this form
            installments.addObject().put("quantity", n).put("value", due.divide(new BigDecimal(n), 2, RoundingMode.HALF_UP)).put("total", due)
                    .put("annualCET", 0).put("interestRate", 0).put("interestAmount", 0);
        }
        return info;
    }

    /**
     * A GET to the customer service with the customer's token, as its clients make it; null when it refuses.
     */
    private JsonNode customerService(String path, JsonNode args) throws Exception {
        return customerService(mServer, path, args.path("token").asText());
    }

    static JsonNode customerService(BackendServer server, String path, String token) throws Exception {
        JsonNode feature = BackendServer.MAPPER.readTree(server.readProjectFile(ConfigHandler.ASSET)).at("/configs/features/customer_service");
        String endpoint = feature.path("endpoint").asText().replace(BackendServer.ASSET_BASE, server.getBase());
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path + "?token="
                + URLEncoder.encode(token, "UTF-8")).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + feature.path("api_key").asText());
        connection.setRequestProperty("X-Action", "PDG");
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return BackendServer.MAPPER.readTree(in);
        }
    }

    /**
     * Reads the query: EDN maps {:key value ...} and vectors [...], strings, numbers, true/false/nil, and
     * JSON objects {"key": value, ...} (the app puts its products in that form into the buy-now query).
     */
    private static class Reader {
        private final String mText;
        private int mPos;

        Reader(String text) {
            mText = text;
        }

        JsonNode value() {
            skip();
            char c = mText.charAt(mPos);
            if (c == '{' || c == '[') {
                mPos++;
                boolean map = c == '{';
                ObjectNode object = BackendServer.MAPPER.createObjectNode();
                ArrayNode array = BackendServer.MAPPER.createArrayNode();
                for (skip(); mText.charAt(mPos) != (map ? '}' : ']'); skip()) {
                    if (map) {
                        String key = mText.charAt(mPos) == ':' ? token().substring(1) : value().asText();
                        skip();
                        if (mText.charAt(mPos) == ':') {
                            mPos++;
                        }
                        object.set(key, value());
                    } else {
                        array.add(value());
                    }
                }
                mPos++;
                return map ? object : array;
            }
            if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (mPos++; mText.charAt(mPos) != '"'; mPos++) {
                    s.append(mText.charAt(mPos) == '\\' ? mText.charAt(++mPos) : mText.charAt(mPos));
                }
                mPos++;
                return JsonNodeFactory.instance.textNode(s.toString());
            }
            String token = token();
            if ("nil".equals(token) || "null".equals(token)) {
                return JsonNodeFactory.instance.nullNode();
            }
            if ("true".equals(token) || "false".equals(token)) {
                return JsonNodeFactory.instance.booleanNode(Boolean.parseBoolean(token));
            }
            return JsonNodeFactory.instance.numberNode(new BigDecimal(token));
        }

        private String token() {
            int start = mPos;
            while (mPos < mText.length() && " \t\r\n,{}[]\"".indexOf(mText.charAt(mPos)) < 0
                    && !(mPos > start && mText.charAt(mPos) == ':' && mText.charAt(start) != ':')) {
                mPos++;
            }
            return mText.substring(start, mPos);
        }

        private void skip() {
            while (mPos < mText.length() && " \t\r\n,".indexOf(mText.charAt(mPos)) >= 0) {
                mPos++;
            }
        }
    }
}
