// Stand-in for the app's backend services (not reachable here): the checkout service. A checkout is
// opened for a cart kept by the cart service (for a signed-in customer, delivered to the main address)
// and its amounts are computed from that cart.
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

class CheckoutHandler extends BackendHandler {

    /**
     * Stored checkouts: id, cartId, deliveryAddressId, billingAddressId, freight, voucherNumbers,
     * payments and status (CLOSED once ordered).
     */
    private final Map<String, ObjectNode> mCheckouts = new ConcurrentHashMap<>();
    private final CartHandler mCarts;
    /**
     * Quotes the freight to an address; set once the gateway exists.
     */
    PdgHandler mPdg;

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
        } else if (s.size() >= 2 && "checkout".equals(s.get(0)) && !mCheckouts.containsKey(s.get(1))) {
            error(exchange, 404, "CHECKOUT_NOT_FOUND", "Checkout " + s.get(1) + " não encontrado");
        } else if (s.size() >= 2 && "CLOSED".equals(mCheckouts.get(s.get(1)).path("status").asText())) {
            error(exchange, 409, "CHECKOUT_CLOSED", "Checkout " + s.get(1) + " já virou pedido");
        } else if (s.size() == 2 && isMethod(exchange, "POST")) {
            update(exchange, mCheckouts.get(s.get(1)), body(exchange));
        } else if (s.size() == 4 && "voucher".equals(s.get(2))) {
            voucher(exchange, mCheckouts.get(s.get(1)), s.get(3).toUpperCase());
        } else if (s.size() == 3 && "payment".equals(s.get(2)) && isMethod(exchange, "PUT")) {
            payment(exchange, mCheckouts.get(s.get(1)), body(exchange));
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
        deliverToMainAddress(checkout, mCarts.cart(cartId));
        mCheckouts.put(id, checkout);
        exchange.getResponseHeaders().set("Location", id);
        json(exchange, 201, render(checkout));
    }

    /**
     * The payment site's part: a signed-in customer's checkout is delivered to the customer's main address
     * (the customer service knows it), with the freight quoted to it; none when it cannot be quoted.
     */
    private void deliverToMainAddress(ObjectNode checkout, ObjectNode cart) throws Exception {
        String customerId = cart.at("/customer/id").asText();
        JsonNode addresses = customerId.isEmpty() || mPdg == null ? null
                : PdgHandler.customerService(mServer, "/customer/" + customerId + "/address", cart.at("/customer/token").asText());
        for (JsonNode address : addresses == null ? BackendServer.MAPPER.createArrayNode() : addresses.path("addresses")) {
            BigDecimal freight = address.path("main").asBoolean() ? mPdg.cartFreight(checkout, address.path("zipCode").asText()) : null;
            if (freight != null) {
                checkout.put("deliveryAddressId", address.get("id").asText());
                checkout.put("billingAddressId", address.get("id").asText());
                checkout.putObject("freight").put("contract", "GERAL").put("price", freight);
            }
        }
    }

    /**
     * Delivery and billing address, and the freight chosen for them.
     */
    private void update(HttpExchange exchange, ObjectNode checkout, JsonNode request) throws Exception {
        for (String field : new String[]{"deliveryAddressId", "billingAddressId"}) {
            if (request.hasNonNull(field)) {
                checkout.put(field, request.get(field).asText());
            }
        }
        if (request.has("freight")) {
            checkout.set("freight", request.get("freight"));
        } else if (request.hasNonNull("deliveryAddressId") && mPdg != null) {
            // No freight chosen: the freight to the address (the customer service knows its zip code).
            ObjectNode cart = mCarts.cart(checkout.get("cartId").asText());
            JsonNode address = PdgHandler.customerService(mServer, "/customer/" + cart.at("/customer/id").asText()
                    + "/address/" + request.get("deliveryAddressId").asText(), cart.at("/customer/token").asText());
            BigDecimal freight = address == null ? null : mPdg.cartFreight(checkout, address.path("zipCode").asText());
            if (freight == null) {
                error(exchange, 422, "ADDRESS_NOT_DELIVERABLE", "Endereço sem frete");
                return;
            }
            checkout.putObject("freight").put("contract", "GERAL").put("price", freight);
        }
        checkout.remove("payments");
        json(exchange, 200, idBody(checkout));
    }

    /**
     * POST adds a voucher the data knows (each once), DELETE removes it. Payments made are dropped,
     * as the amount due changes.
     */
    private void voucher(HttpExchange exchange, ObjectNode checkout, String number) throws Exception {
        ArrayNode vouchers = checkout.withArray("voucherNumbers");
        int index = -1;
        for (int i = 0; i < vouchers.size(); i++) {
            if (vouchers.get(i).asText().equals(number)) {
                index = i;
            }
        }
        if (isMethod(exchange, "DELETE")) {
            if (index < 0) {
                error(exchange, 404, "VOUCHER_NOT_FOUND", "Vale " + number + " não aplicado");
                return;
            }
            vouchers.remove(index);
        } else if (mServer.getCartData().at("/vouchers/" + number).isMissingNode()) {
            error(exchange, 404, "VOUCHER_NOT_FOUND", "Vale " + number + " inválido");
            return;
        } else if (index >= 0) {
            error(exchange, 409, "VOUCHER_ALREADY_APPLIED", "Vale " + number + " já aplicado");
            return;
        } else {
            vouchers.add(number);
        }
        checkout.remove("payments");
        json(exchange, 200, idBody(checkout));
    }

    /**
     * The card payments must cover the amount due exactly, each in 1 to 12 installments, with a
     * 3 or 4 digit security code when one is sent.
     */
    private void payment(HttpExchange exchange, ObjectNode checkout, JsonNode request) throws Exception {
        BigDecimal paid = BigDecimal.ZERO;
        for (JsonNode payment : request) {
            int installments = payment.path("installmentQuantity").asInt();
            if (!payment.hasNonNull("savedCardId") || installments < 1 || installments > 12
                    || (payment.hasNonNull("securityCode") && !payment.get("securityCode").asText().matches("\\d{3,4}"))) {
                error(exchange, 400, "INVALID_PAYMENT", "Pagamento inválido");
                return;
            }
            paid = paid.add(payment.path("amount").decimalValue());
        }
        BigDecimal due = new BigDecimal(render(checkout).get("amountDue").asText());
        if (paid.compareTo(due) != 0) {
            error(exchange, 422, "PAYMENT_AMOUNT_MISMATCH", "Pagamento de " + paid + " não cobre " + due);
            return;
        }
        checkout.set("payments", request);
        json(exchange, 200, idBody(checkout));
    }

    private static ObjectNode idBody(ObjectNode checkout) {
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", checkout.get("id").asText());
        return body;
    }

    ObjectNode checkout(String id) {
        return id == null ? null : mCheckouts.get(id);
    }

    /**
     * Total = the cart's total plus the chosen freight; vouchers are used in order up to it; the
     * amount due is what is left.
     */
    ObjectNode render(ObjectNode checkout) {
        ObjectNode body = checkout.deepCopy();
        body.remove("voucherNumbers");
        body.remove("payments");
        body.remove("status");
        BigDecimal total = new BigDecimal(mCarts.render(checkout.get("cartId").asText()).get("total").asText());
        if (checkout.has("freight")) {
            BigDecimal freight = checkout.at("/freight/price").decimalValue();
            total = total.add(freight);
            body.putObject("freight").put("status", "VALID").put("price", freight);
        }
        BigDecimal due = total;
        ArrayNode vouchers = body.putArray("vouchers");
        for (JsonNode number : checkout.withArray("voucherNumbers")) {
            BigDecimal amount = mServer.getCartData().at("/vouchers/" + number.asText() + "/amount").decimalValue().setScale(2, RoundingMode.HALF_UP);
            BigDecimal used = amount.min(due);
            due = due.subtract(used);
            vouchers.addObject().put("number", number.asText()).put("totalAmount", amount).put("usedAmount", used);
        }
        body.put("total", total);
        body.put("amountDue", due);
        return body;
    }
}
