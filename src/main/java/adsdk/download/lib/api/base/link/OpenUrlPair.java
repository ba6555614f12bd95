package adsdk.download.lib.api.base.link;

/**
 * Deep link of an ad: the URL that opens the installed app and the web URL to fall back to.
 */
public class OpenUrlPair {
    private final String openUrl;
    private final String webUrl;
    private final String extra;

    public OpenUrlPair(String openUrl, String webUrl, String extra) {
        this.openUrl = openUrl;
        this.webUrl = webUrl;
        this.extra = extra;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
