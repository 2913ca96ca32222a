// Stand-in for the app's backend services (not reachable here): the cart service. Carts live in
// memory; each answer is computed from the cart's lines and the catalog (prices, totals).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class CartHandler extends BackendHandler {

    /**
     * Stored carts: id, opn, epar, affiliatedId, customer and lines {id, productId, productSku, quantity}.
     */
    private final Map<String, ObjectNode> mCarts = new ConcurrentHashMap<>();

    CartHandler(BackendServer server) {
        super(server);
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "cart_service")) {
            return;
        }
        List<String> s = segments(path);
        if (s.size() == 1 && "cart".equals(s.get(0)) && isMethod(exchange, "POST")) {
            create(exchange, body(exchange));
        } else if (s.size() >= 2 && "cart".equals(s.get(0)) && !mCarts.containsKey(s.get(1))) {
            error(exchange, 404, "CART_NOT_FOUND", "Carrinho " + s.get(1) + " não encontrado");
        } else if (s.size() >= 3 && "line".equals(s.get(2))) {
            CartLines.handle(mServer, exchange, mCarts.get(s.get(1)), s);
        } else if (s.size() == 2 && isMethod(exchange, "GET")) {
            json(exchange, 200, render(s.get(1)));
        } else if (s.size() == 2 && isMethod(exchange, "POST")) {
            update(exchange, mCarts.get(s.get(1)), body(exchange));
        } else {
            error(exchange, 404, "NOT_FOUND", "Carrinho não tem " + exchange.getRequestMethod() + " " + path);
        }
    }

    /**
     * 201 with the new cart's id as the Location header, which the app keeps as the cart id.
     */
    private void create(HttpExchange exchange, JsonNode request) throws Exception {
        ObjectNode cart = BackendServer.MAPPER.createObjectNode();
        String id = UUID.randomUUID().toString().replace("-", "");
        cart.put("id", id);
        cart.putArray("lines");
        mCarts.put(id, cart);
        merge(cart, request);
        exchange.getResponseHeaders().set("Location", id);
        json(exchange, 201, render(id));
    }

    private void update(HttpExchange exchange, ObjectNode cart, JsonNode request) throws Exception {
        JsonNode customer = request.path("customer");
        if (!customer.isMissingNode() && (!customer.hasNonNull("id") || !customer.hasNonNull("token"))) {
            error(exchange, 400, "INVALID_CUSTOMER", "Cliente sem id ou token");
            return;
        }
        merge(cart, request);
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", cart.get("id").asText());
        json(exchange, 200, body);
    }

    private static void merge(ObjectNode cart, JsonNode request) {
        for (String field : new String[]{"opn", "epar", "affiliatedId", "customer"}) {
            if (request.hasNonNull(field)) {
                cart.set(field, request.get(field));
            }
        }
    }

    ObjectNode cart(String id) {
        return id == null ? null : mCarts.get(id);
    }

    /**
     * The cart as the app's CartParser reads it, lines priced from the catalog.
     */
    ObjectNode render(String id) {
        Catalog catalog = mServer.getCatalog();
        ObjectNode cart = mCarts.get(id);
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", id);
        BigDecimal total = BigDecimal.ZERO;
        ArrayNode lines = body.putArray("lines");
        for (JsonNode stored : cart.get("lines")) {
            JsonNode product = catalog.product(stored.get("productId").asText());
            BigDecimal unit = catalog.price(product);
            BigDecimal sales = unit.multiply(new BigDecimal(stored.get("quantity").asInt()));
            total = total.add(sales);
            List<String> menus = catalog.menuPath(product);
            ObjectNode line = lines.addObject();
            line.put("id", stored.get("id").asText());
            line.put("productId", stored.get("productId").asText());
            line.put("productSku", stored.get("productSku").asText());
            line.put("unitSalesPrice", unit);
            line.put("salesPrice", sales);
            line.put("quantity", stored.get("quantity").asInt());
            line.put("type", "PRODUCT");
            ObjectNode item = line.putObject("product");
            item.put("id", product.get("id").asText());
            item.put("sku", stored.get("productSku").asText());
            item.put("image", catalog.imageUrl(product, 0));
            item.put("name", product.get("name").asText());
            item.put("isKit", false);
            item.put("price", unit);
            item.put("originalPrice", catalog.priceFrom(product) == null ? unit : catalog.priceFrom(product));
            item.put("isLarge", product.path("large").asBoolean());
            String department = menus.size() > 1 ? menus.get(1) : "";
            item.put("department", department);
            item.put("line", product.path("line").asText());
            item.put("subClass", product.path("line").asText());
            item.put("weight", product.path("weight").asDouble(1.0));
            item.put("class", department);
            total = total.add(CartLines.render(stored, line, mServer));
        }
        body.put("total", total);
        if (cart.has("customer")) {
            ObjectNode customer = body.putObject("customer");
            customer.put("id", cart.at("/customer/id").asText());
            customer.put("token", cart.at("/customer/token").asText());
            customer.put("guest", cart.at("/customer/guest").asBoolean());
        }
        return body;
    }
}
