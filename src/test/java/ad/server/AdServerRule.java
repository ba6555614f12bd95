package ad.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.net.http.client.ApiClient;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** An AdServer for each test, with ApiClient pointed at it. */
public class AdServerRule extends ExternalResource {
    public AdServer server;

    @Override
    protected void before() throws IOException {
        server = new AdServer();
        // The server is new for each test, so the static base URL is set before the test runs.
        ApiClient.setBaseUrl(server.url());
    }

    @Override
    protected void after() {
        // The static base URL is cleared so it does not outlive this test's server.
        ApiClient.setBaseUrl(null);
        server.stop();
    }

    /** Runs the main looper until done, for five seconds at most, as the answers come on other threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // This makes 500 rounds of 10 ms sleep plus 10 ms of looper time. It returns without
        // failing if never done, so the caller asserts the outcome.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
