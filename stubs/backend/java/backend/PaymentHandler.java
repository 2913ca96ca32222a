// Stand-in for the app's backend services (not reachable here): the payment service's card check. The brand
// comes from the number's (or bin's) prefix; a whole number must also pass the Luhn check.
package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.util.List;

class PaymentHandler extends BackendHandler {

    /**
     * Prefix patterns in the order they are tried, with the brand, its security code length and card lengths.
     */
    private static final String[][] BRANDS = {
            {"(606282|3841).*", "hipercard", "3", "13,16,19"},
            {"(50|5067|509).*", "aura", "3", "16,19"},
            {"3[47].*", "amex", "4", "15"},
            {"(30[0-5]|36|38).*", "diners", "3", "14"},
            {"(5[1-5]|2[2-7]).*", "mastercard", "3", "16"},
            {"4.*", "visa", "3", "13,16"},
    };

    PaymentHandler(BackendServer server) {
        super(server);
    }

    static String[] brand(String number) {
        for (String[] brand : BRANDS) {
            if (number.matches("\\d{6,19}") && number.matches(brand[0])) {
                return brand;
            }
        }
        return null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        if (!authorized(exchange, "payment_service")) {
            return;
        }
        List<String> s = segments(path);
        boolean byBin = s.size() == 1 && param(query(exchange), "bin") != null;
        String number = byBin ? param(query(exchange), "bin") : s.size() == 2 ? s.get(1) : "";
        String[] brand = s.isEmpty() || !"credit-card".equals(s.get(0)) ? null : brand(number);
        if (brand == null || !byBin && (!luhn(number) || !("," + brand[3] + ",").contains("," + number.length() + ","))) {
            error(exchange, 422, "INVALID_CREDIT_CARD", "Cartão não reconhecido");
            return;
        }
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", brand[1]);
        body.put("securityCodeLength", Integer.parseInt(brand[2]));
        for (String length : brand[3].split(",")) {
            body.withArray("cardLengths").add(Integer.parseInt(length));
        }
        json(exchange, 200, body);
    }
}
