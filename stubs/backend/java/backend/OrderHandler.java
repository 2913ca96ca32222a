// Stand-in for the app's backend services (not reachable here): the order service. An order is placed
// from an open checkout whose amount due is paid (by vouchers or card payments); the checkout then
// closes and its cart is gone.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class OrderHandler extends BackendHandler {

    private final CartHandler mCarts;
    private final CheckoutHandler mCheckouts;
    private final AtomicLong mNextId = new AtomicLong(2016000001L);
    /**
     * Placed orders: id, cartIdentityId, checkoutIdentityId, total, customer, properties.
     */
    private final Map<String, ObjectNode> mOrders = new ConcurrentHashMap<>();

    OrderHandler(BackendServer server, CartHandler carts, CheckoutHandler checkouts) {
        super(server);
        mCarts = carts;
        mCheckouts = checkouts;
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "order_service")) {
            return;
        }
        List<String> s = segments(path);
        if (s.size() == 1 && "order".equals(s.get(0)) && isMethod(exchange, "POST")) {
            place(exchange, body(exchange));
        } else {
            error(exchange, 404, "NOT_FOUND", "Pedido não tem " + exchange.getRequestMethod() + " " + path);
        }
    }

    private void place(HttpExchange exchange, JsonNode request) throws Exception {
        ObjectNode checkout = mCheckouts.checkout(request.path("checkoutId").asText(null));
        ObjectNode cart = checkout == null ? null : mCarts.cart(checkout.get("cartId").asText());
        if (checkout == null || cart == null) {
            error(exchange, 404, "CHECKOUT_NOT_FOUND", "Checkout " + request.path("checkoutId").asText() + " não encontrado");
            return;
        }
        if ("CLOSED".equals(checkout.path("status").asText())) {
            error(exchange, 409, "CHECKOUT_CLOSED", "Checkout já virou pedido");
            return;
        }
        if (!cart.has("customer") || (request.hasNonNull("customerToken")
                && !request.get("customerToken").asText().equals(cart.at("/customer/token").asText()))) {
            error(exchange, 401, "CUSTOMER_NOT_AUTHORIZED", "Cliente não identificado para o pedido");
            return;
        }
        if (cart.get("lines").size() == 0 || checkout.path("deliveryAddressId").asText().isEmpty()) {
            error(exchange, 422, "CHECKOUT_INCOMPLETE", "Checkout sem itens ou sem endereço de entrega");
            return;
        }
        ObjectNode rendered = mCheckouts.render(checkout);
        if (new BigDecimal(rendered.get("amountDue").asText()).signum() > 0 && !checkout.has("payments")) {
            error(exchange, 422, "PAYMENT_REQUIRED", "Falta o pagamento de " + rendered.get("amountDue").asText());
            return;
        }
        ObjectNode order = BackendServer.MAPPER.createObjectNode();
        String id = String.valueOf(mNextId.getAndIncrement());
        order.put("id", id);
        order.put("cartIdentityId", cart.get("id").asText());
        order.put("checkoutIdentityId", checkout.get("id").asText());
        order.set("total", rendered.get("total"));
        order.set("customer", cart.get("customer"));
        order.set("properties", request.path("properties"));
        mOrders.put(id, order);
        checkout.put("status", "CLOSED");
        mCarts.close(cart.get("id").asText());
        exchange.getResponseHeaders().set("Location", id);
        json(exchange, 201, order.deepCopy().without(java.util.Arrays.asList("total", "customer", "properties")));
    }
}
