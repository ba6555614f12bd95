// Stands in for the captcha SDK's loading dialog: a spinning progress bar.
package cn.tongdun.captchalib.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

public class AnimationDialog extends Dialog {

    private final ProgressBar progress;

    public AnimationDialog(Activity activity) {
        super(activity);
        progress = new ProgressBar(activity);
        progress.setVisibility(View.INVISIBLE);
        setContentView(progress);
    }

    public void startAnim() {
        progress.setVisibility(View.VISIBLE);
    }

    public void stopAnim() {
        progress.setVisibility(View.INVISIBLE);
    }
}
