/*
 * Parses a checkout reply into a Checkout. A body with "id" is a success: its core amounts and
 * address ids are required, and freight, vouchers and stock transactions attach only when their
 * keys exist. A body without "id" is read as an API error body.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.b2wapi.checkout.freight.CheckoutFreight;
import com.b2w.droidwork.model.b2wapi.checkout.stock.StockTransaction;
import com.b2w.droidwork.model.b2wapi.checkout.voucher.Voucher;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CheckoutParser extends BaseApiParser<Checkout> {

    /**
     * Freight status that marks the freight as unusable; such freight is left off the checkout.
     */
    private final String STATUS_INVALID = "INVALID";

    @Override
    public Checkout parseInput(Integer httpErrorStatus) {
        return new Checkout(createErrorResponse(httpErrorStatus));
    }

    @Override
    public Checkout parseInput(InputStream input) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(input);
        Checkout checkout;

        // The presence of "id" alone decides success; cartId, deliveryAddressId, billingAddressId,
        // amountDue and total are then required.
        if (root.has("id")) {
            String id = root.get("id").asText();
            String cartId = root.get("cartId").asText();
            String deliveryAddressId = root.get("deliveryAddressId").asText();
            String billingAddressId = root.get("billingAddressId").asText();
            Double amountDue = root.get("amountDue").asDouble();
            Double total = root.get("total").asDouble();

            checkout = new Checkout(id, cartId, deliveryAddressId, billingAddressId, amountDue, total);

            if (root.has("freight")) {
                JsonNode freightNode = root.get("freight");
                // Freight is set only when "status" exists and is not "INVALID"; a freight object
                // with no status is skipped.
                if (freightNode.has("status") && !STATUS_INVALID.equals(freightNode.get("status").asText())) {
                    // doubleValue gives 0.0 for a non-numeric "price", whereas a missing "price"
                    // throws NullPointerException.
                    checkout.setCheckoutFreight(new CheckoutFreight(null, freightNode.get("price").doubleValue()));
                }
            }

            // Each voucher needs number, totalAmount and usedAmount; the list keeps JSON order.
            if (root.has("vouchers")) {
                JsonNode voucherNodes = root.get("vouchers");

                List<Voucher> voucherList = new ArrayList<>();

                for (JsonNode voucherNode: voucherNodes) {
                    voucherList.add(new Voucher(
                        voucherNode.get("number").asText(),
                        voucherNode.get("totalAmount").asDouble(),
                        voucherNode.get("usedAmount").asDouble()
                    ));
                }

                checkout.setVoucherList(voucherList);
            }

            // Each stock transaction links a transaction "id" to a cart "lineId", both required.
            if (root.has("stockTransactions")) {
                JsonNode stockNodes = root.get("stockTransactions");
                List<StockTransaction> stockTransactionList = new ArrayList<>();

                for (JsonNode stockNode: stockNodes) {
                    stockTransactionList.add(new StockTransaction(
                        stockNode.get("id").asText(),
                        stockNode.get("lineId").asText()
                    ));
                }
                checkout.setStockTransactionList(stockTransactionList);
            }

        } else {
            // Without "id", the body must carry the error fields that createErrorResponse
            // requires.
            checkout = new Checkout(createErrorResponse(root));
        }

        return checkout;
    }
}
