// Stands in for the captcha SDK's captcha dialog: one button that passes the check.
package cn.tongdun.captchalib.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

public class TDDialog extends Dialog {

    public final Button verifyButton;

    public TDDialog(Context context) {
        super(context);
        verifyButton = new Button(context);
        verifyButton.setText("验证");
        setContentView(verifyButton);
    }
}
