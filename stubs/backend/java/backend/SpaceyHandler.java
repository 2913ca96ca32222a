// Stand-in for the app's backend services (not reachable here): the content service that publishes
// the home's components (daily offers, banner carousel, price-band slices, coupon) per store, page
// and platform, from the publications of the data files.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SpaceyHandler extends BackendHandler {

    private static final String DAILY_OFFER = "oferta_do_dia";

    SpaceyHandler(BackendServer server) {
        super(server);
    }

    /**
     * spacey-api/publications/app/{brand}/{sitePage}/{platform}
     */
    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        List<String> s = segments(path);
        if (s.size() != 6 || !"spacey-api".equals(s.get(0)) || !"publications".equals(s.get(1)) || !"app".equals(s.get(2))) {
            error(exchange, 404, "NOT_FOUND", "Conteúdo inexistente: " + path);
        } else if (!mServer.getCatalog().store().equals(s.get(3))) {
            error(exchange, 404, "STORE_NOT_FOUND", "Loja desconhecida: " + s.get(3));
        } else {
            json(exchange, 200, publications(s.get(4), s.get(5)));
        }
    }

    /**
     * The page's publications for the platform, in position order.
     */
    private ArrayNode publications(String page, String platform) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode publication : mServer.getCatalog().home().get("publications")) {
            if (page.equals(publication.path("page").asText()) && platform.equals(publication.path("platform").asText())) {
                found.add(publication);
            }
        }
        found.sort(Comparator.comparingInt(p -> p.path("position").asInt()));
        ArrayNode result = BackendServer.MAPPER.createArrayNode();
        for (JsonNode publication : found) {
            ObjectNode copy = publication.deepCopy();
            resolve((ObjectNode) copy.get("component"), DAILY_OFFER.equals(publication.at("/component/type").asText()));
            result.add(copy);
        }
        return result;
    }

    /**
     * Makes image paths full URLs; a daily offer keeps only children whose product is in stock and
     * takes its title and image from the product when the data gives none.
     */
    private void resolve(ObjectNode component, boolean dailyOffer) {
        Catalog catalog = mServer.getCatalog();
        for (String field : new String[]{"image", "image_header_tag", "url", "hotsite"}) {
            if (component.has(field) && component.get(field).asText().startsWith("/")) {
                component.put(field, catalog.url(component.get(field).asText()));
            }
        }
        ArrayNode children = component.withArray("children");
        for (int i = children.size() - 1; i >= 0; i--) {
            ObjectNode child = (ObjectNode) children.get(i);
            resolve(child, false);
            if (dailyOffer) {
                JsonNode product = catalog.product(child.path("productId").asText(null));
                if (product == null || !catalog.inStock(product)) {
                    children.remove(i);
                } else {
                    if (!child.has("title")) {
                        child.put("title", product.get("name").asText());
                    }
                    if (!child.has("image")) {
                        child.put("image", catalog.imageUrl(product, 0));
                    }
                }
            }
        }
    }
}
