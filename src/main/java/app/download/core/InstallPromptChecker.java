package app.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.controller.ExceptionReporter;

/**
 * Whether a finished ad download asks the user before its install starts.
 */
public class InstallPromptChecker {

    /** For ads, when the setting "install_prompt_enable" is 1. */
    public static boolean shouldPrompt(NativeDownloadModel model) {
        // The model must not be null; non-ad records never prompt, whatever the setting says.
        return model.isAd() && ExceptionReporter.getSettings().optInt("install_prompt_enable", 0) == 1;
    }
}
