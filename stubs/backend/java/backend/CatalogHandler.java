// Stand-in for the app's backend services (not reachable here): the catalog service (Simple-XML):
// the home product lists, products by id and the department menus, computed from the catalog data.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CatalogHandler extends BackendHandler {

    CatalogHandler(BackendServer server) {
        super(server);
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        List<String> segments = segments(path);
        Map<String, List<String>> params = query(exchange);
        String name = segments.isEmpty() ? "" : segments.get(0);
        if ("mobile_product_home_list".equals(name)) {
            homeLists(exchange);
        } else if ("mobile_products_by_identifiers".equals(name)) {
            productsById(exchange, params);
        } else if ("mobile_seller_by_name".equals(name)) {
            SellerCatalog.sellerByName(exchange, mServer.getCatalog(), params);
        } else if ("mobile_products_by_seller".equals(name)) {
            SellerCatalog.productsBySeller(exchange, mServer.getCatalog(), params);
        } else if ("mobile_departments".equals(name) && segments.size() == 2) {
            department(exchange, segments.get(1));
        } else if (!new BrowseHandler(mServer).catalog(exchange, name, segments, params)) {
            error(exchange, 404, "NOT_FOUND", "Catálogo não tem " + path);
        }
    }

    /**
     * Each home list of the data, filled by its rule; a list that selects nothing is left out.
     */
    private void homeLists(HttpExchange exchange) throws Exception {
        Catalog catalog = mServer.getCatalog();
        StringBuilder xml = new StringBuilder("<data>");
        for (JsonNode list : catalog.home().get("lists")) {
            List<JsonNode> products = catalog.select(list, null);
            if (!products.isEmpty()) {
                Catalog.appendList(xml, list.get("title").asText());
                for (JsonNode product : products) {
                    catalog.appendProduct(xml, product, false);
                }
                xml.append("</list>");
            }
        }
        xml(exchange, xml.append("</data>").toString());
    }

    /**
     * The known products among the ids (product ids or sku values), in the order asked;
     * productPage=true gives the full product.
     */
    private void productsById(HttpExchange exchange, Map<String, List<String>> params) throws Exception {
        Catalog catalog = mServer.getCatalog();
        List<JsonNode> products = new ArrayList<>();
        List<String> ids = params.get("productIds");
        if (ids != null) {
            for (String id : ids) {
                JsonNode product = catalog.product(id.trim()) != null ? catalog.product(id.trim()) : catalog.productBySku(id.trim());
                if (product != null && !products.contains(product)) {
                    products.add(product);
                }
            }
        }
        xml(exchange, catalog.productListXml(products, "true".equals(param(params, "productPage"))));
    }

    /**
     * The root menu lists the departments; a department lists its lines, each line with sublines as
     * a group of its own and the lines without sublines together under the department's name.
     */
    private void department(HttpExchange exchange, String id) throws Exception {
        Catalog catalog = mServer.getCatalog();
        JsonNode menu = catalog.menu(id);
        if (menu == null) {
            error(exchange, 404, "DEPARTMENT_NOT_FOUND", "Departamento " + id + " não existe");
            return;
        }
        StringBuilder xml = new StringBuilder("<data>");
        List<JsonNode> leaves = new ArrayList<>();
        for (JsonNode child : menu.path("children")) {
            if (catalog.isMenuRoot(menu) || child.path("children").size() == 0) {
                leaves.add(child);
            } else {
                List<JsonNode> items = new ArrayList<>();
                child.get("children").forEach(items::add);
                Catalog.appendParent(xml, child.get("name").asText(), items);
            }
        }
        if (!leaves.isEmpty() || menu.path("children").size() == 0) {
            Catalog.appendParent(xml, menu.get("name").asText(), leaves);
        }
        xml(exchange, xml.append("</data>").toString());
    }
}
