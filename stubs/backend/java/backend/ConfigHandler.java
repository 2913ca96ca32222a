// Stand-in for the app's backend services (not reachable here): the mobile config service. It serves
// the app's own fallback asset appConfig.json (so the two never differ), with the bricks and the
// buy-button behaviour a run sets, and the deep-link script asset.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.List;

class ConfigHandler extends BackendHandler {

    static final String ASSET = "src/main/assets/appConfig.json";
    static final String SCRIPT = "src/main/assets/deeplink_script.js";

    ConfigHandler(BackendServer server) {
        super(server);
    }

    /**
     * {brand}/android/{version}/appConfig.json and {brand}/android/deeplink_script_min.js
     */
    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        try {
            serve(exchange, segments(path));
        } catch (NoSuchFileException e) {
            error(exchange, 404, "NOT_FOUND", "Arquivo ausente: " + e.getFile());
        }
    }

    private void serve(HttpExchange exchange, List<String> segments) throws Exception {
        String path = String.join("/", segments);
        if (segments.size() < 3 || !"android".equals(segments.get(1))) {
            error(exchange, 404, "NOT_FOUND", "Configuração inexistente: " + path);
        } else if (!mServer.getCatalog().store().equals(segments.get(0))) {
            error(exchange, 404, "STORE_NOT_FOUND", "Loja desconhecida: " + segments.get(0));
        } else if (segments.size() == 4 && "appConfig.json".equals(segments.get(3))) {
            ObjectNode config = (ObjectNode) BackendServer.MAPPER.readTree(mServer.readProjectFile(ASSET));
            if (!config.path("version").asText().equals(segments.get(2))) {
                error(exchange, 404, "VERSION_NOT_FOUND", "Sem configuração na versão " + segments.get(2));
                return;
            }
            config.with("configs").with("brick").setAll(mServer.getBricks());
            if (mServer.getBuyButtonActive() != null) {
                for (JsonNode extras : config.findParents("buy_button_active")) {
                    ((ObjectNode) extras).put("buy_button_active", mServer.getBuyButtonActive());
                }
            }
            json(exchange, 200, config);
        } else if (segments.size() == 3 && "deeplink_script_min.js".equals(segments.get(2))) {
            send(exchange, 200, "application/javascript; charset=UTF-8",
                    mServer.readProjectFile(SCRIPT).getBytes(StandardCharsets.UTF_8));
        } else {
            error(exchange, 404, "NOT_FOUND", "Configuração inexistente: " + path);
        }
    }
}
