// Stand-in for the ad servers (ad config by id, OilDrop tasks, page mask, ad event report): a local HTTP server.
package ad.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdServer {
    private static final String OK = "{\"code\":0,\"msg\":\"ok\"}";

    private final HttpServer server;
    /** Ad config JSON (an AdInfo) by ad id. */
    private final Map<String, String> adInfos = new ConcurrentHashMap<>();
    private final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad/ids", exchange -> {
            StringBuilder json = new StringBuilder("{");
            String ids = form(exchange.getRequestURI().getRawQuery()).get("ids");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                String info = adInfos.get(id);
                if (info != null) {
                    json.append(json.length() > 1 ? "," : "").append('"').append(id).append("\":").append(info);
                }
            }
            answer(exchange, json.append('}').toString());
        });
        server.createContext("/ad/report", exchange -> {
            reports.add(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer(exchange, OK);
        });
        server.createContext("/OilDrop/", exchange -> answer(exchange, OK));
        server.createContext("/common/pageMask", exchange -> answer(exchange, OK));
        server.start();
    }

    /** The base URL to hand to ApiClient.setBaseUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Serves the ad config (AdInfo JSON) of an ad id. */
    public void putAdInfo(String id, String adInfoJson) {
        adInfos.put(id, adInfoJson);
    }

    /** The ad event reports received, as form fields, in order. */
    public BlockingQueue<Map<String, String>> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
