// Stand-in for the app's backend services (not reachable here): one JDK HTTP server on the loopback
// address that routes each request by its first path segment to the handler of that area.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The router and the shared state: the app config (read from the app's own asset), the brick and the
 * buy-button behaviour a run may set, and the catalog loaded from the data files.
 */
public class BackendServer implements HttpHandler {

    public static final int PORT = 18089;
    /**
     * The base the asset names; a server on another port rewrites it in what it serves.
     */
    static final String ASSET_BASE = "http://127.0.0.1:" + PORT;
    private static final String RUNNING_KEY = "backend.BackendServer.running";
    static final ObjectMapper MAPPER = new ObjectMapper();

    private static BackendServer sInstance;

    private final HttpServer mServer;
    private final File mRoot;
    private final String mBase;
    private final Catalog mCatalog;
    private final JsonNode mCartData;
    private final Map<String, BackendHandler> mRoutes = new HashMap<>();
    private final ObjectNode mBricks = MAPPER.createObjectNode();
    private String mBuyButtonActive;

    private BackendServer(int port, File root) throws IOException {
        mRoot = root;
        mBase = "http://127.0.0.1:" + port;
        mCatalog = new Catalog(readData("catalog.json"), readData("home.json"), readData("reviews.json"), mBase);
        mCartData = readData("cart.json");
        route(new ConfigHandler(this), "config-mobile");
        route(new CatalogHandler(this), "catalog");
        route(new SpaceyHandler(this), "spacey");
        route(new RecommendationHandler(this), "rr");
        route(new HermesHandler(this), "hermes");
        CartHandler carts = new CartHandler(this);
        route(carts, "cart");
        CheckoutHandler checkouts = new CheckoutHandler(this, carts);
        route(checkouts, "checkout");
        route(new OrderHandler(this, carts, checkouts), "order");
        FreightHandler freight = new FreightHandler(this, carts);
        route(freight, "freight");
        checkouts.mPdg = new PdgHandler(this, carts, checkouts, freight);
        route(checkouts.mPdg, "pdg");
        route(new ImageHandler(this), "images");
        route(new LasaHandler(this, readData("lasa.json")), "lasa");
        route(new RatingHandler(this, readData("reviews.json")), "rating");
        route(new ProductServiceHandler(this), "product-services");
        route(new BrowseHandler(this), "search", "offer");
        route(new SavedProductHandler(this), "saved-products");
        ZipCodeHandler zipCodes = new ZipCodeHandler(this, readData("zipcodes.json"));
        route(zipCodes, "zipcode");
        route(new CustomerHandler(this, readData("customers.json"), zipCodes), "account", "customer");
        route(new PaymentHandler(this), "payment");
        route(new FeedbackHandler(this), "feedback", "librato");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /**
     * Starts the server, or returns the one already running. A server left by another class loader
     * (a second Robolectric sandbox) is stopped first, so the state a run sets is the state served.
     */
    public static synchronized BackendServer start(int port) {
        if (sInstance != null) {
            return sInstance;
        }
        Object other = System.getProperties().get(RUNNING_KEY);
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        try {
            BackendServer server = new BackendServer(port, new File(System.getProperty("backend.root", System.getProperty("user.dir"))));
            server.mServer.start();
            System.getProperties().put(RUNNING_KEY, server.mServer);
            sInstance = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public static synchronized BackendServer get() {
        return sInstance;
    }

    public synchronized void stop() {
        mServer.stop(0);
        System.getProperties().remove(RUNNING_KEY);
        sInstance = null;
    }

    /**
     * Runs alone: java backend.BackendServer [port] [project root].
     */
    public static void main(String[] args) {
        if (args.length > 1) {
            System.setProperty("backend.root", args[1]);
        }
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("backend stand-in on " + server.getBase() + " (project " + server.mRoot.getAbsolutePath() + ")");
    }

    public String getBase() {
        return mBase;
    }

    Catalog getCatalog() {
        return mCatalog;
    }

    /**
     * Coupons, vouchers and what the cart's services compute with (cart.json).
     */
    JsonNode getCartData() {
        return mCartData;
    }

    /**
     * Sets a brick the served config carries: type "hard" blocks, any other type can be dismissed.
     */
    public synchronized void setBrick(String type, String title, String displayText, String... versions) {
        ObjectNode brick = mBricks.putObject(type);
        brick.put("title", title);
        brick.put("display_text", displayText);
        for (String version : versions) {
            brick.withArray("versions").add(version);
        }
    }

    /**
     * Changes a catalog product as the shop would: field "price" (its price) or "stock" (the stock
     * of the product and of each of its skus).
     */
    public void changeProduct(String id, String field, double value) {
        mCatalog.change(id, field, value);
    }

    /**
     * What the push service keeps: a device token's registration, or with "pushId/token" the
     * result the app reported for that push; null if none.
     */
    public JsonNode hermes(String key) {
        return ((HermesHandler) mRoutes.get("hermes")).state(key);
    }

    public synchronized void clearBricks() {
        mBricks.removeAll();
    }

    /**
     * Sets the buy-button behaviour the served config gives every version ("true" the new one, which opens
     * the cart, "false" the old one with the cross-sell dialog); null serves the asset's own.
     */
    public synchronized void setBuyButtonActive(String active) {
        mBuyButtonActive = active;
    }

    synchronized String getBuyButtonActive() {
        return mBuyButtonActive;
    }

    synchronized ObjectNode getBricks() {
        return mBricks.deepCopy();
    }

    /**
     * A file of the project, e.g. "src/main/assets/appConfig.json", with the asset base rewritten to
     * this server's base.
     */
    String readProjectFile(String path) throws IOException {
        String text = new String(Files.readAllBytes(new File(mRoot, path).toPath()), StandardCharsets.UTF_8);
        return text.replace(ASSET_BASE, mBase);
    }

    /**
     * A data file: from the class path (stubs/backend/data is a test resource root), else from the
     * project tree.
     */
    JsonNode readData(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            if (in != null) {
                return MAPPER.readTree(in);
            }
        }
        return MAPPER.readTree(new File(mRoot, "stubs/backend/data/backend/" + name));
    }

    /**
     * The handler of an area, for a run that reads what it recorded.
     */
    public Object handler(String prefix) {
        return mRoutes.get(prefix);
    }

    private void route(BackendHandler handler, String... prefixes) {
        for (String prefix : prefixes) {
            mRoutes.put(prefix, handler);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.replaceFirst("^/+", "").split("/", 2);
        BackendHandler handler = mRoutes.get(parts[0]);
        try {
            if (handler == null) {
                BackendHandler.error(exchange, 404, "NOT_FOUND", "Nenhum serviço em " + path);
            } else {
                handler.handle(exchange, parts.length > 1 ? parts[1] : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                BackendHandler.error(exchange, 500, "INTERNAL_ERROR", String.valueOf(e));
            } catch (IOException alreadySent) {
                // the answer had started: the client sees it cut short
            }
        } finally {
            exchange.close();
        }
    }
}
