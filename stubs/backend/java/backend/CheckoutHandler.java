// Stand-in for the app's backend services (not reachable here): the checkout service. A checkout is
// opened for a cart kept by the cart service and its amounts are computed from that cart.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class CheckoutHandler extends BackendHandler {

    /**
     * Stored checkouts: id, cartId, deliveryAddressId, billingAddressId.
     */
    private final Map<String, ObjectNode> mCheckouts = new ConcurrentHashMap<>();
    private final CartHandler mCarts;

    CheckoutHandler(BackendServer server, CartHandler carts) {
        super(server);
        mCarts = carts;
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "checkout_service")) {
            return;
        }
        List<String> s = segments(path);
        if (s.size() == 1 && "checkout".equals(s.get(0)) && isMethod(exchange, "POST")) {
            create(exchange, body(exchange));
        } else if (s.size() == 2 && "checkout".equals(s.get(0)) && isMethod(exchange, "GET")) {
            ObjectNode checkout = mCheckouts.get(s.get(1));
            if (checkout == null || mCarts.cart(checkout.get("cartId").asText()) == null) {
                error(exchange, 404, "CHECKOUT_NOT_FOUND", "Checkout " + s.get(1) + " não encontrado");
            } else {
                json(exchange, 200, render(checkout));
            }
        } else {
            error(exchange, 404, "NOT_FOUND", "Checkout não tem " + exchange.getRequestMethod() + " " + path);
        }
    }

    /**
     * 201 with the new checkout's id as the Location header.
     */
    private void create(HttpExchange exchange, JsonNode request) throws Exception {
        String cartId = request.path("cartId").asText(null);
        if (mCarts.cart(cartId) == null) {
            error(exchange, 404, "CART_NOT_FOUND", "Carrinho " + cartId + " não encontrado");
            return;
        }
        ObjectNode checkout = BackendServer.MAPPER.createObjectNode();
        String id = UUID.randomUUID().toString().replace("-", "");
        checkout.put("id", id);
        checkout.put("cartId", cartId);
        checkout.put("deliveryAddressId", "");
        checkout.put("billingAddressId", "");
        mCheckouts.put(id, checkout);
        exchange.getResponseHeaders().set("Location", id);
        json(exchange, 201, render(checkout));
    }

    private ObjectNode render(ObjectNode checkout) {
        ObjectNode body = checkout.deepCopy();
        JsonNode total = mCarts.render(checkout.get("cartId").asText()).get("total");
        body.set("total", total);
        body.set("amountDue", total);
        return body;
    }
}
