/*
 * Lists the terminal models the server handles. Each model is tied to one protocol family and,
 * where set, to its display size in pixels. SC501 models are known by the text id the terminal
 * sends, such as "#tc505", and SC504 models by a numeric id; the two static lookups turn those ids
 * back into constants. The constant name is also the stored database value, so getDbValue and
 * fromDbValue round-trip.
 */
package br.com.alvonia.tc.server.protocol;

public enum TerminalType {
    TC_406(null, "#tc406", "Busca preço G2", 320, 240, ProtocolType.SC501),
    TC_502(null, "#tc502", "Busca preço", null, null, ProtocolType.SC501),
    TC_505(null, "#tc505", "TC-505", 128, 64, ProtocolType.SC501),
    TC_507(null, "#tc507", "TC-506", 128, 64, ProtocolType.SC501),
    TC_504((short)504, null, "TC-504", 320, 240, ProtocolType.SC504),
    TC_506_MIDIA((short)506, null, "TC-506 Mídia", 480, 272, ProtocolType.SC504),
    TC_508((short)508, null, "TC-508", 480, 272, ProtocolType.SC504);

    /**
     * Returns null for any id other than 504, 506 or 508, so callers must treat null as an unknown
     * SC504 model.
     */
    public static TerminalType fomSc504Id(short sc504Id) {
        switch (sc504Id) {
            case 504:
                return TC_504;
            case 506:
                return TC_506_MIDIA;
            case 508:
                return TC_508;
            default:
                return null;
        }
    }

    /**
     * Both "#tc502" and "#tc300" resolve to TC_502, so getSc501Id of the result is not always the
     * id that was received. Unknown ids give null, and a null argument throws because a switch on
     * a String dereferences it.
     */
    public static TerminalType fromSc501Id(String commandId) {
        switch (commandId) {
            case "#tc406":
                return TC_406;
            case "#tc502":
            case "#tc300":
                return TC_502;
            case "#tc505":
                return TC_505;
            case "#tc507":
                return TC_507;
            default:
                return null;
        }
    }

    /**
     * valueOf throws IllegalArgumentException for a name that matches no constant, so a stored
     * value that is not a current constant name comes back as null rather than as an exception.
     */
    public static TerminalType fromDbValue(String dbValue) {
        if (dbValue == null) {
            return null;
        }
        try {
            return TerminalType.valueOf(dbValue);
        }
        catch (RuntimeException ex) {
            return null;
        }
    }

    private final Short sc504Id;
    private final String sc501Id;
    private final String marketName;
    /**
     * TC_502 leaves width and height null, so callers must handle a missing display size.
     */
    private final Integer displayWidth;
    private final Integer displayHeight;
    private final ProtocolType protocolType;

    TerminalType(Short sc504Id, String sc501Id, String marketName, Integer displayWidth, Integer displayHeight, ProtocolType protocolType) {
        this.sc504Id = sc504Id;
        this.sc501Id = sc501Id;
        this.marketName = marketName;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.protocolType = protocolType;
    }

    public String getSc501Id() {
        return this.sc501Id;
    }

    public Short getSc504Id() {
        return this.sc504Id;
    }

    public String getMarketName() {
        return this.marketName;
    }

    public String getDbValue() {
        return this.name();
    }

    public Integer getDisplayWidth() {
        return this.displayWidth;
    }

    public Integer getDisplayHeight() {
        return this.displayHeight;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }
}
