/*
 * Keeps one ListenerTaskListener per interceptor class, which gathers every TaskListener added for
 * that class; each map access is locked on the map itself.
 */
package app.update;

import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.listener.ListenerTaskListener;
import sdk.core.lib.common.util.pipeline.listener.TaskListener;

import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {
	private final Map<Class<? extends Interceptor<?, ?>>, ListenerTaskListener> listeners;

	public ListenerRegistry() {
		listeners = new HashMap<>();
	}

	public TaskListener getListeners(Class<? extends Interceptor<?, ?>> interceptor) {
		synchronized (listeners) {
			// Returns null when no listener was ever added for the class.
			return listeners.get(interceptor);
		}
	}

	public void addListener(Class<? extends Interceptor<?, ?>> interceptor, TaskListener listener) {
		ListenerTaskListener list;
		synchronized (listeners) {
			list = listeners.get(interceptor);
			if (list == null) {
				// The combined listener is created on the first add for a class and reused for
				// later adds.
				list = new ListenerTaskListener();
				listeners.put(interceptor, list);
			}

			list.add(listener);
		}
	}
}
