// Stand-in for the app's backend services (not reachable here): the catalog every area reads, loaded
// from the data files: the department tree, the products, the home lists and recommendation
// placements, plus the clicks recorded at run time. Prices, installments, stock, selections and each
// product's rating and review count (from the reviews the ratings service serves) are computed here,
// and products are written as the Simple-XML the app's models read.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Catalog {

    private static final BigDecimal MIN_PARCEL = new BigDecimal(10);

    private final JsonNode mHome;
    private final String mBase;
    private final String mStore;
    private final JsonNode mMenuRoot;
    private final JsonNode mData;
    private final JsonNode mSellers;
    private final Map<String, JsonNode> mMenus = new LinkedHashMap<>();
    private final Map<String, String> mParents = new LinkedHashMap<>();
    private final Map<String, JsonNode> mProducts = new LinkedHashMap<>();
    private final Map<String, Integer> mClicks = new ConcurrentHashMap<>();

    Catalog(JsonNode catalog, JsonNode home, JsonNode reviews, String base) {
        mHome = home;
        mBase = base;
        mStore = catalog.path("store").asText();
        mMenuRoot = catalog.get("menu");
        mData = catalog;
        mSellers = catalog.path("sellers");
        index(mMenuRoot, null);
        for (JsonNode product : catalog.get("products")) {
            mProducts.put(product.get("id").asText(), product);
        }
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (JsonNode review : reviews.get("reviews")) {
            int[] count = counts.computeIfAbsent(review.get("product").asText(), id -> new int[2]);
            count[0]++;
            count[1] += review.get("rating").asInt();
        }
        counts.forEach((id, count) -> ((ObjectNode) mProducts.get(id)).put("reviews", count[0]).put("rating", (double) count[1] / count[0]));
    }

    private void index(JsonNode menu, String parent) {
        mMenus.put(menu.get("id").asText(), menu);
        if (parent != null) {
            mParents.put(menu.get("id").asText(), parent);
        }
        for (JsonNode child : menu.path("children")) {
            index(child, menu.get("id").asText());
        }
    }

    String store() {
        return mStore;
    }

    JsonNode home() {
        return mHome;
    }

    /**
     * A path of this server ("/images/...") as a full URL; full URLs stay as they are.
     */
    String url(String path) {
        return path.startsWith("/") ? mBase + path : path;
    }

    JsonNode seller(String id) {
        for (JsonNode seller : mSellers) {
            if (seller.get("id").asText().equals(id) || BrowseHandler.normalize(seller.get("name").asText()).equals(BrowseHandler.normalize(id))) {
                return seller;
            }
        }
        return null;
    }

    JsonNode data(String name) {
        return mData.path(name);
    }

    JsonNode product(String id) {
        return id == null ? null : mProducts.get(id);
    }

    JsonNode menu(String id) {
        return mMenus.get(id);
    }

    boolean isMenuRoot(JsonNode menu) {
        return menu == mMenuRoot;
    }

    /**
     * The product one of whose skus has this value, null if none.
     */
    JsonNode productBySku(String sku) {
        for (JsonNode product : mProducts.values()) {
            for (String[] own : skus(product)) {
                if (own[1].equals(sku)) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Changes a product's price, or the stock of the product and of each of its skus.
     */
    void change(String id, String field, double value) {
        ObjectNode product = (ObjectNode) mProducts.get(id);
        if ("price".equals(field)) {
            product.put("price", value);
            return;
        }
        product.put("stock", (int) value);
        for (JsonNode sku : product.path("skus")) {
            ((ObjectNode) sku).put("stock", (int) value);
        }
    }

    void click(String productId) {
        mClicks.merge(productId, 1, Integer::sum);
    }

    // ---- computed product values

    static BigDecimal amount(JsonNode value) {
        return value == null || value.isMissingNode() || value.isNull() ? null : value.decimalValue().setScale(2, RoundingMode.HALF_UP);
    }

    BigDecimal price(JsonNode product) {
        return amount(product.get("price"));
    }

    /**
     * The price the seller sells the product at: its offer's price, else the product's own price.
     */
    BigDecimal price(JsonNode product, String sellerId) {
        BigDecimal offer = offerPrice(product, sellerId);
        return offer != null ? offer : price(product);
    }

    /**
     * The price of the seller's offer of the product, null when the seller makes none.
     */
    BigDecimal offerPrice(JsonNode product, String sellerId) {
        for (JsonNode offer : product.path("offers")) {
            if (offer.get("seller").asText().equals(sellerId)) {
                return amount(offer.get("price"));
            }
        }
        return null;
    }

    BigDecimal priceFrom(JsonNode product) {
        BigDecimal from = amount(product.get("priceFrom"));
        return from != null && from.compareTo(price(product)) > 0 ? from : null;
    }

    /**
     * Per cent off the former price, 0 when there is none.
     */
    int discount(JsonNode product) {
        BigDecimal from = priceFrom(product);
        return from == null ? 0 : from.subtract(price(product)).multiply(new BigDecimal(100)).divide(from, 0, RoundingMode.DOWN).intValue();
    }

    /**
     * Interest-free parcels: up to the product's maximum, none below R$ 10.
     */
    int installments(JsonNode product) {
        int byValue = price(product).divide(MIN_PARCEL, 0, RoundingMode.DOWN).intValue();
        return Math.max(1, Math.min(product.path("maxInstallments").asInt(1), byValue));
    }

    String installmentText(JsonNode product) {
        int parcels = installments(product);
        return parcels + "x de " + money(price(product).divide(new BigDecimal(parcels), 2, RoundingMode.HALF_UP)) + " sem juros";
    }

    BigDecimal billetPrice(JsonNode product) {
        int off = product.path("billetDiscount").asInt(0);
        return off <= 0 ? null : price(product).multiply(new BigDecimal(100 - off)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }

    /**
     * Skus as {name, value, stock}: the data's variants, or one DEFAULT sku holding the stock.
     */
    List<String[]> skus(JsonNode product) {
        List<String[]> skus = new ArrayList<>();
        String id = product.get("id").asText();
        if (product.has("skus")) {
            int i = 1;
            for (JsonNode sku : product.get("skus")) {
                skus.add(new String[]{sku.get("name").asText(), id + i++, String.valueOf(sku.path("stock").asInt())});
            }
        } else {
            skus.add(new String[]{"DEFAULT", id + "1", String.valueOf(product.path("stock").asInt())});
        }
        return skus;
    }

    int stock(JsonNode product) {
        int stock = 0;
        for (String[] sku : skus(product)) {
            stock += Integer.parseInt(sku[2]);
        }
        return stock;
    }

    boolean inStock(JsonNode product) {
        return stock(product) > 0;
    }

    String imageUrl(JsonNode product, int variant) {
        String color = product.path("color").asText("cccccc");
        if (variant > 0) {
            int rgb = Integer.parseInt(color, 16);
            int r = (rgb >> 16) * 3 / 4, g = ((rgb >> 8) & 0xff) * 3 / 4, b = (rgb & 0xff) * 3 / 4;
            color = String.format("%02x%02x%02x", r, g, b);
        }
        return mBase + "/images/" + color + "/400x400/produto-" + product.get("id").asText() + (variant > 0 ? "-" + variant : "") + ".png";
    }

    /**
     * The menu ids from the product's line up to the root.
     */
    List<String> menuPath(JsonNode product) {
        List<String> path = new ArrayList<>();
        for (String id = product.path("line").asText(null); id != null; id = mParents.get(id)) {
            path.add(0, id);
        }
        return path;
    }

    /**
     * Its own tags, the tags of its line and department, or a price band: "ate-500", "acima-de-1000".
     */
    boolean hasTag(JsonNode product, String tag) {
        for (JsonNode own : product.path("tags")) {
            if (own.asText().equalsIgnoreCase(tag)) {
                return true;
            }
        }
        for (String menuId : menuPath(product)) {
            if (tag.equalsIgnoreCase(mMenus.get(menuId).path("tag").asText())) {
                return true;
            }
        }
        if (tag.matches("ate-\\d+")) {
            return price(product).compareTo(new BigDecimal(tag.substring(4))) <= 0;
        }
        if (tag.matches("acima-de-\\d+")) {
            return price(product).compareTo(new BigDecimal(tag.substring(9))) > 0;
        }
        return false;
    }

    /**
     * Products chosen by a rule of the data files: department (any menu id on the product's path),
     * tag, same ("line" or "department" as the related product), inStock, sort (discount, rating,
     * reviews, price, clicks) and limit. The related product itself is left out.
     */
    List<JsonNode> select(JsonNode rule, String relatedId) {
        JsonNode related = product(relatedId);
        List<JsonNode> selected = new ArrayList<>();
        for (JsonNode product : mProducts.values()) {
            if (product == related
                    || rule.has("department") && !menuPath(product).contains(rule.get("department").asText())
                    || rule.has("tag") && !hasTag(product, rule.get("tag").asText())
                    || rule.path("inStock").asBoolean() && !inStock(product)) {
                continue;
            }
            if (rule.has("same")) {
                if (related == null) {
                    continue;
                }
                List<String> mine = menuPath(product), theirs = menuPath(related);
                int level = "line".equals(rule.get("same").asText()) ? theirs.size() - 1 : Math.min(1, theirs.size() - 1);
                if (level < 0 || mine.size() <= level || !mine.get(level).equals(theirs.get(level))) {
                    continue;
                }
            }
            selected.add(product);
        }
        selected.sort(order(rule.path("sort").asText("")));
        return selected.subList(0, Math.min(selected.size(), rule.path("limit").asInt(selected.size())));
    }

    private Comparator<JsonNode> order(String sort) {
        Comparator<JsonNode> byRating = Comparator.comparingDouble(p -> -p.path("rating").asDouble());
        switch (sort) {
            case "discount":
                return Comparator.<JsonNode>comparingInt(p -> -discount(p)).thenComparing(byRating);
            case "rating":
                return byRating;
            case "reviews":
                return Comparator.comparingInt(p -> -p.path("reviews").asInt());
            case "price":
                return Comparator.comparing(this::price);
            case "clicks":
                return Comparator.<JsonNode>comparingInt(p -> -mClicks.getOrDefault(p.get("id").asText(), 0)).thenComparing(byRating);
            default:
                return (a, b) -> 0;
        }
    }

    // ---- Simple-XML

    static String money(BigDecimal value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        return "R$ " + new DecimalFormat("#,##0.00", symbols).format(value);
    }

    static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void attr(StringBuilder xml, String name, Object value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(esc(String.valueOf(value))).append('"');
        }
    }

    /**
     * A product as the app's Product model reads it, whole: the app opens a card's product page with
     * the card's product and loads nothing more, so every list carries the page's fields
     * (description, images, video, payment options, breadcrumbs, specs, sellers); detail
     * (productPage=true) adds the sku prompt of a product with several skus.
     */
    void appendProduct(StringBuilder xml, JsonNode p, boolean detail) {
        BigDecimal from = priceFrom(p), billet = billetPrice(p);
        xml.append("<product");
        attr(xml, "prodId", p.get("id").asText());
        attr(xml, "name", p.get("name").asText());
        attr(xml, "image", imageUrl(p, 0));
        attr(xml, "price", money(price(p)));
        // An amount the product lacks is written empty: the app's Money reads "" as zero.
        attr(xml, "priceFrom", from == null ? "" : money(from));
        attr(xml, "installment", installments(p) > 1 ? installmentText(p) : null);
        attr(xml, "discountedInstallment", "");
        attr(xml, "billetPrice", billet == null ? "" : money(billet));
        attr(xml, "billetDiscountPercent", billet == null ? null : p.get("billetDiscount").asText() + "%");
        attr(xml, "rating", p.has("rating") ? p.get("rating").asText() : null);
        attr(xml, "numReviews", p.path("reviews").asInt());
        attr(xml, "stock", inStock(p));
        attr(xml, "badgeImage", p.has("badge") ? p.get("badge").asText() : null);
        attr(xml, "url", mBase + "/produto/" + p.get("id").asText());
        attr(xml, "description", p.path("description").asText());
        JsonNode seller = seller(p.path("seller").asText(null));
        attr(xml, "partnerId", seller == null ? null : seller.get("id").asText());
        attr(xml, "partnerName", seller == null ? null : seller.get("name").asText());
        attr(xml, "video", p.has("video") ? p.get("video").asText() : null);
        attr(xml, "brandPrice", "");
        attr(xml, "brandDiscountedInstallment", "");
        xml.append("><images>");
        for (int i = 0; i < 2; i++) {
            xml.append("<image");
            attr(xml, "url", imageUrl(p, i));
            xml.append("/>");
        }
        xml.append("</images><skus>");
        if (detail && skus(p).size() > 1) {
            // On the product page the sku spinner's first entry asks for a choice: the app reads the
            // value emptySku as none chosen. Lists keep a real sku first, for their quick buy and favorite.
            xml.append("<sku name=\"Escolha uma opção\" value=\"emptySku\" quantity=\"0\" stock=\"false\"/>");
        }
        for (String[] sku : skus(p)) {
            int stock = Integer.parseInt(sku[2]);
            xml.append("<sku");
            attr(xml, "name", sku[0]);
            attr(xml, "value", sku[1]);
            attr(xml, "quantity", stock);
            attr(xml, "stock", stock > 0);
            attr(xml, "lastUnits", stock > 0 && stock <= 3);
            xml.append("/>");
        }
        xml.append("</skus>");
        appendDetail(xml, p);
        xml.append("</product>");
    }

    private void appendDetail(StringBuilder xml, JsonNode p) {
        xml.append("<paymentOptions>");
        appendPaymentOption(xml, p, "brandCard", Math.max(installments(p), 12));
        appendPaymentOption(xml, p, "Cartão de crédito", installments(p));
        xml.append("</paymentOptions><breadcrumbs>");
        for (String menuId : menuPath(p)) {
            JsonNode menu = mMenus.get(menuId);
            if (!isMenuRoot(menu)) {
                xml.append("<breadcrumb");
                attr(xml, "label", menu.get("name").asText());
                attr(xml, "link", mBase + (mParents.get(menuId).equals(mMenuRoot.get("id").asText()) ? "/loja/" : "/linha/") + menuId);
                xml.append("/>");
            }
        }
        xml.append("</breadcrumbs>");
        xml.append("<specTecs title=\"Descrição\"><specTec key=\"Descrição\"");
        attr(xml, "value", p.path("description").asText());
        xml.append("/></specTecs><specTecs title=\"Características\">");
        appendSpec(xml, "Marca", p.path("brand").asText());
        p.path("specs").fields().forEachRemaining(spec -> appendSpec(xml, spec.getKey(), spec.getValue().asText()));
        appendSpec(xml, "Código de barras", p.path("ean").asText());
        xml.append("</specTecs>");
        if (p.has("offers")) {
            xml.append("<marketplace exclusive=\"false\">");
            for (JsonNode offer : p.get("offers")) {
                JsonNode partner = seller(offer.get("seller").asText());
                BigDecimal price = amount(offer.get("price"));
                int parcels = Math.max(1, Math.min(offer.path("maxInstallments").asInt(1), price.divide(MIN_PARCEL, 0, RoundingMode.DOWN).intValue()));
                xml.append("<partner");
                attr(xml, "id", partner.get("id").asText());
                attr(xml, "partnerName", partner.get("name").asText());
                attr(xml, "hasPickupStore", false);
                attr(xml, "salesPrice", money(price));
                xml.append("><installment");
                attr(xml, "value", parcels + "x de " + money(price.divide(new BigDecimal(parcels), 2, RoundingMode.HALF_UP)) + " sem juros");
                xml.append("/></partner>");
            }
            xml.append("</marketplace>");
        }
        appendCrossSell(xml, p);
    }

    private static void appendSpec(StringBuilder xml, String key, String value) {
        xml.append("<specTec");
        attr(xml, "key", key);
        attr(xml, "value", value);
        xml.append("/>");
    }

    /**
     * Parcels of at least R$ 10 up to 12: interest-free up to the given count, then at 1.99% a
     * month (the Price table).
     */
    private void appendPaymentOption(StringBuilder xml, JsonNode p, String name, int interestFree) {
        BigDecimal price = price(p);
        xml.append("<paymentOption");
        attr(xml, "name", name);
        attr(xml, "monthlyInterest", interestFree >= 12 ? "0,00" : "1,99");
        attr(xml, "yearlyInterest", interestFree >= 12 ? "0,00" : "26,68");
        xml.append('>');
        for (int n = 1; n <= 12 && price.divide(new BigDecimal(n), 2, RoundingMode.DOWN).compareTo(MIN_PARCEL) >= 0; n++) {
            BigDecimal parcel = n <= interestFree ? price.divide(new BigDecimal(n), 2, RoundingMode.HALF_UP)
                    : new BigDecimal(price.doubleValue() * 0.0199 / (1 - Math.pow(1.0199, -n))).setScale(2, RoundingMode.HALF_UP);
            xml.append("<parcel");
            attr(xml, "value", n + "x de " + money(parcel) + (n <= interestFree ? "" : " com juros*"));
            attr(xml, "total", money(n <= interestFree ? price : parcel.multiply(new BigDecimal(n))));
            attr(xml, "interestRate", n <= interestFree ? "0,00%" : "1,99%");
            xml.append("/>");
        }
        xml.append("</paymentOption>");
    }

    /**
     * Items offered with the product after it is added to the cart, at their own price.
     */
    private void appendCrossSell(StringBuilder xml, JsonNode p) {
        if (p.has("crossSell")) {
            xml.append("<crossSell>");
            for (JsonNode id : p.get("crossSell")) {
                JsonNode item = product(id.asText());
                BigDecimal from = priceFrom(item);
                xml.append("<crossSellItem");
                attr(xml, "id", id.asText());
                attr(xml, "sku", skus(item).get(0)[1]);
                attr(xml, "name", item.get("name").asText());
                attr(xml, "image", imageUrl(item, 0));
                attr(xml, "price", money(from == null ? price(item) : from));
                attr(xml, "salesPrice", money(price(item)));
                attr(xml, "installment", installments(item) > 1 ? installmentText(item) : null);
                xml.append("/>");
            }
            xml.append("</crossSell>");
        }
    }

    String productListXml(List<JsonNode> products, boolean detail) {
        StringBuilder xml = new StringBuilder("<data>");
        for (JsonNode product : products) {
            appendProduct(xml, product, detail);
        }
        return xml.append("</data>").toString();
    }

    static void appendMenuItem(StringBuilder xml, JsonNode menu) {
        xml.append("<menuItem");
        attr(xml, "menuId", menu.get("id").asText());
        attr(xml, "name", menu.get("name").asText());
        attr(xml, "group", menu.path("group").asText(""));
        attr(xml, "tag", menu.path("tag").asText(""));
        attr(xml, "haveChildren", menu.path("children").size() > 0);
        xml.append("/>");
    }

    static void appendParent(StringBuilder xml, String name, List<JsonNode> items) {
        xml.append("<parent");
        attr(xml, "name", name);
        xml.append('>');
        for (JsonNode item : items) {
            appendMenuItem(xml, item);
        }
        xml.append("</parent>");
    }

    static void appendList(StringBuilder xml, String title) {
        xml.append("<list");
        attr(xml, "title", title);
        xml.append('>');
    }
}
