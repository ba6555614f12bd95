/*
 * Keeps a single process-wide list of settings listeners, reached through getInstance, to which
 * register appends each non-null listener in call order.
 */
package app.download.sdk.settings.global.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners the host registers for the layer's global settings.
 */
public class SettingsRegistry {
    private static final SettingsRegistry INSTANCE = new SettingsRegistry();

    /**
     * Copy-on-write, so listeners can be added from any thread without a lock.
     */
    private final List<SettingsListener> listeners = new CopyOnWriteArrayList<>();

    public interface SettingsListener {
    }

    public static SettingsRegistry getInstance() {
        return INSTANCE;
    }

    public void register(SettingsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
