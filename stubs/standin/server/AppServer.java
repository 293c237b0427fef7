/*
 * Stand-in for the app's own server (config, accounts, VIP), which cannot be had here: a small
 * HTTP server on this machine's loopback that answers the app's "api/..." requests. start() points
 * the app at it through the system property app.server.url, which the RxHttp replacement reads.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    /** The answer of api/queryConfigByKey for a key; keys not in the map get DEFAULT_CONFIG. */
    public static final Map<String, String> configs = new ConcurrentHashMap<>();

    /** Ads on (slot ids given), the personalised channel entry unset, ad type 1. */
    public static final String DEFAULT_CONFIG = "{\"code\":200,\"msg\":\"ok\",\"closeAd\":-1,\"vacation\":1,"
            + "\"obj\":{\"status\":\"1\",\"appName\":\"5000001\",\"vivo\":\"887000001\",\"xiaomi\":\"946000001\","
            + "\"oppo\":\"946000002\",\"huawei\":\"946000003\",\"meizu\":\"8\",\"baidu\":\"8\"}}";

    private static HttpServer server;

    /** Starts the server once (port 0 = any free port) and returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/api/queryConfigByKey", exchange -> {
                String key = form(exchange).get("key");
                send(exchange, configs.getOrDefault(key == null ? "" : key, DEFAULT_CONFIG));
            });
            AccountApi.register(server);
            server.start();
        }
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
        System.setProperty("app.server.url", url);
        return url;
    }

    /** The form fields of a request: its query string and its url-encoded body. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    public static void send(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
