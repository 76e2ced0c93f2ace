package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ch.nth.payment.internal.request.SecurityUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in for the carrier-billing payment server, which can't be had here: a plain JDK HTTP
 * server on 127.0.0.1 that answers the library's calls (initPayment, requestInfo, verifyPayment,
 * cancelPayment, closePayment), the payment page, the android configuration and the DMS layout
 * data, from the products and files in stubs/. It answers unpaid: a session stays INITIALIZED, or
 * CLOSED once cancelled or closed; only a test's own call to {@link #setStatus} sets another.
 */
public class PaymentServerStub {

    public static final String API_KEY = "app1";
    public static final String API_SECRET = "this.is.a.secret";
    private static final String BASE_PATH = "/v1/payment/";
    private static final String DMS_AUTHORIZATION = "ApiKey dms1:dms.secret";
    private static final Path FILES = Paths.get("stubs");

    private final HttpServer mServer;
    private final Properties mProducts = new Properties();
    private final Map<String, Map<String, String>> mSessions = new ConcurrentHashMap<>();
    private final AtomicInteger mCounter = new AtomicInteger(1000);

    public PaymentServerStub(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(FILES.resolve("products.properties"))) {
            mProducts.load(reader);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(BASE_PATH, this::handle);
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A test's own call: gives the session another status, e.g. PAYMENTCOMPLETE. */
    public void setStatus(String sessionId, String status) {
        mSessions.get(sessionId).put("status", status);
    }

    public static void main(String[] args) throws IOException {
        PaymentServerStub server = new PaymentServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("payment server stand-in at " + server.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (route.startsWith("page/")) {
                Map<String, String> session = mSessions.get(route.substring("page/".length()));
                send(exchange, session == null ? 404 : 200, "text/html", session == null ? "" :
                        "<html><body><a id=\"done\" href=\"" + session.get("callbackUrl") + "\">Back to the app</a></body></html>");
            } else if (route.equals("config")) {
                send(exchange, 200, "text/xml", readFile("config.plist"));
            } else if (route.equals("dms")) {
                boolean allowed = DMS_AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"));
                send(exchange, allowed ? 200 : 401, "application/json", allowed ? readFile("layout.json") : "");
            } else if (route.equals("logo.png")) {
                byte[] logo = Files.readAllBytes(FILES.resolve("logo.png"));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, logo.length);
                exchange.getResponseBody().write(logo);
                exchange.close();
            } else if (!isSigned(exchange)) {
                send(exchange, 401, "application/json", "{}");
            } else {
                JSONObject answer = answer(route, query);
                send(exchange, answer == null ? 404 : 200, "application/json", answer == null ? "{}" : answer.toString());
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The JSON answer of a signed API call, or null for an unknown route, product or session. */
    private JSONObject answer(String route, Map<String, String> query) throws Exception {
        if (route.equals("initPayment")) {
            String pid = query.get("pid");
            if (!mProducts.containsKey(pid + ".androidDisplayType")) {
                return null;
            }
            String number = String.valueOf(mCounter.incrementAndGet());
            Map<String, String> session = new ConcurrentHashMap<>();
            session.put("sessionId", "S" + number);
            session.put("requestId", "R" + number);
            session.put("pid", pid);
            session.put("callbackUrl", query.get("callbackUrl"));
            session.put("status", "INITIALIZED");
            mSessions.put(session.get("sessionId"), session);
            return new JSONObject()
                    .put("requestId", session.get("requestId"))
                    .put("sessionId", session.get("sessionId"))
                    .put("redirectUrl", getBaseUrl() + "page/" + session.get("sessionId"));
        }
        Map<String, String> session = query.containsKey("sessionId")
                ? mSessions.get(query.get("sessionId")) : findByRequestId(query.get("requestId"));
        if (session == null) {
            return null;
        }
        switch (route) {
            case "requestInfo":
                JSONObject info = new JSONObject()
                        .put("sessionId", session.get("sessionId"))
                        .put("sessionStatus", session.get("status"));
                for (String field : new String[]{"flowAuthorizationType", "androidDisplayType", "flowType",
                        "smsServiceUri", "smsServiceResponse", "smsConfirmationUri", "smsConfirmationResponse",
                        "smsContent", "price", "currency", "androidConfigurationUrl"}) {
                    info.put(field, product(session.get("pid"), field));
                }
                return info;
            case "verifyPayment":
                return new JSONObject()
                        .put("sessionId", session.get("sessionId"))
                        .put("pid", session.get("pid"))
                        .put("status", session.get("status"))
                        .put("currencyCode", product(session.get("pid"), "currency"));
            case "cancelPayment":
            case "closePayment":
                session.put("status", "CLOSED");
                return new JSONObject();
            default:
                return null;
        }
    }

    private Map<String, String> findByRequestId(String requestId) {
        for (Map<String, String> session : mSessions.values()) {
            if (session.get("requestId").equals(requestId)) {
                return session;
            }
        }
        return null;
    }

    private String product(String pid, String field) {
        return mProducts.getProperty(pid + "." + field, "").replace("{base}", getBaseUrl());
    }

    private String readFile(String name) throws IOException {
        return new String(Files.readAllBytes(FILES.resolve(name)), StandardCharsets.UTF_8).replace("{base}", getBaseUrl());
    }

    private boolean isSigned(HttpExchange exchange) throws Exception {
        String url = "http://127.0.0.1" + exchange.getRequestURI();
        return SecurityUtils.getAuthHeaderValue(url, API_KEY, API_SECRET)
                .equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
