package br.com.alvonia.tc.server.util;

/**
 * Evaluation-period check for the audio features.
 */
public final class DataBlock {

	/**
	 * Holds one static check only, so it has no instances.
	 */
	private DataBlock() {
	}

	/**
	 * Always refuses: the audio evaluation period is never open in this build.
	 */
	public static boolean verifyDate() {
		return false;
	}
}
