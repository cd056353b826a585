package br.com.alvonia.tc.server.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Listeners kept per key (e.g. a command id), in registration order.
 */
public class ListenerMap<K, L extends Listener> {
	private final Map<K, List<L>> listeners = new HashMap<>();

	/**
	 * A listener already registered under the same key is not added again.
	 */
	public synchronized void addListener(K key, L listener) {
		List<L> keyListeners = listeners.get(key);
		if (keyListeners == null) {
			keyListeners = new LinkedList<>();
			listeners.put(key, keyListeners);
		}
		// contains compares with equals, so a listener equal to one already registered under this
		// key is skipped.
		if (!keyListeners.contains(listener)) {
			keyListeners.add(listener);
		}
	}

	/**
	 * Returns a read-only copy, empty for a key with no listeners, so listeners may register or
	 * unregister while the result is iterated.
	 */
	public synchronized List<L> getListeners(K key) {
		List<L> keyListeners = listeners.get(key);
		if (keyListeners == null) {
			return Collections.emptyList();
		}
		// The copy is taken under the lock, so callers can iterate it without holding the monitor.
		return Collections.unmodifiableList(new LinkedList<>(keyListeners));
	}
}
