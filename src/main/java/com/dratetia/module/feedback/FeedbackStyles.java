/*
 * Holds three style resource ids as fixed integer constants.
 */
package com.dratetia.module.feedback;

public final class FeedbackStyles {

    public static final int styleFirst = 2131821268;
    public static final int styleSecond = 2131821269;
    public static final int styleThird = 2131821274;

}
