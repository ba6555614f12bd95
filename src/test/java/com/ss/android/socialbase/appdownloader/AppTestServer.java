/*
 * Runs a JDK HttpServer on a loopback port chosen by the system and answers each request on a
 * pooled thread from the byte array built at construction. Tests flip its public volatile switches
 * while a download runs and read the per-request logs afterwards. The constructor starts the
 * server and stop must be called, which also frees a stalled answer. The static helpers poll a
 * condition while the main looper runs and make the download engine act as if the process had
 * ended.
 */
package com.ss.android.socialbase.appdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.handler.DownloadRunnable;
import com.ss.android.socialbase.downloader.impls.DownloadServiceProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.SocketChannel;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Serves one file at any path on 127.0.0.1, with HEAD, Range requests and an ETag. It can answer
 * 500 for a number of requests, reset the connection after the first block for a number of
 * others, cut the body short, send it slowly or hold it halfway, and keeps the time, method,
 * User-Agent and Range of each request.
 */
public class AppTestServer {

    public final byte[] data;
    /**
     * The logs are copy-on-write lists because handler threads append to them while the test
     * thread reads.
     */
    public final List<String> userAgents = new CopyOnWriteArrayList<>();
    public final List<String> methods = new CopyOnWriteArrayList<>();
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    public final List<Long> times = new CopyOnWriteArrayList<>();
    /**
     * The switches are volatile so handler threads see a change made by the test thread at their
     * next check.
     */
    public volatile int failures;
    public volatile int resets;
    public volatile boolean shortBody;
    public volatile boolean slow;
    // the next whole-file answer stops halfway until the server stops, as the app's process ended
    public volatile boolean stall;
    /**
     * Only stop counts this latch down, which is what releases a stalled answer.
     */
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final HttpServer server;

    public AppTestServer(int size) throws IOException {
        data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte depends on its position, which makes a byte at the wrong offset unlikely
            // to match; for example, byte 1 is 7 and byte 256 is 1.
            data[i] = (byte) (i * 7 + i / 256);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        // A cached pool lets a slow or stalled answer run alongside later requests such as a
        // retry.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void stop() {
        // Releasing the latch first lets a stalled handler return and close its exchange, and
        // stop(0) does not wait for open exchanges.
        stopped.countDown();
        server.stop(0);
    }

    /**
     * As when the app's process has ended: the engine and its running downloads are forgotten, and
     * the engine starts again from its database.
     */
    public static void restartEngine() throws Exception {
        // Clearing these statics and the RUNNING set drops every running download, and the cache
        // service requested afterwards is built anew.
        field(DownloadComponentManager.class, "downloadCacheService").set(null, null);
        field(DownloadComponentManager.class, "downloadFileService").set(null, null);
        field(DownloadServiceProvider.class, "localService").set(null, null);
        ((Set<?>) field(DownloadRunnable.class, "RUNNING").get(null)).clear();
        DownloadComponentManager.getDownloadCacheServiceInstance();
    }

    /**
     * Waits up to 30 s for done, running the main looper meanwhile.
     */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, while each pass also advances the main looper by 100 ms
        // so that its posted work runs.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Every request is logged before the failure check, so requests answered with 500 also
            // appear in times and methods.
            times.add(System.currentTimeMillis());
            methods.add(exchange.getRequestMethod());
            userAgents.add(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
            // failures counts down once per request of any method, HEAD included.
            if (failures > 0) {
                failures--;
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("ETag", "\"apk1\"");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                // A length of -1 sends headers only, so Content-Length is set by hand to report
                // the file size.
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            int start = 0;
            // With shortBody the answer ends at the middle, for example bytes 0 to 8191 of a
            // 16384-byte file.
            int end = shortBody ? data.length / 2 - 1 : data.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            int code = 200;
            if (range != null) {
                ranges.add(range);
                // For "bytes=4096-" the split keeps the empty upper bound, so bounds is {"4096",
                // ""} and the answer runs to the last byte; for a 16384-byte file Content-Range
                // reads "bytes 4096-16383/16384".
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
                // The last block may be shorter; for a range ending at byte 5000, the block at
                // 4096 sends 905 bytes.
                out.write(data, offset, Math.min(4096, end + 1 - offset));
                out.flush();
                // The reset comes after the first block has been flushed, so the client has
                // already received bytes when the connection drops.
                if (resets > 0) {
                    resets--;
                    reset(exchange);
                    return;
                }
                // Only a request without Range stalls; it stops after the block at the middle,
                // 106496 bytes into a 204800-byte file, and clearing the flag tells the test that
                // half has been sent.
                if (stall && range == null && offset >= data.length / 2) {
                    stall = false;
                    stopped.await();
                    return;
                }
                if (slow) {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        } finally {
            // Closing in finally ends the exchange on every path, including the early returns.
            exchange.close();
        }
    }

    /**
     * Closes the exchange's socket with a TCP reset, as a dropped network does.
     */
    private static void reset(HttpExchange exchange) throws IOException {
        try {
            // These are private fields of the JDK's built-in server classes, followed one after
            // another down to the socket channel.
            Object impl = field(exchange.getClass(), "impl").get(exchange);
            Object connection = field(impl.getClass(), "connection").get(impl);
            SocketChannel channel = (SocketChannel) field(connection.getClass(), "chan").get(connection);
            // A linger time of zero makes close send a TCP reset instead of an orderly close.
            channel.setOption(StandardSocketOptions.SO_LINGER, 0);
            channel.close();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
