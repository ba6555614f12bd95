/*
 * Checks that a NativeDownloadModel built from an ad record, a config and a control survives
 * conversion to JSON and back, including counters and flags changed after construction. It also
 * checks that the model converts back into the three source objects with their values intact. The
 * model is then saved twice through NativeModelStore, and the test expects one stored record equal
 * to the original JSON. A second test feeds fromJson an empty object and expects the defaults of a
 * new model, and expects null for a null input.
 */
package adsdk.download.lib.ad.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adsdk.download.lib.api.base.link.OpenUrlPair;
import app.download.controller.ExceptionReporter;
import app.download.controller.NativeModelStore;
import app.download.model.AdDownloadModel;
import app.download.model.DownloadControl;
import app.model.AdInfoImpl;
import app.model.ConfigInfo;
import app.model.ShortInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeDownloadModelTest {

    @Test
    public void theAdRecordRoundTripsThroughJson() throws Exception {
        AdDownloadModel ad = new AdInfoImpl.Builder()
                .setId(7L).setExtValue(9L).setLogExtra("log").setPackageName("com.example.game")
                .setExtras(new JSONObject().put("k", "v")).setIsAd(true).setVersionCode(12).setVersionName("1.2")
                .setDownloadUrl("http://127.0.0.1/game.apk").setModelType(3).setMimeType("application/vnd.android.package-archive")
                .setAppName("Game").setAppIcon("http://127.0.0.1/icon.png")
                .setDeepLink(new OpenUrlPair("game://open", "http://127.0.0.1/page", null))
                .build();
        ConfigInfo config = new ConfigInfo.ConfigBuilder().setEventTag("tag").setEventRefer("refer").setIsV3Event(true).build();
        ShortInfo control = new ShortInfo.Builder().setEnableBackDialog(true).setLinkMode(2).setDownloadMode(1)
                .setEnableShowComplianceDialog(false).setEnableAh(false).setEnableAm(true).build();
        // 42 is the download id, which must come back unchanged through getDownloadId after the
        // round trip.
        NativeDownloadModel model = new NativeDownloadModel(ad, config, control, 42);
        model.incrementDownloadFailedTimes();
        model.setLastFailedErrMsg("timeout");
        model.setDownloadFinishReason("user");
        // The flag field is set directly rather than through a setter, and it must survive the
        // round trip like the values set above.
        model.hasSendInstallFinish.set(true);
        model.setEnablePause(false);

        JSONObject json = model.toJson();
        // Parsing from the printed string, rather than reusing the object, sends the round trip
        // through text as a stored record does; comparing the two printed forms then checks every
        // key at once.
        NativeDownloadModel back = NativeDownloadModel.fromJson(new JSONObject(json.toString()));
        assertEquals(json.toString(), back.toJson().toString());
        assertEquals(42, back.getDownloadId());
        assertEquals("v", back.getExtras().getString("k"));

        AdDownloadModel adBack = back.toAdInfo();
        assertEquals("com.example.game", adBack.getPackageName());
        assertEquals("game://open", adBack.getDeepLink().getOpenUrl());
        assertEquals("http://127.0.0.1/game.apk", adBack.getDownloadUrl());
        DownloadControl controlBack = back.toShortInfo();
        assertEquals(2, controlBack.getLinkMode());
        assertTrue(controlBack.isEnableBackDialog());
        assertFalse(controlBack.isEnableShowComplianceDialog());
        assertFalse(controlBack.isEnableAh());
        assertEquals("refer", back.toConfigInfo().getEventRefer());
        assertTrue(back.toConfigInfo().isV3Event());

        // the store keeps the record under its model id and reads it back the same
        ExceptionReporter.setAppContext(RuntimeEnvironment.getApplication());
        NativeModelStore.getInstance().saveModel(model);
        // Saving the same model a second time must replace the first record rather than add one,
        // so exactly one record is loaded.
        NativeModelStore.getInstance().saveModel(model);
        assertEquals(1, NativeModelStore.getInstance().loadModels().size());
        assertEquals(json.toString(), NativeModelStore.getInstance().loadModels().get(0).toJson().toString());
    }

    @Test
    public void missingKeysReadAsTheNewModelDefaults() {
        // An empty object holds none of the keys, so each assertion below shows the fallback
        // fromJson uses: isAd true, funnel type 1, new activity enabled and the compliance dialog
        // on.
        NativeDownloadModel model = NativeDownloadModel.fromJson(new JSONObject());
        assertTrue(model.isAd());
        assertEquals(1, model.getFunnelType());
        assertTrue(model.isEnableNewActivity());
        assertTrue(model.toShortInfo().isEnableShowComplianceDialog());
        // fromJson answers a null input with null instead of throwing.
        assertNull(NativeDownloadModel.fromJson(null));
    }
}
