package br.com.alvonia.tc.server.util.version;

import br.com.alvonia.tc.server.protocol.TerminalType;

/**
 * Class that stores version numbers of some different terminals.
 * These version numbers represent the threshold beyond which an update using that version can be fitted.
 *
 */
public class DeviceVersion
{
	// TC506S ALL
	public static final short MIN_VERSION_RTOS_ALL = 303; // min version to fit this update is RTOS 3.03
	private static final short MIN_UPDATE_VERSION = 110; // min version to fit this update is 1.10
	
	// TC506S BARE METAL
	public static final short MIN_VERSION_BARE_METAL_G2 = 210; // min version to fit this update is Bare Metal V2.1

    /**
     * TC506M minimal version is 4.00
     */
    public static final short MIN_VERSION_TC_506_M = 400;

    /**
     * GBOT minimal version is 1.10
     */
    public static final short MIN_VERSION_GBOT = 110;

    /**
     * TC406 MINIMAL VERSION IS 1.21
     */
    public static final short MIN_VERSION_G2_AUDIO = 121;

    /**
     * The upper bound is defined as the last supported version by the package.
     */
    public static final short MAX_VERSION_G2_AUDIO = 299;

    /**
     * The G2S audio package starts at version 3.31
     */
    public static final short MIN_VERSION_G2S = 331;

    /**
     * This method verifies if the terminal runs a new firmware version.
     *
     * @param terminal
     * @param version
     * @return true if the version is at or above the minimum for the terminal type, otherwise false
     */
	public static boolean isNewVersion(TerminalType terminal, String version)
	{
	    // Dots, spaces and every non-digit are stripped, so "3.03" becomes "303" and "v1.10S"
	    // becomes "110"; the thresholds above use this same dotless form.
	    version = removeUnnecessaryText(version);
        
		// Throws NumberFormatException when no digits remain, for example on an empty or
		// all-letter version; a null version fails inside removeUnnecessaryText.
		int numVersion = Integer.parseInt(version);

		switch (terminal)
		{
			case TC_406:
				// On TC_406 anything below MIN_VERSION_RTOS_ALL counts as bare metal, so a value
				// of 303 or more skips the threshold check and returns true.
				if (isBareMetal(terminal, numVersion))
				{
					// The version string has already lost its dot here, so this comparison with
					// "4.0" can never match and only the numeric threshold decides.
					if (numVersion >= MIN_VERSION_BARE_METAL_G2 && !version.equals("4.0"))
						return true;
					else
						return false;
				}
				else
					return true;

			case TC_506_S:
				if (numVersion >= MIN_VERSION_RTOS_ALL)
					return true;
				else return false;

			case TC_506_MIDIA:
				if (numVersion >= MIN_VERSION_TC_506_M)
					return true;
				else return false;

			case GB_600:
				if (numVersion >= MIN_VERSION_GBOT)
					return true;
				else return false;

			// Terminal types not listed here are never treated as new.
			default:
				return false;
		}
	}

    /**
     * This method verifies if the version of the connected terminal is above the minimum required version to fit an update.
     *
     * @param terminal
     * @param version
     * @return true if the version fits an update for the terminal type, otherwise false
     */
	public static boolean isUpdateCompatible(TerminalType terminal, String version)
	{
	    // The raw input is kept in version because the "s" checks below need the letters that
	    // cleaning removes.
	    String rawVersion = removeUnnecessaryText(version);
		int numVersion = Integer.parseInt(rawVersion);

		switch (terminal)
		{
			case TC_406:
				// The first branch covers versions without an "s"; the other two cover "s"
				// versions, either from 121 through 299 inclusive or from 331 upward. Values of
				// 300 through 330 inclusive are rejected.
				if (
				    (!version.toLowerCase().contains("s") && numVersion >= MIN_UPDATE_VERSION && !rawVersion.equals("4.0"))
				    ||
				    (version.toLowerCase().contains("s") && numVersion >= MIN_VERSION_G2_AUDIO && numVersion <= MAX_VERSION_G2_AUDIO)
				    ||
				    (version.toLowerCase().contains("s") && numVersion >= MIN_VERSION_G2S)
                   )
						return true;
				else
					return false;

			case TC_506_S:
				if (numVersion >= MIN_VERSION_G2S)
					return true;
				else return false;

			case TC_506_MIDIA:
				if (numVersion >= MIN_VERSION_TC_506_M)
					return true;
				else return false;

            case GB_600:
                if (numVersion >= MIN_VERSION_GBOT)
                    return true;
                else return false;

			default:
				return false;
		}
	}

	/**
	 * The version is the dotless number that removeUnnecessaryText produces, so 3.03 is passed as
	 * 303.
	 */
	public static boolean isBareMetal(TerminalType terminal, int version)
	{
		switch (terminal)
		{
			case TC_406:
				if (version >= MIN_VERSION_RTOS_ALL)
					return false;
				else
					return true;

			// Every type except TC_406 is reported as bare metal, whatever its version.
			default:
				return true;
		}
	}

	/**
	 * This method clean the string received as parameter
	 *
	 * @return A String without "." " " or letters
	 */
	private static String removeUnnecessaryText(String version) {
        // Dots are dropped first, which is why the second pattern keeping dots never sees one.
        version = version.replace(".","").replace(" ","");
        version = version.replaceAll("[^\\d.]", "");
        return version;
    }
}
