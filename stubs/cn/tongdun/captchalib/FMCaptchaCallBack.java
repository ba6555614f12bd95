// Stands in for the captcha SDK's result callback.
package cn.tongdun.captchalib;

public interface FMCaptchaCallBack {

    void onSuccess(String validateToken);

    void onFailed(int errorCode, String message);
}
