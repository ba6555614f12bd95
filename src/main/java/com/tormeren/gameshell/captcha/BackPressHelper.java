package com.tormeren.gameshell.captcha;

/**
 * Tells the screens whether the back key finishes them directly.
 */
public class BackPressHelper {

    /**
     * Returns false in every case, so back never finishes a screen directly.
     */
    public static boolean shouldFinish() {
        return false;
    }
}
