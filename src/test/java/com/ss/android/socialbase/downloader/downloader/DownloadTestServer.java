package com.ss.android.socialbase.downloader.downloader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves one file at any path on 127.0.0.1, with HEAD, Range requests and an ETag. It can answer
 * 500 for a number of requests, cut the body short, or send it slowly.
 */
class DownloadTestServer {

    final byte[] data;
    final List<String> ranges = new CopyOnWriteArrayList<>();
    volatile int failures;
    volatile boolean shortBody;
    volatile boolean slow;
    private final HttpServer server;

    DownloadTestServer(int size) throws IOException {
        data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + i / 256);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (failures > 0) {
                failures--;
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("ETag", "\"v1\"");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            int start = 0;
            int end = shortBody ? data.length / 2 - 1 : data.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            int code = 200;
            if (range != null) {
                ranges.add(range);
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                start = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) {
                    end = Math.min(end, Integer.parseInt(bounds[1]));
                }
                code = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
            exchange.sendResponseHeaders(code, end - start + 1);
            OutputStream out = exchange.getResponseBody();
            for (int offset = start; offset <= end; offset += 4096) {
                out.write(data, offset, Math.min(4096, end + 1 - offset));
                out.flush();
                if (slow) {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }
}
