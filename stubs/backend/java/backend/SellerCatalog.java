// Stand-in for the app's backend services (not reachable here): the catalog's seller answers
// (Simple-XML): a seller's profile by name and the products a seller offers, sorted and paged.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class SellerCatalog {

    private SellerCatalog() {
    }

    /**
     * The seller with this name (or id) as a partner element; an unknown name gives an empty list.
     */
    static void sellerByName(HttpExchange exchange, Catalog catalog, Map<String, List<String>> params) throws Exception {
        JsonNode seller = catalog.seller(BackendHandler.param(params, "partnerName"));
        StringBuilder xml = new StringBuilder("<data>");
        if (seller != null) {
            xml.append("<partner");
            for (String field : new String[]{"name", "cnpj", "aboutStore", "deliveryPolicy", "returnPolicy", "address"}) {
                xml.append(' ').append(field).append("=\"").append(Catalog.esc(seller.path(field).asText())).append('"');
            }
            xml.append(" logo=\"").append(catalog.url("/images/607d8b/300x100/" + seller.get("id").asText() + ".png")).append("\"/>");
        }
        BackendHandler.xml(exchange, xml.append("</data>").toString());
    }

    /**
     * The products the seller sells (as main seller or with an offer), matching q, sorted by
     * salesPrice or name (itemNameSort) in the asked direction, one page from offset.
     */
    static void productsBySeller(HttpExchange exchange, Catalog catalog, Map<String, List<String>> params) throws Exception {
        JsonNode seller = catalog.seller(BackendHandler.param(params, "partnerName"));
        String q = String.valueOf(BackendHandler.param(params, "q")).toLowerCase();
        List<JsonNode> products = new ArrayList<>();
        for (JsonNode product : catalog.select(catalog.data("none"), null)) {
            boolean sells = seller != null && (seller.get("id").asText().equals(product.path("seller").asText())
                    || product.path("offers").toString().contains("\"" + seller.get("id").asText() + "\"")
                    || seller.path("products").toString().contains("\"" + product.get("id").asText() + "\""));
            if (sells && ("null".equals(q) || product.get("name").asText().toLowerCase().contains(q))) {
                products.add(product);
            }
        }
        Comparator<JsonNode> order = "itemNameSort".equals(BackendHandler.param(params, "order"))
                ? Comparator.comparing(p -> p.get("name").asText()) : Comparator.comparing(catalog::price);
        products.sort("desc".equals(BackendHandler.param(params, "dir")) ? order.reversed() : order);
        int offset = Integer.parseInt(String.valueOf(BackendHandler.param(params, "offset")).replace("null", "0"));
        int limit = Integer.parseInt(String.valueOf(BackendHandler.param(params, "limit")).replace("null", "20"));
        BackendHandler.xml(exchange, catalog.productListXml(products.subList(Math.min(offset, products.size()), Math.min(offset + limit, products.size())), false));
    }
}
