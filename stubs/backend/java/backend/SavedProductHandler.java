// Stand-in for the app's backend services (not reachable here): the saved-product service. It keeps
// each customer's saved products (favorites) with the date they were saved; prices and stock are
// read from the catalog when the list is asked for.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class SavedProductHandler extends BackendHandler {

    private final Map<String, ObjectNode> mSaved = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger(1);

    SavedProductHandler(BackendServer server) {
        super(server);
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "saved_product_service")) {
            return;
        }
        List<String> s = segments(path);
        if (s.size() == 1 && "saved-product".equals(s.get(0)) && isMethod(exchange, "GET")) {
            list(exchange, query(exchange));
        } else if (s.size() == 1 && "saved-product".equals(s.get(0)) && isMethod(exchange, "POST")) {
            save(exchange, body(exchange));
        } else if (s.size() == 2 && "saved-product".equals(s.get(0)) && isMethod(exchange, "DELETE")) {
            if (mSaved.remove(s.get(1)) == null) {
                error(exchange, 404, "SAVED_PRODUCT_NOT_FOUND", "Produto salvo " + s.get(1) + " não existe");
            } else {
                send(exchange, 204, "application/json; charset=UTF-8", new byte[0]);
            }
        } else {
            error(exchange, 404, "NOT_FOUND", "Produtos salvos não têm " + exchange.getRequestMethod() + " " + path);
        }
    }

    /**
     * The customer's saved products of the type, oldest first, each with the sku's current price
     * and stock.
     */
    private void list(HttpExchange exchange, Map<String, List<String>> params) throws Exception {
        String customerId = param(params, "customerId");
        if (customerId == null || customerId.isEmpty()) {
            error(exchange, 400, "INVALID_REQUEST", "customerId é obrigatório");
            return;
        }
        Catalog catalog = mServer.getCatalog();
        ArrayNode body = BackendServer.MAPPER.createArrayNode();
        mSaved.values().stream()
                .filter(saved -> customerId.equals(saved.get("customerId").asText())
                        && saved.get("type").asText().equals(param(params, "type")))
                .sorted((a, b) -> Integer.compare(a.get("id").asInt(), b.get("id").asInt()))
                .forEach(saved -> {
                    JsonNode product = catalog.productBySku(saved.get("sku").asText());
                    ObjectNode entry = body.addObject();
                    entry.put("id", saved.get("id").asText());
                    entry.put("sku", saved.get("sku").asText());
                    entry.put("storeId", saved.path("storeId").asText(""));
                    entry.put("date", saved.get("date").asText());
                    entry.put("itemId", product.get("id").asText());
                    entry.put("listPrice", catalog.priceFrom(product) != null ? catalog.priceFrom(product) : catalog.price(product));
                    entry.put("salesPrice", catalog.price(product));
                    entry.put("hasStock", catalog.inStock(product));
                });
        json(exchange, 200, body);
    }

    /**
     * Saving a sku the customer already saved (same store and type) answers the saved one's id.
     */
    private void save(HttpExchange exchange, JsonNode request) throws Exception {
        String customerId = request.path("customerId").asText(""), sku = request.path("sku").asText("");
        if (customerId.isEmpty() || sku.isEmpty()) {
            error(exchange, 400, "INVALID_REQUEST", "customerId e sku são obrigatórios");
            return;
        }
        if (mServer.getCatalog().productBySku(sku) == null) {
            error(exchange, 404, "SKU_NOT_FOUND", "Sku " + sku + " não existe");
            return;
        }
        String type = request.path("type").asText("FAVOURITE"), storeId = request.path("storeId").asText("");
        ObjectNode saved = null;
        for (ObjectNode existing : mSaved.values()) {
            if (customerId.equals(existing.get("customerId").asText()) && sku.equals(existing.get("sku").asText())
                    && type.equals(existing.get("type").asText()) && storeId.equals(existing.get("storeId").asText())) {
                saved = existing;
            }
        }
        if (saved == null) {
            saved = BackendServer.MAPPER.createObjectNode();
            saved.put("id", String.valueOf(mNextId.getAndIncrement()));
            saved.put("customerId", customerId);
            saved.put("sku", sku);
            saved.put("type", type);
            saved.put("storeId", storeId);
            saved.put("date", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
            mSaved.put(saved.get("id").asText(), saved);
        }
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", saved.get("id").asText());
        json(exchange, 201, body);
    }
}
