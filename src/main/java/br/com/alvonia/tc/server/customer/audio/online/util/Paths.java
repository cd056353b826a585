package br.com.alvonia.tc.server.customer.audio.online.util;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.util.FileUtilities;

import java.io.File;

/**
 * Where the audio tools and files live: ffmpeg.exe and config.audio in the application folder
 * (~/.tc-server), the generated audio in the temporary audio folder of FileUtilities.
 */
public final class Paths {

	/**
	 * ffmpeg executable, copied from the jar by ApplicationSettings at every start.
	 */
	public static final String LOCAL_FFMPEG = new File(Application.APP_DIR, "ffmpeg.exe").getAbsolutePath();

	/**
	 * The same folder as FileUtilities.getTemporaryAudio(), as a path string.
	 */
	public static final String tempAudioDir = FileUtilities.getInstance().getTemporaryAudio().getAbsolutePath();

	/**
	 * Not instantiable. Both constants are fixed when the class first loads, which also calls
	 * FileUtilities.getInstance(). getAbsolutePath reads APP_DIR again on each call.
	 */
	private Paths() {
	}

	/**
	 * The application folder, which holds config.audio.
	 */
	public static String getAbsolutePath() {
		return Application.APP_DIR.getAbsolutePath();
	}
}
