// Stand-in for the app's backend services (not reachable here): the physical-store services. The
// content service answers the active store offers, the store service the stores within a distance of
// a point (computed from each store's position), and the payment service the discounts a customer's
// CPF holds; all read from lasa.json.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class LasaHandler extends BackendHandler {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private final JsonNode mData;

    LasaHandler(BackendServer server, JsonNode data) {
        super(server);
        mData = data;
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        Map<String, List<String>> query = query(exchange);
        if (path.equals("cms/cms-api/v1/activeAdvertise")) {
            json(exchange, 200, activeOffers());
        } else if (path.equals("lojas/store-api/api/v1/store")) {
            stores(exchange, param(query, "latitude"), param(query, "longitude"), param(query, "distance"));
        } else if (path.equals("pagamento/api/discounts")) {
            discounts(exchange, param(query, "cpf"));
        } else {
            error(exchange, 404, "NOT_FOUND", "Lojas não têm " + path);
        }
    }

    /**
     * The offers marked active, with the image paths of this server made full URLs.
     */
    private ArrayNode activeOffers() {
        ArrayNode offers = BackendServer.MAPPER.createArrayNode();
        for (JsonNode offer : mData.get("offers")) {
            if (offer.path("active").asBoolean()) {
                ObjectNode copy = offer.deepCopy();
                if (copy.has("media")) {
                    fullUrl((ObjectNode) copy.get("media"));
                }
                for (JsonNode product : copy.path("products")) {
                    for (JsonNode media : product.path("medias")) {
                        fullUrl((ObjectNode) media);
                    }
                }
                offers.add(copy);
            }
        }
        return offers;
    }

    private void fullUrl(ObjectNode media) {
        String url = media.path("url").asText();
        media.put("url", url.startsWith("/") ? mServer.getBase() + url : url);
    }

    /**
     * The stores whose marker lies within the distance (in kilometres) of the point, nearest first.
     */
    private void stores(HttpExchange exchange, String latitude, String longitude, String distance) throws Exception {
        final double lat;
        final double lng;
        final double km;
        try {
            lat = Double.parseDouble(latitude);
            lng = Double.parseDouble(longitude);
            km = Double.parseDouble(distance);
        } catch (NullPointerException | NumberFormatException e) {
            error(exchange, 400, "INVALID_REQUEST", "latitude, longitude e distance são obrigatórios");
            return;
        }
        List<JsonNode> near = new ArrayList<>();
        for (JsonNode store : mData.get("stores")) {
            if (kilometres(lat, lng, store) <= km) {
                near.add(store);
            }
        }
        near.sort(Comparator.comparingDouble(store -> kilometres(lat, lng, store)));
        ArrayNode stores = BackendServer.MAPPER.createArrayNode();
        stores.addAll(near);
        json(exchange, 200, stores);
    }

    /** Great-circle distance (haversine) from the point to the store's marker. */
    private static double kilometres(double lat1, double lng1, JsonNode store) {
        double lat2 = store.at("/marcador/latitude").asDouble();
        double lng2 = store.at("/marcador/longitude").asDouble();
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /**
     * The discounts of a CPF (digits only; dots and dash are dropped); a CPF with none has an empty list.
     */
    private void discounts(HttpExchange exchange, String cpf) throws Exception {
        String digits = cpf == null ? "" : cpf.replaceAll("[.\\-]", "");
        if (!digits.matches("\\d{11}")) {
            error(exchange, 400, "INVALID_CPF", "CPF inválido");
            return;
        }
        JsonNode discounts = mData.path("discounts").path(digits);
        json(exchange, 200, discounts.isArray() ? discounts : BackendServer.MAPPER.createArrayNode());
    }
}
