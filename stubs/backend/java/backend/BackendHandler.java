// Stand-in for the app's backend services (not reachable here): what every area handler shares:
// reading the request (path, query, body, credentials) and writing JSON, XML and error answers.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract class BackendHandler {

    protected final BackendServer mServer;

    BackendHandler(BackendServer server) {
        mServer = server;
    }

    /**
     * @param path the raw path after the area prefix, without its leading slash
     */
    abstract void handle(HttpExchange exchange, String path) throws Exception;

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(decode(segment));
            }
        }
        return segments;
    }

    /**
     * Query values by name; a repeated name (productIds=a&productIds=b) keeps every value in order.
     */
    static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    params.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonNode body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.size() == 0 ? BackendServer.MAPPER.createObjectNode() : BackendServer.MAPPER.readTree(out.toByteArray());
    }

    /**
     * Secure clients send "Authorization: Basic <api_key>" with the key the config gives the feature;
     * a wrong key gets a 401 error body and false.
     */
    boolean authorized(HttpExchange exchange, String featureKey) throws IOException {
        String expected = BackendServer.MAPPER.readTree(mServer.readProjectFile(ConfigHandler.ASSET))
                .at("/configs/features/" + featureKey + "/api_key").asText();
        if (expected.isEmpty() || ("Basic " + expected).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        error(exchange, 401, "UNAUTHORIZED", "Chave de acesso inválida para " + featureKey);
        return false;
    }

    static void json(HttpExchange exchange, int status, JsonNode body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", BackendServer.MAPPER.writeValueAsBytes(body));
    }

    static void xml(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The error body the app's API parsers read: httpStatusCode, errorCode and message.
     */
    static void error(HttpExchange exchange, int status, String errorCode, String message) throws IOException {
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("httpStatusCode", status);
        body.put("errorCode", errorCode);
        body.put("message", message);
        json(exchange, status, body);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static boolean isMethod(HttpExchange exchange, String method) {
        return method.equalsIgnoreCase(exchange.getRequestMethod());
    }
}
