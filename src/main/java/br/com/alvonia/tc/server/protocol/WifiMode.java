package br.com.alvonia.tc.server.protocol;

/**
 * Enum with WiFi modes for SC-504 and SC-501.
 */
public enum WifiMode {

    /**
     * Standard Wi-Fi Network.
     */
    INFRASTRUCTURE,
    /**
     * Ad-hoc Wi-Fi Network.
     */
    AD_HOC;

    /**
     * In both protocols infrastructure is 0 and ad hoc is 1.
     */
    private static final int SC504_INFRASTRUCTURE = 0;
    private static final int SC_504_AD_HOC = 1;

    private static final byte SC501_INFRASTRUCTURE = 0;
    private static final byte SC_501_AD_HOC = 1;

    private int sc504Val;
    private byte sc501Val;

    static {
        INFRASTRUCTURE.sc504Val = SC504_INFRASTRUCTURE;
        INFRASTRUCTURE.sc501Val = SC501_INFRASTRUCTURE;

        AD_HOC.sc504Val = SC_504_AD_HOC;
        AD_HOC.sc501Val = SC_501_AD_HOC;
    }

    /**
     * Gets {@link WifiMode} from SC-504 integer value.
     *
     * @param mode integer value
     * @return A {@link WifiMode} that corresponds to given value
     */
    public static WifiMode fromSc504Val(int mode) {
        // Any value other than 0 or 1 returns null, so callers must check for null.
        switch (mode) {
            case SC504_INFRASTRUCTURE:
                return INFRASTRUCTURE;
            case SC_504_AD_HOC:
                return AD_HOC;
        }

        return null;
    }

    /**
     * Gets {@link WifiMode} from SC-501 byte value.
     *
     * @param mode byte value
     * @return A {@link WifiMode} that corresponds to given value
     */
    public static WifiMode fromSc501Val(byte mode) {
        switch (mode) {
            case SC501_INFRASTRUCTURE:
                return INFRASTRUCTURE;
            case SC_501_AD_HOC:
                return AD_HOC;
        }

        return null;
    }

    /**
     * Get SC-504 integer value.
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

}
