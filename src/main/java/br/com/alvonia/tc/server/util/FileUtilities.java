package br.com.alvonia.tc.server.util;

import br.com.alvonia.tc.server.Application;

import java.io.File;

/**
 * Temporary folders under the application folder (Application.APP_DIR, ~/.tc-server). Each getter
 * creates its folder if needed and throws IllegalStateException when it cannot.
 */
public class FileUtilities {

	private static final String TEMP_DIR = "temp";

	private static FileUtilities singleton = null;

	/**
	 * Created on the first call and reused after that.
	 */
	public static FileUtilities getInstance() {
		if (singleton == null) {
			singleton = new FileUtilities();
		}
		return singleton;
	}

	/**
	 * Files made for the customer side: databaseGif.txt, codeBar.txt.
	 */
	public File getTemporaryCustomer() {
		return getTemporaryDir("customer");
	}

	/**
	 * Generated query audio (<mac>.mp3, query<mac>.wav/.mp3); emptied at every start.
	 */
	public File getTemporaryAudio() {
		return getTemporaryDir("audio");
	}

	/**
	 * Configuration files (.conf, .ini) received from terminals.
	 */
	public File getTemporaryConfigDir() {
		return getTemporaryDir("config");
	}

	/**
	 * Media files received from terminals.
	 */
	public File getTemporaryMediaDir() {
		return getTemporaryDir("media");
	}

	private File getTemporaryDir(String name) {
		// For example APP_DIR/temp/audio.
		File dir = new File(new File(Application.APP_DIR, TEMP_DIR), name);
		// isDirectory comes first because mkdirs returns false for a folder that already exists. A
		// plain file with the same name makes this throw.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("Cannot create folder " + dir.getAbsolutePath());
		}
		return dir;
	}
}
