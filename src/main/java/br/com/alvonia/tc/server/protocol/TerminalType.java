package br.com.alvonia.tc.server.protocol;

import br.com.alvonia.tc.server.query.BPG2EQueryExecutor;
import br.com.alvonia.tc.server.query.BPG2QueryExecutor;
import br.com.alvonia.tc.server.query.GerBotQueryExecutor;
import br.com.alvonia.tc.server.query.GerBotTwoQueryExecutor;
import br.com.alvonia.tc.server.query.QueryExecutor;
import br.com.alvonia.tc.server.query.Sc501QueryExecutor;
import br.com.alvonia.tc.server.query.Sc504QueryExecutor;
import br.com.alvonia.tc.server.query.TC506EQueryExecutor;
import br.com.alvonia.tc.server.query.TC506MQueryExecutor;
import br.com.alvonia.tc.server.query.TC506QueryExecutor;
import br.com.alvonia.tc.server.query.TC506SQueryExecutor;

/**
 * Enum with known Terminal types. Maps to human readable name, strings used in
 * SC-501 Handshake and number used in SC-504 Handshake.
 */
public enum TerminalType {

    /**
     * Terminal ALVONIA TC-406 * used in SC-501.
     */
    TC_406(null, "#tc406", "Busca preço G2", 320, 240, ProtocolType.SC501, new BPG2QueryExecutor()),
    /**
     * Terminal ALVONIA TC-502 * used in SC-501.
     */
    TC_502(null, "#tc502", "Busca preço", null, null, ProtocolType.SC501, new Sc501QueryExecutor()),
    /**
     * Terminal ALVONIA TC-505 * used in SC-501.
     */
    TC_505(null, "#tc505", "TC-505", 128, 64, ProtocolType.SC501, new Sc501QueryExecutor()),
    /**
     * Terminal ALVONIA TC-506 * used in SC-501.
     */
    TC_507(null, "#tc507", "TC-506", 128, 64, ProtocolType.SC501, new TC506QueryExecutor()),
    /**
     * Terminal ALVONIA TC-506 S * used in SC-501.
     */
    TC_506_S(null, "#tc506s", "TC-506 S", 320, 240, ProtocolType.SC501, new TC506SQueryExecutor()),
    /**
     * Terminal ALVONIA TC-506 E * used in SC-501.
     */
    TC_506_E(null, "#tc506e", "TC-506 E", 320, 240, ProtocolType.SC501, new TC506EQueryExecutor()),
    /**
     * Terminal ALVONIA Busca preço G2 E * used in SC-501.
     */
    TC_406_E(null, "#bpg2e", "Busca preço G2 E", 320, 240, ProtocolType.SC501, new BPG2EQueryExecutor()),
    
    /**
     * Terminal ALVONIA TC-504.
     */
    TC_504((short) 504, null, "TC-504", 320, 240, ProtocolType.SC504, new Sc504QueryExecutor()),
    /**
     * Terminal ALVONIA TC-506 Mídia.
     */
    TC_506_MIDIA((short) 506, null, "TC-506 Mídia", 480, 272, ProtocolType.SC504, new TC506MQueryExecutor()),
    /**
     * Terminal ALVONIA TC-508.
     */
    TC_508((short) 508, null, "TC-508", 480, 272, ProtocolType.SC504, new Sc504QueryExecutor()),
    /**
     * G-BOT Terminal.
     */
    GB_600((short) 600, null, "G-BOT", 1280, 800, ProtocolType.SC504, new GerBotQueryExecutor()),
    /**
     * G-BOT 2 Terminal.
     */
    GB_601((short) 601, null, "G-BOT - 2", 1280, 800, ProtocolType.SC504, new GerBotTwoQueryExecutor());

    /**
     * Each constant fills exactly one of the two identifiers: SC-501 types have a null sc504Id,
     * and SC-504 types have a null sc501Id.
     */
    private final Short sc504Id;
    private final String sc501Id;
    private final String marketName;
    /**
     * Null for TC_502, so callers must handle a missing display size.
     */
    private final Integer displayWidth;
    private final Integer displayHeight;
    private final ProtocolType protocolType;
    
    /**
     * One executor instance per constant, shared by every terminal of that type.
     */
    private final QueryExecutor queryExecutor;

    /**
     * Gets a {@link TerminalType} from its SC-504 {@code short} identifier.
     * @param sc504Id The identifier.
     * @return The {@link TerminalType}, or {@code null} if unknown.
     */
    public static TerminalType fromSc504Id(short sc504Id) {
        // Only 504, 506, 508, 600 and 601 are recognized; any other value returns null. A new
        // SC-504 constant needs a case here too, because this lookup does not read the constructor
        // field.
        switch (sc504Id) {
            case 504:
                return TC_504;
            case 506:
                return TC_506_MIDIA;
            case 508:
                return TC_508;
            case 600:
                return GB_600;
            case 601:
                return GB_601;
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive. A null commandId throws NullPointerException from the
     * string switch, and an unknown id returns null.
     */
    public static TerminalType fromSc501Id(String commandId) {
        switch (commandId) {
            case "#tc406":
                return TC_406;

            case "#tc502":
            // "#tc300" has no constant of its own and is reported as TC_502, so getSc501Id on the
            // result gives "#tc502", not the id that was received.
            case "#tc300":
                return TC_502;
            case "#tc505":
                return TC_505;
            case "#tc507":
                // "#tc507" maps to TC_507, whose market name is "TC-506".
                return TC_507;
            case "#tc506s":
                return TC_506_S;
            case "#tc506e":
                return TC_506_E;
            case "#bpg2e":
                return TC_406_E;
            default:
                return null;
        }
    }

    /**
     * Takes the constant name as stored by getDbValue, so renaming a constant breaks values
     * already stored. Both null and unknown names return null instead of throwing.
     */
    public static TerminalType fromDbValue(String dbValue) {
        if (dbValue == null) {
            return null;
        }
        try{
            return valueOf(dbValue);
        }catch(RuntimeException error){
            return null;
        }
    }

    TerminalType(Short sc504Id, String sc501Id, String marketName, Integer displayWidth, Integer displayHeight, ProtocolType protocolType, QueryExecutor queryExecutor) {
        this.sc504Id = sc504Id;
        this.sc501Id = sc501Id;
        this.marketName = marketName;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.protocolType = protocolType;
        this.queryExecutor = queryExecutor;
    }

    public String getSc501Id() {
        return sc501Id;
    }

    public Short getSc504Id() {
        return sc504Id;
    }

    public String getMarketName() {
        return marketName;
    }

    /**
     * The enum name is used as the stored value, so it must stay stable.
     */
    public String getDbValue() {
        return name();
    }

    public Integer getDisplayWidth() {
        return displayWidth;
    }

    public Integer getDisplayHeight() {
        return displayHeight;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public QueryExecutor getQueryExecutor() {
        return queryExecutor;
    }

}
