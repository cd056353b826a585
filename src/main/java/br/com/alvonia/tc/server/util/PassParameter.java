/*
 * Holds process-wide static settings: an invalid-amount flag and a terminal version string that
 * picks the maximum text length, 400 characters for versions "332" and "333" and 80 for any other
 * value, including the initial empty string.
 */
package br.com.alvonia.tc.server.util;

public class PassParameter {
	static boolean isInvalidAmount = false;
	static String versionTC = "";

	public static void setInvalidAmount(boolean status) {
		isInvalidAmount = status;
	}

	public static boolean isInvalidAmount() {
		return isInvalidAmount;
	}

	final static String[] versionLessChar = { "330", "331" }; //TRADICIONAL
	final static String[] versionMoreChar = { "332", "333" }; //EXTENDIDO

	private static final int MAX_SIZE_506M_1 = 80;
	private static final int MAX_SIZE_506M_2 = 400;

	public static void setVersion506M(String version) {
		versionTC = version;
	}

	public static int getAmountChar506M() {
		if (isMoreChar()) {
			return MAX_SIZE_506M_2;
		}

		return MAX_SIZE_506M_1;
	}

	/**
	 * Matching is exact string equality; e.g. "332 " with a trailing space matches neither array
	 * and gets the 80-character limit.
	 */
	private static boolean isMoreChar() {
		for (String checkVersion : versionLessChar) {
			if (versionTC.equals(checkVersion)) {
				return false;
			}
		}

		for (String checkVersion : versionMoreChar) {
			if (versionTC.equals(checkVersion)) {
				return true;
			}
		}

		return false;
	}
}
