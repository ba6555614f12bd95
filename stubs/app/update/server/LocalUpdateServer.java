// Stand-in for the resource-package update server: answers update checks from a folder of packages and serves its files.
package app.update.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * Serves the packages of a folder laid out as
 * <pre>
 * folder/channel/version/name          the full package of that version (a .zip is an archive)
 * folder/channel/version/from.patch    a bsdiff patch to that version from version "from"
 * </pre>
 * POST /update/check answers, for each channel asked for, the newest version when it is newer
 * than the client's, with its full package and the patch from the client's version if the folder
 * has one. GET /files/path serves folder/path.
 */
public final class LocalUpdateServer {

    private final File folder;
    private final HttpServer server;

    private LocalUpdateServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update/check", this::check);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** Starts serving the folder on 127.0.0.1, on a free port. */
    public static LocalUpdateServer start(File folder) throws IOException {
        return new LocalUpdateServer(folder);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject local = request.getAsJsonObject("local");
        Set<String> channels = new LinkedHashSet<>(local.keySet());
        if (request.has("targetChannels")) {
            for (JsonElement target : request.getAsJsonArray("targetChannels")) {
                channels.add(target.getAsJsonObject().get("channel").getAsString());
            }
        }
        JsonArray packages = new JsonArray();
        for (String channel : channels) {
            long localVersion = local.has(channel) ? local.get(channel).getAsLong() : 0;
            JsonObject pack = newerPackage(request.get("accessKey").getAsString(), channel, localVersion);
            if (pack != null) {
                packages.add(pack);
            }
        }
        send(exchange, 200, packages.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject newerPackage(String accessKey, String channel, long localVersion) throws IOException {
        File[] versions = new File(folder, channel).listFiles(File::isDirectory);
        File newest = null;
        if (versions != null) {
            for (File version : versions) {
                if (newest == null || Long.parseLong(version.getName()) > Long.parseLong(newest.getName())) {
                    newest = version;
                }
            }
        }
        if (newest == null || Long.parseLong(newest.getName()) <= localVersion) {
            return null;
        }
        File[] fulls = newest.listFiles(file -> !file.getName().endsWith(".patch"));
        JsonObject pack = new JsonObject();
        pack.addProperty("accessKey", accessKey);
        pack.addProperty("channel", channel);
        pack.addProperty("packageType", fulls[0].getName().endsWith(".zip") ? "zip" : "single_file");
        pack.addProperty("version", Long.parseLong(newest.getName()));
        pack.addProperty("localVersion", localVersion);
        pack.add("fullPackage", describe(fulls[0]));
        File patch = new File(newest, localVersion + ".patch");
        if (localVersion > 0 && patch.isFile()) {
            pack.add("patch", describe(patch));
        }
        return pack;
    }

    private JsonObject describe(File file) throws IOException {
        String path = folder.toURI().relativize(file.toURI()).getPath();
        CRC32 id = new CRC32();
        id.update(path.getBytes(StandardCharsets.UTF_8));
        JsonObject description = new JsonObject();
        description.addProperty("id", id.getValue());
        JsonArray urls = new JsonArray();
        urls.add(url() + "/files/" + path);
        description.add("urlList", urls);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            description.addProperty("md5", String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return description;
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
