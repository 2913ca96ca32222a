// Stand-in for the app's backend services (not reachable here): the recommendation service. Each
// placement asked for is filled by its rule in the data files (best sellers by clicks, rating,
// department, discount, or products like the one shown), and each recommended product carries a
// click URL that this handler counts when the app calls it.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

class RecommendationHandler extends BackendHandler {

    RecommendationHandler(BackendServer server) {
        super(server);
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        Map<String, List<String>> params = query(exchange);
        if ("rrserver/api/rrPlatform/recsForPlacements".equals(path)) {
            placements(exchange, params);
        } else if ("rrserver/click".equals(path)) {
            click(exchange, params);
        } else {
            error(exchange, 404, "NOT_FOUND", "Recomendação inexistente: " + path);
        }
    }

    /**
     * placements=a|b|c, checked against the config's api key and client key; productId (item pages)
     * is the product the "same line/department" rules relate to and is never recommended.
     */
    private void placements(HttpExchange exchange, Map<String, List<String>> params) throws Exception {
        JsonNode feature = BackendServer.MAPPER.readTree(mServer.readProjectFile(ConfigHandler.ASSET))
                .at("/configs/features/recommendation_service");
        if (!feature.path("api_key").asText().equals(param(params, "apiKey"))
                || !feature.at("/extras/client_key").asText().equals(param(params, "apiClientKey"))) {
            error(exchange, 403, "INVALID_KEY", "apiKey ou apiClientKey inválida");
            return;
        }
        String asked = param(params, "placements");
        if (asked == null || asked.isEmpty()) {
            error(exchange, 400, "MISSING_PLACEMENTS", "Informe placements");
            return;
        }
        Catalog catalog = mServer.getCatalog();
        String productId = param(params, "productId");
        String userId = param(params, "userId");
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("status", "OK");
        ArrayNode placements = body.putArray("placements");
        for (String name : asked.split("\\|")) {
            for (JsonNode rule : catalog.home().get("placements")) {
                if (name.equals(rule.get("name").asText())) {
                    ObjectNode placement = placements.addObject();
                    placement.put("placementType", name.substring(0, name.indexOf('.')));
                    placement.put("placement", name);
                    placement.put("strategyMessage", rule.get("title").asText());
                    placement.put("html", "");
                    ArrayNode products = placement.putArray("recommendedProducts");
                    for (JsonNode product : catalog.select(rule, productId)) {
                        String id = product.get("id").asText();
                        products.addObject().put("id", id).put("clickURL", mServer.getBase() + "/rr/rrserver/click?placement="
                                + name + "&productId=" + id + (userId == null ? "" : "&userId=" + URLEncoder.encode(userId, "UTF-8")));
                    }
                }
            }
        }
        json(exchange, 200, body);
    }

    private void click(HttpExchange exchange, Map<String, List<String>> params) throws Exception {
        JsonNode product = mServer.getCatalog().product(param(params, "productId"));
        if (product == null) {
            error(exchange, 404, "PRODUCT_NOT_FOUND", "Produto desconhecido");
            return;
        }
        mServer.getCatalog().click(product.get("id").asText());
        send(exchange, 204, "text/plain", new byte[0]);
    }
}
