package app.data.local.store;

import android.content.Context;

/**
 * The app's string table: a string resource looked up by its name.
 */
public final class StringStore {
    private static final StringStore INSTANCE = new StringStore();

    private StringStore() {
    }

    public static StringStore getInstance() {
        return INSTANCE;
    }

    /** The string resource named key, or null without a context or such a resource. */
    public String getString(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
