package br.com.alvonia.tc.server.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One section of a GrouppedSettings file: its key=value entries in file order.
 */
public class Settings {

	private final Map<String, String> entries = new LinkedHashMap<>();

	void put(String key, String value) {
		// A repeated key keeps its first position in file order but takes the last value.
		entries.put(key, value);
	}

	public Set<Map.Entry<String, String>> entrySet() {
		return Collections.unmodifiableMap(entries).entrySet();
	}
}
