// Stand-in for the app's backend services (not reachable here): the cart service. Carts live in
// memory; each answer is computed from the cart's lines and the catalog (prices, totals).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
        } else if (s.size() >= 5 && "line".equals(s.get(2)) && "service".equals(s.get(4))) {
            CartLines.handle(mServer, exchange, mCarts.get(s.get(1)), s);
        } else if (s.size() == 2 && isMethod(exchange, "GET")) {
            json(exchange, 200, render(s.get(1)));
        } else if (s.size() == 2 && isMethod(exchange, "POST")) {
            update(exchange, mCarts.get(s.get(1)), body(exchange));
        } else if (s.size() >= 3 && "line".equals(s.get(2)) && s.size() <= 4 && !isMethod(exchange, "GET")) {
            line(exchange, mCarts.get(s.get(1)), s.size() == 4 ? s.get(3) : null);
        } else if (s.size() >= 3 && "coupon".equals(s.get(2))) {
            coupon(exchange, mCarts.get(s.get(1)), s.size() == 4 ? s.get(3) : null);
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

    /**
     * Adds (no line id), updates (POST) or removes (DELETE) a line. A quantity past the sku's stock
     * is refused with maxAllowedQuantity in additionalInfo; a sku already in the cart is not added twice.
     */
    private void line(HttpExchange exchange, ObjectNode cart, String lineId) throws Exception {
        ArrayNode lines = (ArrayNode) cart.get("lines");
        int index = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).get("id").asText().equals(lineId)) {
                index = i;
            }
        }
        if (lineId != null && index < 0) {
            error(exchange, 404, "LINE_NOT_FOUND", "Item " + lineId + " não encontrado");
            return;
        }
        if (isMethod(exchange, "DELETE")) {
            lines.remove(index);
            json(exchange, 200, idBody(lineId));
            return;
        }
        JsonNode request = body(exchange);
        String sku = lineId == null ? request.path("sku").asText() : lines.get(index).get("productSku").asText();
        JsonNode product = productOfSku(sku);
        if (product == null) {
            error(exchange, 404, "SKU_NOT_FOUND", "Produto " + sku + " não encontrado");
            return;
        }
        int quantity = request.path("quantity").asInt(1);
        int stock = skuStock(product, sku);
        if (quantity > stock) {
            ObjectNode body = BackendServer.MAPPER.createObjectNode();
            body.put("httpStatusCode", 422);
            body.put("errorCode", "QUANTITY_NOT_AVAILABLE");
            body.put("message", "Quantidade indisponível: restam " + stock);
            ObjectNode info = body.putArray("additionalInfo").addObject();
            info.put("key", "maxAllowedQuantity");
            info.put("value", String.valueOf(stock));
            json(exchange, 422, body);
            return;
        }
        ObjectNode stored = index < 0 ? lineOfSku(lines, sku, request.path("storeId").asText("")) : (ObjectNode) lines.get(index);
        if (stored == null) {
            stored = lines.addObject();
            stored.put("id", UUID.randomUUID().toString().replace("-", ""));
            stored.put("productId", product.get("id").asText());
            stored.put("productSku", sku);
            stored.put("storeId", request.path("storeId").asText(""));
        }
        stored.put("quantity", quantity);
        json(exchange, 200, idBody(stored.get("id").asText()));
    }

    private static ObjectNode lineOfSku(ArrayNode lines, String sku, String storeId) {
        for (JsonNode line : lines) {
            if (line.get("productSku").asText().equals(sku) && line.get("storeId").asText().equals(storeId)) {
                return (ObjectNode) line;
            }
        }
        return null;
    }

    /**
     * PUT sets the coupon (one a cart) when the data knows it; DELETE removes it.
     */
    private void coupon(HttpExchange exchange, ObjectNode cart, String couponId) throws Exception {
        if (isMethod(exchange, "DELETE")) {
            cart.remove("coupon");
        } else if (couponId == null || mServer.getCartData().at("/coupons/" + couponId.toUpperCase()).isMissingNode()) {
            error(exchange, 404, "COUPON_NOT_FOUND", "Cupom " + couponId + " inválido");
            return;
        } else if (cart.get("lines").size() == 0) {
            error(exchange, 422, "EMPTY_CART", "Carrinho vazio");
            return;
        } else {
            cart.put("coupon", couponId.toUpperCase());
        }
        json(exchange, 200, idBody(cart.get("id").asText()));
    }

    private static ObjectNode idBody(String id) {
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", id);
        return body;
    }

    /**
     * The product a sku belongs to: sku values are the product id followed by the variant's number.
     */
    JsonNode productOfSku(String sku) {
        for (int end = sku.length() - 1; end > 0; end--) {
            JsonNode product = mServer.getCatalog().product(sku.substring(0, end));
            if (product != null && skuStock(product, sku) >= 0) {
                return product;
            }
        }
        return null;
    }

    int skuStock(JsonNode product, String sku) {
        for (String[] value : mServer.getCatalog().skus(product)) {
            if (value[1].equals(sku)) {
                return Integer.parseInt(value[2]);
            }
        }
        return -1;
    }

    /**
     * An ordered cart is gone: the app then opens a new one.
     */
    void close(String id) {
        mCarts.remove(id);
    }

    ObjectNode cart(String id) {
        return id == null ? null : mCarts.get(id);
    }

    /**
     * The cart as the app's CartParser reads it, lines priced from the catalog at the offer of the line's seller.
     */
    ObjectNode render(String id) {
        Catalog catalog = mServer.getCatalog();
        ObjectNode cart = mCarts.get(id);
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", id);
        BigDecimal total = BigDecimal.ZERO;
        JsonNode coupon = cart.has("coupon") ? mServer.getCartData().at("/coupons/" + cart.get("coupon").asText()) : null;
        ArrayNode lines = body.putArray("lines");
        for (JsonNode stored : cart.get("lines")) {
            JsonNode product = catalog.product(stored.get("productId").asText());
            BigDecimal unit = catalog.price(product, stored.path("storeId").asText(""));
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
            if (coupon != null) {
                BigDecimal off = sales.multiply(new BigDecimal(coupon.get("percent").asInt())).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                total = total.subtract(off);
                line.putArray("promotions").addObject().put("name", coupon.get("name").asText()).put("category", "COUPON")
                        .put("sourceValue", cart.get("coupon").asText()).put("type", "PERCENTAGE").put("conditional", false).put("discountValue", off);
            }
        }
        if (coupon != null) {
            body.putObject("coupon").put("id", cart.get("coupon").asText()).put("name", coupon.get("name").asText());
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
