package br.com.alvonia.tc.server.protocol;

/**
 * Enum with WiFi security types for SC-504 and SC-501.
 */
public enum WiFiSecurity {

    /**
     * Network with No Security.
     */
    NONE,
    /**
     * Network with Security: WEP.
     */
    WEP,
    /**
     * Network with Security: WPA.
     */
    WPA,
    /**
     * Network with Security: WPA2.
     */
    WPA2;

    /**
     * The SC-504 codes run from 0 to 3 with no gaps.
     */
    private static final int SC504_NONE = 0;
    private static final int SC504_WEP = 1;
    private static final int SC504_WPA = 2;
    private static final int SC504_WPA2 = 3;

    private static final byte SC501_NONE = 0;
    private static final byte SC501_WEP = 1;
    /**
     * The SC-501 codes skip 2: WPA is 3 and WPA2 is 4, so the two protocols' numbers cannot be
     * used interchangeably.
     */
    private static final byte SC501_WPA = 3;
    private static final byte SC501_WPA2 = 4;

    private int sc504Val;
    private byte sc501Val;

    static {
        NONE.sc504Val = SC504_NONE;
        NONE.sc501Val = SC501_NONE;

        WEP.sc504Val = SC504_WEP;
        WEP.sc501Val = SC501_WEP;

        WPA.sc504Val = SC504_WPA;
        WPA.sc501Val = SC501_WPA;

        WPA2.sc504Val = SC504_WPA2;
        WPA2.sc501Val = SC501_WPA2;
    }

    /**
     * Gets {@link br.com.alvonia.tc.server.protocol.WiFiSecurity} from SC-504 integer value.
     *
     * @param val value
     * @return A {@link WiFiSecurity} that corresponds to given value
     */
    public static WiFiSecurity fromSc504Val(int val) {
        // An unknown value, including a WPA2 SC-501 value of 4, returns null.
        switch (val) {
            case SC504_NONE:
                return NONE;
            case SC504_WEP:
                return WEP;
            case SC504_WPA:
                return WPA;
            case SC504_WPA2:
                return WPA2;
        }

        return null;
    }

    /**
     * Gets {@link br.com.alvonia.tc.server.protocol.WiFiSecurity} from SC-501 byte value.
     *
     * @param val value
     * @return A {@link WiFiSecurity} that corresponds to given value
     */
    public static WiFiSecurity fromSc501Val(byte val) {
        // A byte of 2 has no meaning here and returns null, as does any value above 4.
        switch (val) {
            case SC501_NONE:
                return NONE;
            case SC501_WEP:
                return WEP;
            case SC501_WPA:
                return WPA;
            case SC501_WPA2:
                return WPA2;
        }

        return null;
    }

    /**
     * Get SC-504 int identification value.
     *
     * @return The {@code int} SC-504 identification value.
     */
    public int getSc504Value() {
        return sc504Val;
    }

    /**
     * Get SC-501 byte identification value.
     *
     * @return The {@code byte} SC-501 identification value.
     */
    public byte getSc501Value() {
        return sc501Val;
    }

    @Override
    public String toString() {
        return name();
    }

}
