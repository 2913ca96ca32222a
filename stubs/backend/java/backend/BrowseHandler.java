// Stand-in for the app's backend services (not reachable here): browsing and search. The catalog
// listings (a line's products, an offer's products and facets, a seller's products and profile, a
// product by EAN; Simple-XML), the search service (results with facets, autocomplete; JSON) and the
// daily-offer feed, all computed from the catalog data.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BrowseHandler extends BackendHandler {

    static final int SEARCH_PAGE_SIZE = 20;

    BrowseHandler(BackendServer server) {
        super(server);
    }

    /**
     * search/mobile_search_v2, search/autocomplete.php and offer/offer (the daily offers).
     */
    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        Map<String, List<String>> params = query(exchange);
        if ("mobile_search_v2".equals(path)) {
            search(exchange, params);
        } else if ("autocomplete.php".equals(path)) {
            json(exchange, 200, autocomplete(normalize(param(params, "term"))));
        } else if ("offer".equals(path)) {
            dailyOffers(exchange, param(params, "brand"));
        } else {
            error(exchange, 404, "NOT_FOUND", "Busca não tem " + path);
        }
    }

    /**
     * The catalog listings this area adds; false when the name is none of them.
     */
    boolean catalog(HttpExchange exchange, String name, List<String> segments, Map<String, List<String>> params) throws Exception {
        Catalog catalog = mServer.getCatalog();
        List<JsonNode> products = new ArrayList<>();
        if ("mobile_products_by_department_filtered".equals(name) || "mobile_products_by_department".equals(name)) {
            for (JsonNode product : all()) {
                if (inMenu(product, param(params, "menuId")) && inMenu(product, param(params, "id"))
                        && inMenu(product, param(params, "groupId")) && hasAnyTag(product, param(params, "tag"))) {
                    products.add(product);
                }
            }
            String order = param(params, "ofertas.order");
            sort(products, order == null ? "" : order.replaceFirst("(asc|desc)$", ""), param(params, "ofertas.dir"));
            page(exchange, products, param(params, "ofertas.offset"), param(params, "ofertas.limit"));
        } else if ("mobile_product_by_ean".equals(name)) {
            for (JsonNode product : all()) {
                if (product.path("ean").asText().equals(param(params, "ean"))) {
                    products.add(product);
                }
            }
            xml(exchange, catalog.productListXml(products, true));
        } else if ("mobile_facets".equals(name)) {
            facets(exchange, segments.size() > 2 ? segments.get(2) : null, param(params, "tag"));
        } else {
            return false;
        }
        return true;
    }

    private List<JsonNode> all() {
        return mServer.getCatalog().select(BackendServer.MAPPER.createObjectNode(), null);
    }

    private boolean inMenu(JsonNode product, String menuId) {
        return menuId == null || menuId.isEmpty() || mServer.getCatalog().menuPath(product).contains(menuId);
    }

    private boolean hasAnyTag(JsonNode product, String tags) {
        if (tags == null || tags.trim().isEmpty()) {
            return true;
        }
        for (String tag : tags.trim().split(" +")) {
            if (mServer.getCatalog().hasTag(product, tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sort fields of the catalog and seller listings: rank (best sellers: most reviews first),
     * lowestSalesPrice / salesPrice, averageOverallRating, itemNameSort; dir asc or desc.
     */
    private void sort(List<JsonNode> products, String field, String dir) {
        Catalog catalog = mServer.getCatalog();
        Comparator<JsonNode> order;
        if ("rank".equals(field)) {
            order = Comparator.comparingInt(p -> -p.path("reviews").asInt());
            dir = "asc";
        } else if ("lowestSalesPrice".equals(field) || "salesPrice".equals(field)) {
            order = Comparator.comparing(catalog::price);
        } else if ("averageOverallRating".equals(field)) {
            order = Comparator.comparingDouble(p -> p.path("rating").asDouble());
        } else if ("itemNameSort".equals(field)) {
            order = Comparator.comparing(p -> normalize(p.get("name").asText()));
        } else {
            return;
        }
        products.sort("desc".equals(dir) ? order.reversed() : order);
    }

    private void page(HttpExchange exchange, List<JsonNode> products, String offset, String limit) throws Exception {
        int from = Math.min(products.size(), offset == null ? 0 : Integer.parseInt(offset));
        int to = limit == null ? products.size() : Math.min(products.size(), from + Integer.parseInt(limit));
        xml(exchange, mServer.getCatalog().productListXml(products.subList(from, to), false));
    }

    static String normalize(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase().trim();
    }

    /**
     * Every word of the query is in the product's name, brand or the names of its menus; an EAN
     * matches its product.
     */
    private boolean matches(JsonNode product, String words) {
        StringBuilder text = new StringBuilder(product.get("name").asText()).append(' ').append(product.path("brand").asText());
        for (String menuId : mServer.getCatalog().menuPath(product)) {
            text.append(' ').append(mServer.getCatalog().menu(menuId).get("name").asText());
        }
        String haystack = normalize(text.toString());
        for (String word : words.split("\\s+")) {
            if (!haystack.contains(word) && !word.equals(product.path("ean").asText())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The menus the tag's products fall in: a facet per department (group = its id) holding its
     * lines; within a category only that department, with the chosen menu marked selected.
     */
    private void facets(HttpExchange exchange, String category, String tag) throws Exception {
        Catalog catalog = mServer.getCatalog();
        Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
        for (JsonNode product : all()) {
            List<String> path = catalog.menuPath(product);
            if (path.size() > 2 && hasAnyTag(product, tag) && inMenu(product, category)) {
                counts.computeIfAbsent(path.get(1), k -> new LinkedHashMap<>()).merge(path.get(2), 1, Integer::sum);
            }
        }
        StringBuilder xml = new StringBuilder("<data>");
        for (Map.Entry<String, Map<String, Integer>> department : counts.entrySet()) {
            facetXml(xml, "facet", department.getKey(), department.getValue().values().stream().mapToInt(Integer::intValue).sum(), category);
            xml.append("<children>");
            for (Map.Entry<String, Integer> line : department.getValue().entrySet()) {
                facetXml(xml, "facetItem", line.getKey(), line.getValue(), category);
                xml.append("</facetItem>");
            }
            xml.append("</children></facet>");
        }
        xml(exchange, xml.append("</data>").toString());
    }

    private void facetXml(StringBuilder xml, String element, String menuId, int count, String category) {
        xml.append('<').append(element).append(" group=\"").append(menuId).append("\" numItens=\"").append(count)
                .append("\" selected=\"").append(menuId.equals(category)).append("\"><name>")
                .append(Catalog.esc(mServer.getCatalog().menu(menuId).get("name").asText())).append("</name>");
    }

    // ---- search

    /**
     * query = "term&format=json&sort_type=N[&marca=X][&departamento=id]" (the app sends it as one
     * encoded value; spaces in the term as '+'). Sort types: 0 relevance, 1 price desc, 2 price asc,
     * 5 rating, 6 best sellers.
     */
    private void search(HttpExchange exchange, Map<String, List<String>> params) throws Exception {
        String query = param(params, "query");
        if (query == null || query.isEmpty()) {
            error(exchange, 400, "QUERY_REQUIRED", "Informe o termo da busca");
            return;
        }
        String[] parts = query.split("&");
        String term = parts[0].replace('+', ' ');
        Map<String, String> filters = new LinkedHashMap<>();
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            filters.put(pair[0], pair.length > 1 ? pair[1].replace('+', ' ') : "");
        }
        String sortType = filters.remove("sort_type");
        filters.remove("format");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode product : all()) {
            if (matches(product, normalize(term))) {
                found.add(product);
            }
        }
        List<JsonNode> narrowed = new ArrayList<>();
        for (JsonNode product : found) {
            if (inMenu(product, filters.get("departamento"))
                    && (!filters.containsKey("marca") || filters.get("marca").equals(product.path("brand").asText()))) {
                narrowed.add(product);
            }
        }
        sortSearch(narrowed, sortType);
        int page = param(params, "page") == null ? 1 : Integer.parseInt(param(params, "page"));
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.with("query_metadata").put("total_result_count", narrowed.size()).put("results_per_page", SEARCH_PAGE_SIZE);
        ArrayNode products = body.putArray("products");
        for (int i = (page - 1) * SEARCH_PAGE_SIZE; i >= 0 && i < Math.min(narrowed.size(), page * SEARCH_PAGE_SIZE); i++) {
            products.addObject().put("product_id", narrowed.get(i).get("id").asText());
        }
        String base = "?query=" + term.replace(' ', '+') + "&format=json&sort_type=" + (sortType == null ? "0" : sortType);
        body.set("facets_departments", departmentFacets(found, base, filters));
        body.set("facets", brandFacets(found, base, filters));
        json(exchange, 200, body);
    }

    private void sortSearch(List<JsonNode> products, String sortType) {
        if ("1".equals(sortType)) {
            sort(products, "salesPrice", "desc");
        } else if ("2".equals(sortType)) {
            sort(products, "salesPrice", "asc");
        } else if ("5".equals(sortType)) {
            sort(products, "averageOverallRating", "desc");
        } else if ("6".equals(sortType)) {
            sort(products, "rank", "asc");
        }
    }

    /**
     * Params of a facet choice: the current filters with this one set, or taken away when it is
     * the chosen one.
     */
    private static String params(String base, Map<String, String> filters, String name, String value) {
        Map<String, String> next = new LinkedHashMap<>(filters);
        if (value.equals(next.get(name))) {
            next.remove(name);
        } else {
            next.put(name, value);
        }
        StringBuilder params = new StringBuilder(base);
        next.forEach((k, v) -> params.append('&').append(k).append('=').append(v.replace(' ', '+')));
        return params.toString();
    }

    private ArrayNode departmentFacets(List<JsonNode> found, String base, Map<String, String> filters) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonNode product : found) {
            List<String> path = mServer.getCatalog().menuPath(product);
            if (path.size() > 1 && (!filters.containsKey("marca") || filters.get("marca").equals(product.path("brand").asText()))) {
                counts.merge(path.get(1), 1, Integer::sum);
            }
        }
        ArrayNode facets = BackendServer.MAPPER.createArrayNode();
        counts.forEach((id, count) -> facets.addObject()
                .put("title", mServer.getCatalog().menu(id).get("name").asText())
                .put("params", params(base, filters, "departamento", id))
                .put("selected", id.equals(filters.get("departamento")))
                .put("type", "normal"));
        return facets;
    }

    private ArrayNode brandFacets(List<JsonNode> found, String base, Map<String, String> filters) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonNode product : found) {
            if (inMenu(product, filters.get("departamento"))) {
                counts.merge(product.path("brand").asText(), 1, Integer::sum);
            }
        }
        ArrayNode facets = BackendServer.MAPPER.createArrayNode();
        if (!counts.isEmpty()) {
            ObjectNode brand = facets.addObject().put("title", "Marca").put("params", "").put("selected", false).put("type", "normal");
            ArrayNode items = brand.putArray("facet_items");
            counts.forEach((name, count) -> items.addObject().put("title", name).put("count", count)
                    .put("params", params(base, filters, "marca", name)).put("selected", name.equals(filters.get("marca"))));
        }
        return facets;
    }

    /**
     * Up to ten names of lines, departments and products holding the term, menus first.
     */
    private ArrayNode autocomplete(String term) {
        ArrayNode names = BackendServer.MAPPER.createArrayNode();
        List<String> candidates = new ArrayList<>();
        for (JsonNode product : all()) {
            for (String menuId : mServer.getCatalog().menuPath(product)) {
                String name = mServer.getCatalog().menu(menuId).get("name").asText();
                if (!mServer.getCatalog().isMenuRoot(mServer.getCatalog().menu(menuId)) && !candidates.contains(name)) {
                    candidates.add(name);
                }
            }
        }
        for (JsonNode product : all()) {
            candidates.add(product.get("name").asText());
        }
        for (String name : candidates) {
            if (term.length() >= 2 && normalize(name).contains(term) && names.size() < 10) {
                names.add(name);
            }
        }
        return names;
    }

    // ---- daily offers

    /**
     * The feed of the home's daily offer: [{"results": [{id, url, listingAttributes}]}], one entry
     * per offered product in stock.
     */
    private void dailyOffers(HttpExchange exchange, String brand) throws Exception {
        Catalog catalog = mServer.getCatalog();
        if (!catalog.store().equals(brand)) {
            error(exchange, 404, "STORE_NOT_FOUND", "Loja desconhecida: " + brand);
            return;
        }
        ArrayNode results = BackendServer.MAPPER.createArrayNode();
        for (JsonNode publication : catalog.home().path("publications")) {
            if ("oferta_do_dia".equals(publication.at("/component/type").asText())
                    && "android".equals(publication.path("platform").asText())) {
                for (JsonNode child : publication.at("/component/children")) {
                    JsonNode product = catalog.product(child.path("productId").asText(null));
                    if (product != null && catalog.inStock(product)) {
                        ObjectNode offer = results.addObject().put("id", product.get("id").asText())
                                .put("url", catalog.url("/produto/" + product.get("id").asText()));
                        ObjectNode listing = offer.putObject("listingAttributes").put("contentType", "productids");
                        listing.putArray("contentValues").add(product.get("id").asText());
                        if (child.has("opn")) {
                            listing.put("opn", child.get("opn").asText());
                        }
                    }
                }
            }
        }
        ArrayNode feed = BackendServer.MAPPER.createArrayNode();
        feed.addObject().set("results", results);
        json(exchange, 200, feed);
    }
}
