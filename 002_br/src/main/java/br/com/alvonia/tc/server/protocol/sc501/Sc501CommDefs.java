/*
 * Defines the wire vocabulary of the SC501 protocol: the byte order and charset used for encoding,
 * and the text ids that begin each command. The ids a terminal sends are gathered in
 * TERMINAL_COMMANDS. Sc501CommandBuilder scans that array in order and consumes the first id that
 * the buffered text starts with. The list therefore decides which commands can be parsed, and
 * which input is read as a barcode instead.
 */
package br.com.alvonia.tc.server.protocol.sc501;

import br.org.mivenia.event.comm.ByteOrder;

import java.nio.charset.Charset;

public class Sc501CommDefs {

    /**
     * The constructor is private, so the class only serves as a holder of static constants.
     */
    private Sc501CommDefs() {
    }

    public static ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
    /**
     * ISO-8859-1 maps every byte from 0 to 255 to exactly one char. An id's string length
     * therefore equals its encoded byte length, and the builder relies on this when it consumes a
     * matched id.
     */
    public static Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");

    public static final int RESTART_PASSWORD = -1513334221;
    
    // GENERIC COMMANDS    
    public static final String CMD_ID_OK = "#ok";
    // TERMINALS COMMANDS
    public static final String CMD_ID_TC406 = "#tc406";
    public static final String CMD_ID_TC300 = "#tc300";
    public static final String CMD_ID_TC502 = "#tc502";
    public static final String CMD_ID_TC505 = "#tc505";
    public static final String CMD_ID_TC507 = "#tc507";
    // SC501 client commands
    public static final String CMD_ID_UPD_CONFIG_Q = "#updconfig?";
    public static final String CMD_ID_UPD_CONFIG = "#updconfig";
    public static final String CMD_R_UPD_CONFIG = "#rupdconfig";
    /**
     * Ids ending in \000 include the NUL terminator the terminal sends. Matching such an id
     * consumes the terminator as well, so no stray zero byte is left to be read as a one-byte
     * barcode.
     */
    public static final String CMD_R_UPD_CONFIG_OK = "#rupdconfigok\000";
    public static final String CMD_ID_LIVE_Q = "#live?";
    /**
     * This id must stay ahead of "#live" in TERMINAL_COMMANDS. Input "#live\0" starts with both
     * ids, and if the shorter one were tried first it would win and leave the NUL in the buffer.
     */
    public static final String CMD_ID_LIVE_N = "#live\000";
    public static final String CMD_ID_LIVE = "#live";
    public static final String CMD_PEDE_MAC_ADDR_Q = "#macaddr?";
    public static final String CMD_PEGA_MAC_ADDR = "#macaddr";
    // CONFIG 02 commands
    public static final String CMD_R_EXT_CONF = "#rextconf";
    public static final String CMD_R_EXT_CONF_OK = "#rextconf_ok\000";
    public static final String CMD_RE_CONF_02 = "#reconf02";
    public static final String CMD_R_WLAN_CONFIG = "#rwlanconfig";
    public static final String CMD_R_WLAN_CONFIG_OK = "#rwlanconfig_ok\000";
    public static final String CMD_WLAN_CONFIG_Q = "#wlanconfig?\000";
    public static final String CMD_WLAN_CONFIG = "#wlanconfig";
    public static final String CMD_CONFIG_02_Q = "#config02?\000";
    public static final String CMD_CONFIG_02 = "#config02";
    public static final String CMD_PARAM_CONFIG_Q = "#paramconfig?";
    public static final String CMD_PARAM_CONFIG = "#paramconfig";
    public static final String CMD_R_PARAM_CONFIG = "#rparamconfig";
    public static final String CMD_R_PARAM_CONFIG_OK = "#rparamconfig_ok\000";
    public static final String CMD_EXT_CONFIG_Q = "#extconfig?\000";
    public static final String CMD_EXT_CONFIG = "#extconfig";
    // SWITCH
    public static final String CMD_ALWAYS_LIVE = "#alwayslive";
    public static final String CMD_ALWAYS_LIVE_OK = "#alwayslive_ok\000";
    public static final String CMD_CHECK_LIVE = "#checklive";
    public static final String CMD_CHECK_LIVE_OK = "#checklive_ok\000";
    public static final String CMD_RESTART_SOFT = "#restartsoft";
    public static final String CMD_RESTART_SOFT_OK = "#restartsoft_ok\000";
    public static final String CMD_SEND_MESSAGE = "#mesg";
    //switch power
    public static final String CMD_SLEEP = "#sleep";
    public static final String CMD_SLEEP_OK = "#sleep_ok";
    // Image commands
    public static final String CMD_IMG = "#img";
    public static final String CMD_IMG_OK = "#img_ok";
    public static final String CMD_IMG_ERROR = "#img_error";
    
    // GIF commands
    public static final String CMD_GIF = "#gif";
    public static final String CMD_GIF_OK = "#gif_ok";
    public static final String CMD_GIF_ERROR = "#gif_error";
    
    //nothing found command
    public static final String CMD_NOT_FOUND = "#nfound";      
            
    /**
     * Has the same value as CMD_GIF, so either name matches the same bytes.
     */
    public static final String CMD_SEND_GIF = "#gif";      

    /**
     * Order matters here, because the builder returns the first entry the input starts with: an id
     * that is a prefix of another must come after the longer one. If the buffered text is only the
     * start of a listed id, the builder waits for more bytes instead of reading a barcode.
     */
    public static final String[] TERMINAL_COMMANDS = new String[]{
        CMD_ID_TC406,
        CMD_ID_TC300,
        CMD_ID_TC502,
        CMD_ID_TC505,
        CMD_ID_TC507,
        CMD_ID_UPD_CONFIG,
        CMD_R_UPD_CONFIG_OK,
        CMD_ID_LIVE_N,
        CMD_ID_LIVE,
        CMD_PEGA_MAC_ADDR,
        CMD_R_EXT_CONF_OK,
        CMD_R_WLAN_CONFIG_OK,
        CMD_CONFIG_02,
        CMD_EXT_CONFIG,
        CMD_ALWAYS_LIVE_OK,
        CMD_CHECK_LIVE_OK,
        CMD_RESTART_SOFT_OK,
        CMD_IMG_OK,
        CMD_IMG_ERROR,
        CMD_WLAN_CONFIG,
        CMD_PARAM_CONFIG,
        CMD_R_PARAM_CONFIG_OK,
        CMD_GIF_OK,
        CMD_GIF_ERROR
    };     
}
