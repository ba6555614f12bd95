// Stands in for the captcha SDK's flow tracker: logs the events.
package cn.tongdun.captchalib.track;

import android.util.Log;

public class FlowTrack {

    public static final String LOADING_START = "loading_start";

    public static final String LOADING_END = "loading_end";

    public void addEvent(String event, String detail, boolean success) {
        Log.d("FlowTrack", event + " " + detail + " " + success);
    }
}
