package br.com.alvonia.tc.server.customer.audio.online.google;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Reads generated audio files for sending to the terminals.
 */
public final class GenerateAudio {

	private GenerateAudio() {
	}

	/**
	 * The whole content of the audio file.
	 */
	public static byte[] getBytes(File file) {
		try {
			// Loads the whole file into memory. An IOException is rethrown unchecked, so callers
			// have no throws clause to handle.
			return Files.readAllBytes(file.toPath());
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
