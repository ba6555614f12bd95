package app.base.core.util.display;

import android.content.Context;
import android.content.res.Resources;

public class DimenUtils {

    /**
     * Dips to pixels at the system density.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Dips to pixels at the context's density.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
