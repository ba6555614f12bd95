package common.base.ui.core;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the module screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * A light status bar (white, with dark icons) or the theme's dark one.
     */
    public void setStatusBarColor(Window window, boolean light) {
        View decor = window.getDecorView();
        // Every other system UI flag is kept; only the light status bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            // The status bar colour can be set from API 21. The light status bar flag takes effect
            // from API 23.
            window.setStatusBarColor(Color.WHITE);
            decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Only the dark icons are dropped. The bar keeps whatever colour it had, so white set
            // by an earlier call stays white.
            decor.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
