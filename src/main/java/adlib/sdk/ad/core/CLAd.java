package adlib.sdk.ad.core;

import android.app.Application;

/**
 * The ad library's configuration, set at start.
 */
public final class CLAd {

    public static final CLAd INSTANCE = new CLAd();

    public static Config config;

    private CLAd() {
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        private final Application application;

        public Config(Application application) {
            this.application = application;
        }

        public Application getApplication() {
            return application;
        }
    }
}
