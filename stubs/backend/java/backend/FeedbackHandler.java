// Stand-in for the app's backend services (not reachable here): the e-mail (feedback) service, which keeps the
// messages sent through each template, and the metrics service, which adds up the gauges and counters sent.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records what the app posts to two routes: gauge and counter values are summed per name for
 * metric(), and messages with non-blank text are kept with their template id for messages(); blank
 * text gets 422.
 */
public class FeedbackHandler extends BackendHandler {

    private final List<JsonNode> mMessages = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> mMetrics = new ConcurrentHashMap<>();

    FeedbackHandler(BackendServer server) {
        super(server);
    }

    /**
     * The messages sent, each with its template id.
     */
    public List<JsonNode> messages() {
        return mMessages;
    }

    public int metric(String name) {
        return mMetrics.getOrDefault(name, 0);
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        List<String> s = segments(path);
        if (s.size() == 1 && "metrics".equals(s.get(0)) && isMethod(exchange, "POST") && authorized(exchange, "librato_service")) {
            JsonNode request = body(exchange);
            for (String kind : new String[]{"gauges", "counters"}) {
                for (JsonNode metric : request.path(kind)) {
                    mMetrics.merge(metric.path("name").asText(), metric.path("value").asInt(), Integer::sum);
                }
            }
            send(exchange, 200, "application/json", "{}".getBytes());
        } else if (s.size() == 3 && "template".equals(s.get(0)) && "send".equals(s.get(2)) && isMethod(exchange, "POST")
                && authorized(exchange, "feedback_service")) {
            ObjectNode message = (ObjectNode) body(exchange);
            if (message.path("message").asText().trim().isEmpty()) {
                error(exchange, 422, "VALIDATION_ERROR", "A mensagem é obrigatória");
                return;
            }
            message.put("templateId", s.get(1));
            mMessages.add(message);
            json(exchange, 200, BackendServer.MAPPER.createObjectNode());
        } else if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            error(exchange, 404, "NOT_FOUND", "Não há " + exchange.getRequestMethod() + " " + path);
        }
    }
}
