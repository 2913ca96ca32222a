// Stand-in for the app's backend services (not reachable here): the zip code (CEP) service. It looks streets
// up in zipcodes.json by their 8-digit code, or by street and city (and state).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.text.Normalizer;
import java.util.List;
import java.util.Map;

class ZipCodeHandler extends BackendHandler {

    private final JsonNode mStreets;

    ZipCodeHandler(BackendServer server, JsonNode streets) {
        super(server);
        mStreets = streets;
    }

    ObjectNode byZip(String zipCode) {
        for (JsonNode street : mStreets) {
            if (street.get("zipCode").asText().equals(zipCode)) {
                return (ObjectNode) street;
            }
        }
        return null;
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "zip_code_service")) {
            return;
        }
        List<String> s = segments(path);
        if (s.size() == 2 && "cep".equals(s.get(0))) {
            ObjectNode street = byZip(s.get(1));
            if (street == null) {
                error(exchange, 404, "ZIP_CODE_NOT_FOUND", "CEP " + s.get(1) + " não encontrado");
            } else {
                json(exchange, 200, render(street));
            }
        } else if (s.size() == 1 && "cep".equals(s.get(0))) {
            search(exchange, query(exchange));
        } else {
            error(exchange, 404, "NOT_FOUND", "CEP não tem " + path);
        }
    }

    /**
     * Streets whose name holds the words asked for (case and accents aside) in the city (and state) asked for.
     */
    private void search(HttpExchange exchange, Map<String, List<String>> query) throws Exception {
        String address = plain(param(query, "address"));
        String city = plain(param(query, "city"));
        String state = plain(param(query, "state"));
        if (address.isEmpty() || city.isEmpty()) {
            error(exchange, 400, "INVALID_REQUEST", "Informe o logradouro e a cidade");
            return;
        }
        ArrayNode found = BackendServer.MAPPER.createArrayNode();
        for (JsonNode street : mStreets) {
            if (plain(street.get("address").asText()).contains(address) && plain(street.get("city").asText()).equals(city)
                    && (state.isEmpty() || plain(street.get("state").asText()).equals(state))) {
                found.add(render(street));
            }
        }
        json(exchange, 200, BackendServer.MAPPER.createObjectNode().set("addresses", found));
    }

    private static ObjectNode render(JsonNode street) {
        ObjectNode body = ((ObjectNode) street).deepCopy();
        body.put("number", "");
        body.put("blockDelivery", false);
        return body;
    }

    private static String plain(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }
}
