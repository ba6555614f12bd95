package app.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.server.AdServer;
import app.net.http.client.ApiClient;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class RewardAdControllerTest {
    private AdServer server;

    @Before
    public void startServer() throws Exception {
        server = new AdServer();
        ApiClient.setBaseUrl(server.url());
    }

    @After
    public void stopServer() {
        ApiClient.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void loadsThenShowsTheRewardAd() throws Exception {
        server.putAdInfo("r1", "{\"sdkResponse\":{\"source\":\"ks\",\"posId\":\"7\"}}");
        RewardAdController controller = new RewardAdController(Robolectric.buildActivity(Activity.class).setup().get());
        int[] shown = {0};
        controller.showAd("r1", () -> {
            shown[0]++;
            return Unit.INSTANCE;
        });
        // asked to show while the ad still loads: it is shown once loaded
        controller.preloadAd("r1");
        assertTrue(controller.getArg());
        for (int i = 0; i < 500 && shown[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(1, shown[0]);

        // the reward was earned, so the next show waits for a new load
        controller.preloadAd("r1");
        assertTrue(controller.getArg());
    }
}
