/*
 * Stand-in for the company portal's backend, for tries and tests; not part of the app. It answers
 * the two calls the app makes, bindApp and checkAppVersion, from a settings file.
 * Start: java stubs/backend/portal/PortalBackend.java [port] [settings file]
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PortalBackend {
    private static final String API = "/sdata/rest/ext/system/config/mobileApp/";

    private final Properties settings;
    private final HttpServer server;

    /**
     * Serves on 127.0.0.1 at port, or at a free port when port is 0.
     */
    public PortalBackend(int port, Properties settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API + "bindApp", exchange -> answer(exchange, String.format(
                "{\"succeed\":true,\"result\":{\"appFirstPage\":\"%s\",\"isNativeNav\":%s}}",
                settings.getProperty("appFirstPage"), Boolean.parseBoolean(settings.getProperty("isNativeNav")))));
        server.createContext(API + "checkAppVersion", exchange -> {
            String version = query(exchange).getOrDefault("version_code", "");
            String newest = settings.getProperty("newVersion");
            answer(exchange, String.format("{\"succeed\":true,\"result\":{\"newVersion\":\"%s\",\"isUpdate\":%s,\"appUrl\":\"%s\"}}",
                    newest, compare(version, newest) < 0, settings.getProperty("appUrl")));
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Compares dotted versions part by part as numbers: "1.0.9" is older than "1.0.19".
     */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = new FileReader(args.length > 1 ? args[1] : "stubs/backend/portal.properties", StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        PortalBackend backend = new PortalBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8090, settings);
        System.out.println("portal backend stand-in on http://127.0.0.1:" + backend.port());
    }
}
