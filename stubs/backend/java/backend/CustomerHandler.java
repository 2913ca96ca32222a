// Stand-in for the app's backend services (not reachable here): the account and customer services. Customers
// (seeded from customers.json), their passwords, tokens, addresses, credit cards and one-click setting live in
// memory; sign-up checks each field (e-mail free, CPF/CNPJ check digits, birthday, phone, known zip code).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomerHandler extends BackendHandler {

    /**
     * Customers by id: id, email, password, token, oneClick, optIn, type, telephones, addresses[], cards{},
     * oneClickCard (the card one-click buys with, or absent).
     */
    private final Map<String, ObjectNode> mCustomers = new ConcurrentHashMap<>();
    private final Map<String, String> mIdsByEmail = new ConcurrentHashMap<>();
    private final Map<String, Integer> mPasswordMails = new ConcurrentHashMap<>();
    private final AtomicInteger mSequence = new AtomicInteger(100);
    private final ZipCodeHandler mZipCodes;

    CustomerHandler(BackendServer server, JsonNode seed, ZipCodeHandler zipCodes) {
        super(server);
        mZipCodes = zipCodes;
        for (JsonNode customer : seed) {
            store(((ObjectNode) customer).deepCopy());
        }
    }

    private void store(ObjectNode customer) {
        mCustomers.put(customer.get("id").asText(), customer);
        mIdsByEmail.put(customer.get("email").asText().toLowerCase(), customer.get("id").asText());
        if (!customer.has("addresses")) {
            customer.putArray("addresses");
        }
        customer.with("cards");
    }

    /**
     * How many password e-mails an address was sent.
     */
    public int passwordMails(String email) {
        return mPasswordMails.getOrDefault(email.toLowerCase(), 0);
    }

    /**
     * Adds a person customer for a run (as a finished sign-up would), with one main address at a known zip
     * code; returns its id.
     */
    public String addCustomer(String email, String password, String fullName) {
        ObjectNode customer = BackendServer.MAPPER.createObjectNode();
        customer.put("id", "cli-" + mSequence.incrementAndGet());
        customer.put("email", email);
        customer.put("password", password);
        customer.put("token", "");
        customer.put("oneClick", false);
        customer.put("optIn", false);
        ObjectNode pf = customer.putObject("type").putObject("pf");
        pf.put("fullName", fullName);
        pf.put("nickname", fullName.split(" ")[0]);
        pf.put("cpf", "52998224725");
        pf.put("gender", "F");
        pf.put("birthday", "1988-03-15");
        customer.putObject("telephones").putObject("main").put("ddd", "21").put("number", "987654321");
        store(customer);
        ObjectNode address = mZipCodes.byZip("20040002").deepCopy();
        address.put("number", "15");
        address.put("reference", "");
        addAddress(customer, address.put("name", "Casa"));
        return customer.get("id").asText();
    }

    /**
     * The stored customer with this e-mail, for a run that checks what the app changed.
     */
    public JsonNode customer(String email) {
        return byEmail(email);
    }

    /**
     * Whether the customer with this e-mail buys with one click (a card associated with an address).
     */
    public boolean oneClick(String email) {
        ObjectNode customer = byEmail(email);
        return customer != null && customer.hasNonNull("oneClickCard");
    }

    @Override
    void handle(HttpExchange exchange, String path) throws Exception {
        List<String> s = segments(path);
        boolean account = !s.isEmpty() && "account".equals(s.get(0));
        if (!authorized(exchange, account ? "account_service" : "customer_service")) {
            return;
        }
        if (account && s.size() == 2 && isMethod(exchange, "POST")) {
            login(exchange, s.get(1), body(exchange));
        } else if (account && s.size() == 5 && "retrieve".equals(s.get(4)) && isMethod(exchange, "POST")) {
            retrievePassword(exchange, s.get(1));
        } else if (account && s.size() == 3 && "password".equals(s.get(2)) && isMethod(exchange, "PUT")) {
            changePassword(exchange, s.get(1), body(exchange));
        } else if (!account && s.size() == 1 && isMethod(exchange, "POST")) {
            create(exchange, (ObjectNode) body(exchange), "true".equals(param(query(exchange), "persist")));
        } else if (!account && s.size() >= 2) {
            ObjectNode customer = mCustomers.get(s.get(1));
            if (customer == null || !customer.get("token").asText().equals(param(query(exchange), "token"))) {
                error(exchange, 403, "INVALID_TOKEN", "Token inválido para o cliente " + s.get(1));
            } else {
                customer(exchange, customer, s.subList(2, s.size()));
            }
        } else {
            error(exchange, 404, "NOT_FOUND", "Não há " + exchange.getRequestMethod() + " " + path);
        }
    }

    private void customer(HttpExchange exchange, ObjectNode customer, List<String> s) throws Exception {
        String area = s.isEmpty() ? "" : s.get(0);
        if (s.isEmpty() && isMethod(exchange, "GET")) {
            json(exchange, 200, render(customer));
        } else if (s.isEmpty() && isMethod(exchange, "POST")) {
            update(exchange, customer, (ObjectNode) body(exchange));
        } else if ("address".equals(area)) {
            address(exchange, customer, s);
        } else if ("one-click".equals(area) && isMethod(exchange, "GET")) {
            oneClick(exchange, customer);
        } else if ("credit-card".equals(area)) {
            creditCard(exchange, customer, s);
        } else {
            error(exchange, 404, "NOT_FOUND", "Cliente não tem " + exchange.getRequestMethod() + " " + String.join("/", s));
        }
    }

    // ---- account

    private void login(HttpExchange exchange, String email, JsonNode request) throws Exception {
        ObjectNode customer = byEmail(email);
        if (customer == null || !customer.get("password").asText().equals(request.path("password").asText())) {
            error(exchange, 403, "INVALID_CREDENTIALS", "E-mail ou senha incorretos");
            return;
        }
        if (customer.get("token").asText().isEmpty()) {
            // one session token per customer, shared by every screen that signed in
            customer.put("token", UUID.randomUUID().toString());
        }
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", customer.get("email").asText());
        body.put("token", customer.get("token").asText());
        ObjectNode link = body.putObject("link");
        link.put("id", customer.get("id").asText());
        link.put("rel", "customer");
        link.put("href", "/customer/" + customer.get("id").asText());
        json(exchange, 200, body);
    }

    private void retrievePassword(HttpExchange exchange, String email) throws Exception {
        if (byEmail(email) == null) {
            error(exchange, 404, "ACCOUNT_NOT_FOUND", "Não há conta para " + email);
            return;
        }
        mPasswordMails.merge(email.toLowerCase(), 1, Integer::sum);
        send(exchange, 204, "application/json", new byte[0]);
    }

    private void changePassword(HttpExchange exchange, String email, JsonNode request) throws Exception {
        ObjectNode customer = byEmail(email);
        if (customer == null || !customer.get("token").asText().equals(param(query(exchange), "token"))) {
            error(exchange, 403, "INVALID_TOKEN", "Token inválido");
        } else if (!customer.get("password").asText().equals(request.path("password").asText())) {
            error(exchange, 403, "INVALID_CREDENTIALS", "Senha atual incorreta");
        } else if (request.path("newPassword").asText().length() < 5) {
            validation(exchange, fieldError(BackendServer.MAPPER.createArrayNode(), "newPassword", "A senha deve ter de 5 a 8 caracteres"));
        } else {
            customer.put("password", request.get("newPassword").asText());
            send(exchange, 204, "application/json", new byte[0]);
        }
    }

    private ObjectNode byEmail(String email) {
        String id = mIdsByEmail.get(email.toLowerCase());
        return id == null ? null : mCustomers.get(id);
    }

    // ---- customer

    /**
     * A trial (persist=false) only checks: 409 for a taken e-mail, else 422 with every field error (a customer
     * without address is complete but for its "address"), else 200 with no body. persist=true stores the
     * customer and its address as main and answers 201 with the id and a token.
     */
    private void create(HttpExchange exchange, ObjectNode request, boolean persist) throws Exception {
        String email = request.at("/account/id").asText();
        if (byEmail(email) != null) {
            error(exchange, 409, "EMAIL_ALREADY_REGISTERED", "O e-mail " + email + " já está cadastrado");
            return;
        }
        ArrayNode errors = BackendServer.MAPPER.createArrayNode();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            fieldError(errors, "email", "E-mail inválido");
        }
        if (request.at("/account/password").asText().length() < 5) {
            fieldError(errors, "password", "A senha deve ter de 5 a 8 caracteres");
        }
        checkData(errors, request);
        if (!request.hasNonNull("address")) {
            fieldError(errors, "address", "Informe o endereço");
        } else {
            checkAddress(errors, request.get("address"));
        }
        if (errors.size() > 0) {
            validation(exchange, errors);
        } else if (!persist) {
            send(exchange, 200, "application/json", new byte[0]);
        } else {
            ObjectNode customer = BackendServer.MAPPER.createObjectNode();
            customer.put("id", "cli-" + mSequence.incrementAndGet());
            customer.put("email", email);
            customer.put("password", request.at("/account/password").asText());
            customer.put("token", UUID.randomUUID().toString());
            customer.put("oneClick", false);
            customer.put("optIn", false);
            customer.set("type", request.get("type"));
            customer.set("telephones", request.get("telephones"));
            store(customer);
            addAddress(customer, (ObjectNode) request.get("address")).put("main", true);
            ObjectNode body = BackendServer.MAPPER.createObjectNode();
            body.put("id", customer.get("id").asText());
            body.put("token", customer.get("token").asText());
            json(exchange, 201, body);
        }
    }

    /**
     * Updates the person or company data and phone; the e-mail and document stay.
     */
    private void update(HttpExchange exchange, ObjectNode customer, ObjectNode request) throws Exception {
        ObjectNode type = request.with("type");
        String kind = customer.get("type").has("pf") ? "pf" : "pj";
        String document = "pf".equals(kind) ? "cpf" : "cnpj";
        if (type.has(kind)) {
            type.with(kind).put(document, customer.at("/type/" + kind + "/" + document).asText());
        }
        ArrayNode errors = BackendServer.MAPPER.createArrayNode();
        checkData(errors, request);
        if (errors.size() > 0) {
            validation(exchange, errors);
            return;
        }
        customer.set("type", type);
        customer.set("telephones", request.get("telephones"));
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("id", customer.get("id").asText());
        json(exchange, 200, body);
    }

    private void checkData(ArrayNode errors, JsonNode request) {
        JsonNode pf = request.at("/type/pf");
        JsonNode pj = request.at("/type/pj");
        if (pf.isObject()) {
            if (pf.path("fullName").asText().trim().split("\\s+").length < 2) {
                fieldError(errors, "fullName", "Informe nome e sobrenome");
            }
            if (!checkDigits(pf.path("cpf").asText(), new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2})) {
                fieldError(errors, "cpf", "CPF inválido");
            }
            try {
                if (!LocalDate.parse(pf.path("birthday").asText()).isBefore(LocalDate.now().minusYears(12))) {
                    fieldError(errors, "birthday", "É preciso ter mais de 12 anos");
                }
            } catch (RuntimeException e) {
                fieldError(errors, "birthday", "Data de nascimento inválida");
            }
        } else if (pj.isObject()) {
            if (!checkDigits(pj.path("cnpj").asText(), new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2})) {
                fieldError(errors, "cnpj", "CNPJ inválido");
            }
            for (String field : new String[]{"corporateName", "responsibleName"}) {
                if (pj.path(field).asText().trim().isEmpty()) {
                    fieldError(errors, field, "Campo obrigatório");
                }
            }
            if (!"EXEMPT_FROM_TAXES".equals(pj.path("indicatorIERecipient").asText())
                    && !pj.path("stateInscription").asText().matches("\\d{8,14}")) {
                fieldError(errors, "stateInscription", "Inscrição estadual inválida");
            }
        } else {
            fieldError(errors, "type", "Informe os dados de pessoa física ou jurídica");
        }
        JsonNode phone = request.at("/telephones/main");
        if (!phone.path("ddd").asText().matches("[1-9][1-9]")) {
            fieldError(errors, "ddd", "DDD inválido");
        } else if (!phone.path("number").asText().matches("\\d{8,9}")) {
            fieldError(errors, "number", "Telefone inválido");
        }
    }

    /**
     * The check digits of a CPF (weights from 10) or CNPJ (weights from 5), computed mod 11.
     */
    static boolean checkDigits(String document, int[] weights) {
        if (!document.matches("\\d{" + (weights.length + 2) + "}") || document.chars().distinct().count() == 1) {
            return false;
        }
        for (int digit = 0; digit < 2; digit++) {
            int sum = 0;
            for (int i = 0; i < weights.length + digit; i++) {
                int weight = digit == 0 ? weights[i] : i == 0 ? weights[0] + 1 : weights[i - 1];
                sum += (document.charAt(i) - '0') * weight;
            }
            int check = sum % 11 < 2 ? 0 : 11 - sum % 11;
            if (document.charAt(weights.length + digit) - '0' != check) {
                return false;
            }
        }
        return true;
    }

    private ObjectNode render(ObjectNode customer) {
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        for (String field : new String[]{"id", "email", "oneClick", "optIn", "type", "telephones"}) {
            body.set(field, customer.get(field));
        }
        return body;
    }

    // ---- addresses

    private void address(HttpExchange exchange, ObjectNode customer, List<String> s) throws Exception {
        ArrayNode addresses = (ArrayNode) customer.get("addresses");
        ObjectNode address = s.size() < 2 ? null : find(addresses, s.get(1));
        if (s.size() >= 2 && address == null) {
            error(exchange, 404, "ADDRESS_NOT_FOUND", "Endereço " + s.get(1) + " não encontrado");
        } else if (s.size() == 1 && isMethod(exchange, "GET")) {
            json(exchange, 200, addressList(addresses));
        } else if (s.size() == 2 && isMethod(exchange, "GET")) {
            json(exchange, 200, address);
        } else if (s.size() == 1 && isMethod(exchange, "POST") || s.size() == 2 && isMethod(exchange, "PUT")) {
            ObjectNode request = (ObjectNode) body(exchange);
            ArrayNode errors = checkAddress(BackendServer.MAPPER.createArrayNode(), request);
            if (errors.size() > 0) {
                validation(exchange, errors);
            } else if (address == null) {
                ArrayNode created = BackendServer.MAPPER.createArrayNode().add(addAddress(customer, request));
                json(exchange, 201, BackendServer.MAPPER.createObjectNode().set("addresses", created));
            } else {
                request.put("id", address.get("id").asText());
                request.put("main", address.get("main").asBoolean());
                request.put("blockDelivery", false);
                address.setAll(request);
                json(exchange, 200, addressList(addresses));
            }
        } else if (s.size() == 3 && "main".equals(s.get(2)) && isMethod(exchange, "PUT")) {
            for (JsonNode each : addresses) {
                ((ObjectNode) each).put("main", each == address);
            }
            json(exchange, 200, addressList(addresses));
        } else if (s.size() == 2 && isMethod(exchange, "DELETE")) {
            if (address.get("main").asBoolean()) {
                error(exchange, 422, "MAIN_ADDRESS", "O endereço principal não pode ser removido");
                return;
            }
            for (Iterator<JsonNode> it = addresses.iterator(); it.hasNext(); ) {
                if (it.next() == address) {
                    it.remove();
                }
            }
            if (address.get("id").asText().equals(customer.path("oneClickAddress").asText())) {
                customer.remove("oneClickCard");
                customer.put("oneClick", false);
            }
            json(exchange, 200, addressList(addresses));
        } else {
            error(exchange, 405, "METHOD_NOT_ALLOWED", "Endereço não aceita " + exchange.getRequestMethod());
        }
    }

    private ObjectNode addAddress(ObjectNode customer, ObjectNode address) {
        ArrayNode addresses = (ArrayNode) customer.get("addresses");
        address.put("id", customer.get("id").asText() + "-end-" + mSequence.incrementAndGet());
        address.put("main", addresses.size() == 0);
        address.put("blockDelivery", false);
        if (!address.hasNonNull("name")) {
            address.put("name", "Endereço " + (addresses.size() + 1));
        }
        addresses.add(address);
        return address;
    }

    private ArrayNode checkAddress(ArrayNode errors, JsonNode address) {
        String zipCode = address.path("zipCode").asText();
        if (mZipCodes.byZip(zipCode) == null) {
            fieldError(errors, "address.zipCode", "CEP não encontrado");
        }
        for (String field : new String[]{"address", "number", "neighborhood", "city", "state"}) {
            if (address.path(field).asText().trim().isEmpty()) {
                fieldError(errors, "address." + field, "Campo obrigatório");
            }
        }
        return errors;
    }

    private static ObjectNode find(ArrayNode items, String id) {
        for (JsonNode item : items) {
            if (id.equals(item.path("id").asText())) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    private static ObjectNode addressList(ArrayNode addresses) {
        return (ObjectNode) BackendServer.MAPPER.createObjectNode().set("addresses", addresses);
    }

    // ---- credit cards and one-click

    /**
     * One element: active with the card and address it buys with, or inactive with no links.
     */
    private void oneClick(HttpExchange exchange, ObjectNode customer) throws Exception {
        ArrayNode body = BackendServer.MAPPER.createArrayNode();
        ObjectNode info = body.addObject();
        boolean active = customer.hasNonNull("oneClickCard");
        info.put("id", "oc-" + customer.get("id").asText());
        info.put("active", active);
        ObjectNode links = info.putObject("_links");
        if (active) {
            links.putObject("creditCard").put("id", customer.get("oneClickCard").asText());
            links.putObject("address").put("id", customer.get("oneClickAddress").asText());
        }
        json(exchange, 200, body);
    }

    private void creditCard(HttpExchange exchange, ObjectNode customer, List<String> s) throws Exception {
        ObjectNode cards = customer.with("cards");
        ObjectNode card = s.size() < 2 ? null : (ObjectNode) cards.get(s.get(1));
        if (s.size() == 1 && isMethod(exchange, "POST")) {
            ObjectNode request = (ObjectNode) body(exchange);
            ArrayNode errors = checkCard(request);
            if (errors.size() > 0) {
                validation(exchange, errors);
                return;
            }
            String number = request.get("number").asText();
            String id = "cc-" + mSequence.incrementAndGet();
            ObjectNode created = cards.putObject(id);
            created.put("id", id);
            created.put("number", "**** **** **** " + number.substring(number.length() - 4));
            created.put("criptoNumber", Integer.toHexString(number.hashCode()));
            created.put("holderName", request.path("holderName").asText());
            created.put("expirationDate", request.path("expirationDate").asText());
            created.put("bin", number.substring(0, 6));
            created.put("main", cards.size() == 1);
            json(exchange, 201, BackendServer.MAPPER.createObjectNode().put("id", created.get("id").asText()));
        } else if (card == null) {
            error(exchange, 404, "CREDIT_CARD_NOT_FOUND", "Cartão não encontrado");
        } else if (s.size() == 2 && isMethod(exchange, "GET")) {
            json(exchange, 200, card);
        } else if (s.size() == 2 && isMethod(exchange, "DELETE")) {
            cards.remove(s.get(1));
            if (s.get(1).equals(customer.path("oneClickCard").asText())) {
                customer.remove("oneClickCard");
                customer.put("oneClick", false);
            }
            send(exchange, 204, "application/json", new byte[0]);
        } else if (s.size() == 4 && "associate-address".equals(s.get(3)) && isMethod(exchange, "POST")) {
            String addressId = body(exchange).path("addressId").asText();
            if (find((ArrayNode) customer.get("addresses"), addressId) == null) {
                validation(exchange, fieldError(BackendServer.MAPPER.createArrayNode(), "addressId", "Endereço não encontrado"));
                return;
            }
            customer.put("oneClickCard", s.get(1));
            customer.put("oneClickAddress", addressId);
            customer.put("oneClick", true);
            json(exchange, 200, BackendServer.MAPPER.createObjectNode().put("id", "oc-" + customer.get("id").asText()));
        } else {
            error(exchange, 405, "METHOD_NOT_ALLOWED", "Cartão não aceita " + exchange.getRequestMethod());
        }
    }

    /**
     * A known brand and a number that passes the Luhn check; an expiration date not past.
     */
    private static ArrayNode checkCard(JsonNode card) {
        ArrayNode errors = BackendServer.MAPPER.createArrayNode();
        String number = card.path("number").asText();
        if (PaymentHandler.brand(number) == null || !PaymentHandler.luhn(number)) {
            fieldError(errors, "creditCard.number", "Número de cartão inválido");
        }
        if (card.path("holderName").asText().trim().isEmpty()) {
            fieldError(errors, "creditCard.holderName", "Informe o nome impresso no cartão");
        }
        String expiration = card.path("expirationDate").asText();
        if (!expiration.matches("\\d{4}-\\d{2}") || expiration.compareTo(LocalDate.now().toString().substring(0, 7)) < 0) {
            fieldError(errors, "creditCard.expirationDate", "Cartão vencido ou validade inválida");
        }
        return errors;
    }

    // ---- errors

    static ArrayNode fieldError(ArrayNode errors, String field, String message) {
        ObjectNode error = errors.addObject();
        error.put("fieldName", field);
        error.put("restrictionType", "Invalid");
        error.put("message", message);
        return errors;
    }

    static void validation(HttpExchange exchange, ArrayNode errors) throws Exception {
        ObjectNode body = BackendServer.MAPPER.createObjectNode();
        body.put("httpStatusCode", 422);
        body.put("errorCode", "VALIDATION_ERROR");
        body.put("message", errors.get(0).get("message").asText());
        body.set("validationErrors", errors);
        json(exchange, 422, body);
    }
}
