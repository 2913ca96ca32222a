/*
 * Builds a Cart from a shopping-cart JSON body, reading root totals first, then each line with its
 * product, store, promotions, services and stock transaction, then the optional customer and
 * coupon. Nested parsing runs top-down through private helpers: getLines calls getProduct, which
 * calls getStoreInfo, plus getPromotions and getProductServices for each line. Fields read with
 * get are required and throw NullPointerException when absent. Keys checked with has, and service
 * fields read with path, are optional and fall back to defaults. There is no error-body branch
 * here; only the status overload produces an error Cart.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartCustomer;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.CartProduct;
import com.b2w.droidwork.model.b2wapi.cart.Store;
import com.b2w.droidwork.model.b2wapi.cart.coupon.Coupon;
import com.b2w.droidwork.model.b2wapi.cart.promotion.Promotion;
import com.b2w.droidwork.model.b2wapi.cart.service.CartLineService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CartParser extends BaseApiParser<Cart> {

    @Override
    public Cart parseInput(InputStream input) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(input);

        // "id", "total" and "lines" are required at the root; "deliveryStore" is optional and
        // defaults to false.
        String id = root.get("id").asText();
        Boolean deliveryStore = false;
        if(root.has("deliveryStore")) {
            deliveryStore = root.get("deliveryStore").asBoolean();
        }
        Double total = root.get("total").asDouble();

        // Lines are parsed before the Cart is built, so a bad line fails the whole parse and no
        // partial cart is returned.
        Cart cart = new Cart(id, deliveryStore, total, getLines(root.get("lines")));

        // The customer is set only when present; it then needs "id", "token" and "guest".
        if (root.has("customer")) {
            JsonNode customerNode = root.get("customer");

            cart.setCartCustomer(new CartCustomer(
                customerNode.get("id").asText(),
                customerNode.get("token").asText(),
                customerNode.get("guest").asBoolean()
            ));
        }


        // The coupon is set only when present; it then needs both "id" and "name".
        if (root.has("coupon")) {
            JsonNode couponNode = root.get("coupon");

            cart.setCoupon(new Coupon(
                    couponNode.get("id").asText(),
                    couponNode.get("name").asText()
            ));
        }

        return cart;
    }

    /**
     * Returns lines in JSON array order. Each needs id, productSku, productId, unitSalesPrice,
     * salesPrice, quantity, type and product; "repackaged" defaults to false.
     */
    private List<CartLine> getLines(JsonNode jsonNode) throws Exception {
        List<CartLine> lines = new ArrayList<>();

        for (JsonNode objNode: jsonNode ) {

            String lineId = objNode.get("id").asText();
            String productSku = objNode.get("productSku").asText();
            String productId = objNode.get("productId").asText();
            Double unitSalesPrice = objNode.get("unitSalesPrice").asDouble();
            Double salesPrice = objNode.get("salesPrice").asDouble();
            Integer quantity = objNode.get("quantity").asInt();
            String type = objNode.get("type").asText();
            Boolean isRepackaged = false;

            if (objNode.has("repackaged")) {
                isRepackaged = objNode.get("repackaged").asBoolean();
            }

            // The argument order here differs from the read order: productId comes before
            // productSku in the constructor.
            CartLine line = new CartLine(
                lineId, productId, productSku, isRepackaged, unitSalesPrice, salesPrice, quantity, type, getProduct(objNode.get("product"))
            );

            // Promotions, stock transaction id and services are attached only when their keys
            // exist, so lines without them keep the CartLine defaults.
            if (objNode.has("promotions")) {
                line.setPromotions(getPromotions(objNode.get("promotions")));
            }

            if (objNode.has("stockTransactionId")){
                line.setStockTransactionId(objNode.get("stockTransactionId").asText());
            }

            if (objNode.has("services")){
                line.setCartLineServiceList(getProductServices(objNode.get("services")));

            }

            lines.add(line);
        }
        return lines;
    }

    /**
     * Uses path instead of get, so an absent id, optionId, serviceSku, productSku or status gives
     * an empty string instead of an exception.
     */
    private List<CartLineService> getProductServices(JsonNode serviceNodes) {
        List<CartLineService> productServiceList = new ArrayList<>();

        for (JsonNode serviceNode : serviceNodes) {
            // Prices default to a no-argument Money when absent; for example, a service with only
            // "salesPrice": 19.9 gets a default unit price and a sales price of 19.9.
            Money unitSalesPrice = new Money();
            Money salesPrice = new Money();

            if (serviceNode.has("unitSalesPrice")) {
                unitSalesPrice = new Money(serviceNode.get("unitSalesPrice").asDouble());
            }

            if (serviceNode.has("salesPrice")) {
                salesPrice = new Money(serviceNode.get("salesPrice").asDouble());
            }

            productServiceList.add(new CartLineService(
                    serviceNode.path("id").asText(),
                    serviceNode.path("optionId").asText(),
                    serviceNode.path("serviceSku").asText(),
                    serviceNode.path("productSku").asText(),
                    unitSalesPrice,
                    salesPrice,
                    serviceNode.path("status").asText()
            ));
        }

        return productServiceList;
    }

    /**
     * Every product field is required, including "store", which is passed on as possibly null.
     */
    private CartProduct getProduct(JsonNode jsonNode) throws Exception {
        String id = jsonNode.get("id").asText();
        String sku = jsonNode.get("sku").asText();
        String image = jsonNode.get("image").asText();
        String name = jsonNode.get("name").asText();
        Boolean isKit = jsonNode.get("isKit").asBoolean();
        Double price = jsonNode.get("price").asDouble();
        Double originalPrice = jsonNode.get("originalPrice").asDouble();
        Boolean isLarge = jsonNode.get("isLarge").asBoolean();
        String department = jsonNode.get("department").asText();
        String line = jsonNode.get("line").asText();
        String subClass = jsonNode.get("subClass").asText();
        Double weight = jsonNode.get("weight").asDouble();
        // The JSON key "class" is stored as the product's main class.
        String mainClass = jsonNode.get("class").asText();

        return new CartProduct(id ,sku ,image ,name ,isKit, price, originalPrice, isLarge,
                department, line, subClass, weight, mainClass, getStoreInfo(jsonNode.get("store")));
    }

    private Store getStoreInfo(JsonNode jsonNode) {

        Store store;

        // get returns null for a missing "store", so a product without a store gets a no-argument
        // Store instead of failing.
        if(jsonNode != null) {
            String id = jsonNode.get("id").asText();
            String name = jsonNode.get("name").asText();
            store = new Store(id,name);
        } else {
            store = new Store();
        }

        return store;
    }

    /**
     * Returns promotions in array order and returns an empty list for a null node. Each promotion
     * needs name, category, sourceValue, type, conditional and discountValue.
     */
    private List<Promotion> getPromotions(JsonNode jsonNode) throws Exception {
        List<Promotion> promotions = new ArrayList<>();

        if(jsonNode != null) {
            for (JsonNode objNode: jsonNode ) {

                String name = objNode.get("name").asText();
                String category = objNode.get("category").asText();
                String sourceValue = objNode.get("sourceValue").asText();
                String type = objNode.get("type").asText();
                Boolean conditional = objNode.get("conditional").asBoolean();
                Double discountValue = objNode.get("discountValue").asDouble();

                promotions.add(new Promotion(name,category, sourceValue,type,conditional, discountValue));
            }
        }

        return promotions;
    }

    @Override
    public Cart parseInput(Integer httpErrorStatus) {
        return new Cart(createErrorResponse(httpErrorStatus));
    }
}
