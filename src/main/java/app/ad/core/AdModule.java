package app.ad.core;

import android.content.Context;

/**
 * The ad module's application context, set once at start.
 */
public final class AdModule {
    public static final Companion Companion = new Companion();

    private static Context context;

    private AdModule() {
    }

    public static final class Companion {
        private Companion() {
        }

        public void init(Context appContext) {
            context = appContext.getApplicationContext();
        }

        public Context getContext() {
            return context;
        }
    }
}
