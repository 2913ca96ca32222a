// Stand-in for the app's backend services (not reachable here): the push registration service. It
// keeps each device token's registration (customer, opt-ins, system) and the results the app reports
// for the pushes it received.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HermesHandler extends BackendHandler {

    private static final List<String> OPT_INS = Arrays.asList("ORDER_TRACKING", "COUPON", "DAILY_OFFER", "PRE_SALE", "EVENT");

    private final Map<String, JsonNode> mDevices = new ConcurrentHashMap<>();
    private final Map<String, JsonNode> mResults = new ConcurrentHashMap<>();

    HermesHandler(BackendServer server) {
        super(server);
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "hermes_service")) {
            return;
        }
        List<String> s = segments(path);
        if (s.size() == 2 && "device".equals(s.get(0)) && isMethod(exchange, "PUT")) {
            register(exchange, s.get(1), body(exchange));
        } else if (s.size() == 4 && "push".equals(s.get(0)) && "device".equals(s.get(2)) && isMethod(exchange, "POST")) {
            result(exchange, s.get(1), s.get(3), body(exchange));
        } else {
            error(exchange, 404, "NOT_FOUND", "Hermes não tem " + exchange.getRequestMethod() + " " + path);
        }
    }

    /**
     * A registration replaces the token's previous one; no customer id means an anonymous device.
     */
    private void register(HttpExchange exchange, String token, JsonNode request) throws Exception {
        if (!request.path("optIns").isArray()) {
            error(exchange, 400, "INVALID_REQUEST", "optIns é obrigatório");
            return;
        }
        for (JsonNode optIn : request.get("optIns")) {
            if (!OPT_INS.contains(optIn.asText())) {
                error(exchange, 400, "INVALID_OPT_IN", "Opt-in desconhecido: " + optIn.asText());
                return;
            }
        }
        mDevices.put(token, request);
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", token);
        json(exchange, 200, body);
    }

    /**
     * A device token's registration, or with "pushId/token" the result reported for that push.
     */
    JsonNode state(String key) {
        return mDevices.containsKey(key) ? mDevices.get(key) : mResults.get(key);
    }

    private void result(HttpExchange exchange, String pushId, String token, JsonNode request) throws Exception {
        if (!mDevices.containsKey(token)) {
            error(exchange, 404, "DEVICE_NOT_FOUND", "Dispositivo não registrado");
            return;
        }
        mResults.put(pushId + "/" + token, request);
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", pushId);
        json(exchange, 200, body);
    }
}
