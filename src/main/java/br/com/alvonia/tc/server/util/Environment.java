/*
 * Reads four system properties once, when the class loads, each defaulting to an empty string; the
 * OS checks test lower-cased prefixes of os.name.
 */
package br.com.alvonia.tc.server.util;

import java.util.Locale;

/**
 * Operating system and user, read from the system properties.
 */
public final class Environment {

	public static final String OS_NAME = System.getProperty("os.name", "");
	public static final String OS_VERSION = System.getProperty("os.version", "");
	public static final String OS_ARCH = System.getProperty("os.arch", "");
	public static final String USER_NAME = System.getProperty("user.name", "");

	private Environment() {
	}

	public static boolean isWindows() {
		// Locale.ROOT keeps the lower-casing the same under any default locale, such as a Turkish
		// one.
		return OS_NAME.toLowerCase(Locale.ROOT).startsWith("windows");
	}

	public static boolean isMac() {
		return OS_NAME.toLowerCase(Locale.ROOT).startsWith("mac");
	}
}
