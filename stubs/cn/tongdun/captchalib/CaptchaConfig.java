// Stands in for the captcha SDK's configuration; here it holds how long the captcha page takes to load.
package cn.tongdun.captchalib;

public class CaptchaConfig {

    private final long loadMillis;

    public CaptchaConfig(long loadMillis) {
        this.loadMillis = loadMillis;
    }

    public long getLoadMillis() {
        return loadMillis;
    }
}
