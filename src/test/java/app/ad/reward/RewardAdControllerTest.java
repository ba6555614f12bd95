package app.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ad.server.AdServerRule;

import android.app.Activity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class RewardAdControllerTest {
    @Rule
    public final AdServerRule ads = new AdServerRule();

    @Test
    public void loadsThenShowsTheRewardAd() throws Exception {
        ads.server.putAdInfo("r1", "{\"sdkResponse\":{\"source\":\"ks\",\"posId\":\"7\"}}");
        RewardAdController controller = new RewardAdController(Robolectric.buildActivity(Activity.class).setup().get());
        // The count is kept in an array so the lambda can change it.
        int[] shown = {0};
        controller.loadAd("r1", () -> {
            shown[0]++;
            return Unit.INSTANCE;
        });
        // asked to show while the ad still loads: it is shown once loaded
        controller.requestShow("r1");
        // A show request made while loading is remembered.
        assertTrue(controller.isShowRequested());
        AdServerRule.await(() -> shown[0] > 0);
        // The early request shows the ad exactly once.
        assertEquals(1, shown[0]);

        // the reward was earned, so the next show waits for a new load
        controller.requestShow("r1");
        assertTrue(controller.isShowRequested());
    }
}
