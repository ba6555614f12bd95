// Stands in for the captcha SDK's base class: runs its verification flow with a local dialog instead of the captcha service.
package cn.tongdun.captchalib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.tongdun.captchalib.track.FlowTrack;
import cn.tongdun.captchalib.view.TDDialog;

import java.util.UUID;

/**
 * verify() shows the loading display, builds the captcha dialog and shows it once its page has
 * loaded (after the config's load time). Passing it calls onValidate() and the callback's
 * onSuccess with a token; cancelling it calls onFailed.
 */
public abstract class BaseCaptcha {

    protected Activity mActivity;

    protected FlowTrack flowTrack;

    private CaptchaConfig config;

    private FMCaptchaCallBack callBack;

    private TDDialog mTDDialog;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void create(Activity activity, CaptchaConfig config, FMCaptchaCallBack callBack) {
        this.mActivity = activity;
        this.config = config;
        this.callBack = callBack;
        this.flowTrack = new FlowTrack();
    }

    public void verify() {
        showDA();
        verifyInner();
    }

    /** Called when the user has passed the captcha, before the callback. */
    protected abstract void onValidate();

    /** Shows the loading display while the captcha page loads. */
    protected void showDA() {
    }

    /** Hides the loading display. */
    protected void hideDA() {
    }

    protected void verifyInner() {
        mTDDialog = new TDDialog(mActivity);
        mTDDialog.verifyButton.setOnClickListener(v -> {
            mTDDialog.dismiss();
            onValidate();
            callBack.onSuccess(UUID.randomUUID().toString());
        });
        mTDDialog.setOnCancelListener(dialog -> callBack.onFailed(-1, "cancelled"));
        handler.postDelayed(this::showWV, config.getLoadMillis());
    }

    /** The captcha page has loaded: the loading display goes and the dialog shows. */
    void showWV() {
        hideDA();
        mTDDialog.show();
    }
}
