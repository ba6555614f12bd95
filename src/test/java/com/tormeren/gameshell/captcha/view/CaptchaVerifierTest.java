/*
 * Robolectric tests of the dialogs that CaptchaVerifier.factory opens: a loading animation, the
 * captcha dialog itself, an optional toast with the message, and the callback result. The tests
 * treat the CaptchaConfig number as the page's load time in milliseconds. A page that loads within
 * 500 ms shows no loading dialog. With 2000, the loading dialog shows from 500 ms until 2000 ms.
 * The main looper is advanced by hand to step through these times.
 */
package com.tormeren.gameshell.captcha.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.tongdun.captchalib.CaptchaConfig;
import cn.tongdun.captchalib.FMCaptchaCallBack;
import cn.tongdun.captchalib.view.AnimationDialog;
import cn.tongdun.captchalib.view.TDDialog;

@RunWith(RobolectricTestRunner.class)
public class CaptchaVerifierTest {

    /**
     * Each callback call appends one line, so its size counts how many results were reported.
     */
    private final List<String> results = new ArrayList<>();

    private final FMCaptchaCallBack callBack = new FMCaptchaCallBack() {
        @Override
        public void onSuccess(String validateToken) {
            results.add("success " + validateToken);
        }

        @Override
        public void onFailed(int errorCode, String message) {
            results.add("failed " + errorCode);
        }
    };

    /**
     * Looks through every dialog shown so far in the test for the loading dialog.
     */
    private static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AnimationDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aQuickPageShowsNoLoadingToastsTheMessageAndReportsTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaptchaVerifier.factory.create(activity, new CaptchaConfig(200), callBack).setMessage("请完成安全验证");
        // Nothing shows until the main looper runs; 200 ms matches the load time passed in
        // CaptchaConfig, so the page has loaded by now.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        TDDialog captcha = (TDDialog) ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        // Not cancelable, so back or an outside touch does not close it and only its own buttons
        // do.
        assertFalse(shadowOf(captcha).isCancelable());
        assertEquals("请完成安全验证", ShadowToast.getTextOfLatestToast());
        // One more second passes the 500 ms mark, yet no loading dialog appears, since the page
        // had already loaded at 200 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(loadingShown());

        // Clicking verify closes the dialog and reports exactly one success carrying a token.
        captcha.verifyButton.performClick();
        assertFalse(captcha.isShowing());
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("success "));
    }

    @Test
    public void aSlowPageShowsTheLoadingAfter500MillisUntilItHasLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null message shows no toast, as the final assertion checks.
        CaptchaVerifier.factory.create(activity, new CaptchaConfig(2000), callBack).setMessage(null);

        // 499 ms is just short of the 500 ms delay, and one more millisecond brings the loading
        // dialog up.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertFalse(loadingShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        AnimationDialog loading = (AnimationDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // 1500 ms more reaches the 2000 ms load time: the loading dialog closes and the captcha
        // dialog is the newest one shown.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(loading.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TDDialog);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
