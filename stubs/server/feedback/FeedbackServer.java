// Stands in for the feedback and image-upload servers (FeedbackApi, UploadApi): a local HTTP server on 127.0.0.1.
package server.feedback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

/**
 * Serves the categories from a JSON file, stores submitted feedback and lists it back by page
 * (newest first), tells whether some feedback has not been listed yet, and stores uploaded images
 * in a folder, answering their URL. Answers are {"code":0,"msg":"ok","data":...}. Requests are not
 * checked for signatures.
 */
public class FeedbackServer {

    private final File categories;

    private final File uploads;

    private final List<Map<String, String>> feedback = new ArrayList<>();

    /** Ids of the feedback that a list page has returned. */
    private final Set<String> listed = new HashSet<>();

    private final Gson gson = new Gson();

    private HttpServer server;

    public FeedbackServer(File categories, File uploads) {
        this.categories = categories;
        this.uploads = uploads;
    }

    /** Starts on 127.0.0.1 at a free port and answers the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url("");
    }

    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Object data;
            switch (path) {
                case "/feedBack/getCategories":
                    data = JsonParser.parseString(new String(Files.readAllBytes(categories.toPath()), StandardCharsets.UTF_8));
                    break;
                case "/feedBack/getList":
                    data = page(params(exchange.getRequestURI().getRawQuery()));
                    break;
                case "/feedBack/isReadCheck":
                    data = feedback.size() > listed.size();
                    break;
                case "/feedBack/submit":
                    data = submit(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    break;
                case "/upload3.php":
                    data = upload(exchange);
                    break;
                default:
                    File image = new File(uploads, path.substring(path.lastIndexOf('/') + 1));
                    if (path.startsWith("/uploads/") && image.isFile()) {
                        send(exchange, 200, "image/jpeg", Files.readAllBytes(image.toPath()));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                    return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            answer.add("data", gson.toJsonTree(data));
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<Map<String, String>> page(Map<String, String> query) {
        int page = Integer.parseInt(query.get("currentPage"));
        int size = Integer.parseInt(query.get("pageSize"));
        List<Map<String, String>> items = new ArrayList<>();
        for (int i = feedback.size() - 1 - (page - 1) * size; i >= 0 && items.size() < size; i--) {
            items.add(feedback.get(i));
            listed.add(feedback.get(i).get("id"));
        }
        return items;
    }

    private String submit(Map<String, String> form) {
        String id = String.valueOf(feedback.size() + 1);
        form.put("id", id);
        feedback.add(form);
        return id;
    }

    private String upload(HttpExchange exchange) throws IOException {
        String boundary = MediaType.get(exchange.getRequestHeaders().getFirst("Content-Type")).parameter("boundary");
        String url = null;
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                if (disposition != null && disposition.contains("filename=")) {
                    String name = UUID.randomUUID() + ".jpg";
                    uploads.mkdirs();
                    Files.write(new File(uploads, name).toPath(), part.body().readByteArray());
                    url = url("uploads/" + name);
                }
            }
        }
        return url;
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
