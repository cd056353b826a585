/*
 * Holds the protocol constants that the command classes share: prefix strings, the byte order used
 * for framing, and the 16-bit command ids. Ids come in pairs in which each R_ response id is its
 * request id plus one; for example, ID_W_GET_IDENTIFY 0x0013 is answered by R_ID_W_GET_IDENTIFY
 * 0x0014. The class carries only static values and cannot be instantiated.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.ByteOrder;

public class Sc504CommDefs {

    public static final String TERMINAL_INTERNAL_MEM_PREFIX = "INT_MEM";
    public static final String TERMINAL_INTERNAL_MEM_PREFIX_504 = "IMAGES";
    public static final String TERMINAL_PREFIX_IMAGE_504="IMAGES";
    public static final String TERMINAL_PREFIX_PREIMAGE_504="PREIMAGE";
    public static final String CONF_DIR_PREFIX_506M = "CONF_DIR";
    public static final String CONF_DIR_PREFIX_504 = "APPS";
    public static final String TERMINAL_SDCARD_PREFIX = "SDCARD1";

    /**
     * The private constructor leaves the class usable only as a namespace for its static fields.
     */
    private Sc504CommDefs(){}

    /**
     * Tc504Command uses this order in getByteOrder and when it writes the id and length of each
     * frame. RIDwGetIdentify reads its own fields big-endian, so a change here does not reach
     * them.
     */
    public static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;


    public static final int RESTART_PASSWORD = 1513334220;

    /**
     * Live check pair; R_ID_V_LIVE is the id sent by RIDvLive, which carries no payload of its
     * own.
     */
    public static final short ID_V_LIVE = 0x0011;

    public static final short R_ID_V_LIVE = 0x0012;

    /**
     * Identify pair; the response id tags RIDwGetIdentify, whose four-byte payload holds the
     * terminal type and version.
     */
    public static final short ID_W_GET_IDENTIFY = 0x0013;

    public static final short R_ID_W_GET_IDENTIFY = 0x0014;

    public static final short ID_CONTINUE = 0x0015;

    public static final short R_ID_CONTINUE = 0x0016;

    /**
     * TCP setup pair; RIDvSetSetupTCP reports its outcome as an int in which only 1 means success.
     */
    public static final short ID_V_SET_SETUP_TCP = 0x0017;

    public static final short R_ID_V_SET_SETUP_TCP = 0x0018;

    public static final short ID_V_GET_SETUP_TCP = 0x0019;

    public static final short R_ID_V_GET_SETUP_TCP = 0x001A;

    /**
     * UID pair; RIDvGetUID answers with a 38-byte payload made of a 6-byte MAC address followed by
     * a 32-byte name field.
     */
    public static final short ID_V_GET_UID = 0x001B;

    public static final short R_ID_V_GET_UID = 0x001C;

    public static final short ID_V_ALWAYS_LIVE = 0x001D;

    public static final short R_ID_V_ALWAYS_LIVE = 0x001E;

    public static final short ID_V_DISP_CLEAR = 0x0021;

    public static final short R_ID_V_DISP_CLEAR = 0x0022;

    /**
     * Text display pair; RIDvShowText carries a success flag encoded as 1 or 0.
     */
    public static final short ID_V_SHOW_TEXT = 0x0023;

    public static final short R_ID_V_SHOW_TEXT = 0x0024;

    public static final short ID_B_SET_TIME_EXHIB = 0x0027;

    public static final short R_ID_B_SET_TIME_EXHIB = 0x0028;

    public static final short ID_V_GET_TIME_EXHIB = 0x0029;

    public static final short R_ID_V_GET_TIME_EXHIB = 0x002A;

    public static final short ID_GO_ADV = 0x002B;

    public static final short R_ID_GO_ADV = 0x002C;

    public static final short ID_STOP_ADV = 0x002D;

    public static final short R_ID_STOP_ADV = 0x002E;

    /**
     * Enable-key set pair; its response, RIDvSetEnableKey, uses the same 1-or-0 success encoding.
     */
    public static final short ID_V_SET_ENABLE_KEY = 0x0031;

    public static final short R_ID_V_SET_ENABLE_KEY = 0x0032;

    public static final short ID_B_GET_ENABLE_KEY = 0x0033;

    public static final short R_ID_B_GET_ENABLE_KEY = 0x0034;

    /**
     * RIDvSetLEC is built with R_ID_V_SET_LEC and reports success only when its int value is
     * exactly 1.
     */
    public static final short ID_V_SET_LEC = 0x0041;

    public static final short R_ID_V_SET_LEC = 0x0042;

    public static final short ID_B_GET_LEC = 0x0043;

    public static final short R_ID_B_GET_LEC = 0x0044;

    public static final short ID_B_READ_SCANNER = 0x0059;

    public static final short R_ID_B_READ_SCANNER = 0x005A;

    public static final short ID_V_DELETE_ADV = 0x0065;

    public static final short R_ID_V_DELETE_ADV = 0x0066;

    public static final short ID_RELOAD_ADV = 0x0075;

    public static final short R_ID_RELOAD_ADV = 0x0076;

    public static final short ID_RESTART = 0x0079;

    public static final short R_ID_RESTART = 0x007A;

    public static final short ID_V_SEND_PALETTE = 0x0085;

    public static final short R_ID_V_SEND_PALETTE = 0x0086;

    /**
     * Wi-Fi setup: RIDvSetSetupWiFiTc504 uses R_ID_V_SET_SETUP_WIFI_TC_504, and RIDvSetSetupWiFi
     * uses R_ID_V_SET_SETUP_WIFI, each with a 1-or-0 result.
     */
    public static final short ID_V_SET_SETUP_WIFI_TC_504 = 0x0099;

    public static final short R_ID_V_SET_SETUP_WIFI_TC_504 = 0x009A;

    public static final short ID_V_SET_SETUP_WIFI = 0x0097;

    public static final short R_ID_V_SET_SETUP_WIFI = 0x0098;

    public static final short ID_V_GET_SETUP_WIFI = 0x0099;

    public static final short R_ID_V_GET_SETUP_WIFI = 0x009A;


    public static final short ID_V_GET_SETUP_WIFI_TC_504 = 0x0097;

    public static final short R_ID_V_GET_SETUP_WIFI_TC_504 = 0x0098;

    public static final short ID_SHOW_LOCAL_MEDIA = 0x00A6;

    public static final short R_ID_SHOW_LOCAL_MEDIA = 0x00A7;

    public static final short ID_SET_SENSOR = 0x00A8;

    public static final short R_ID_SET_SENSOR = 0x00A9;

    public static final short ID_GET_SENSOR_STATUS = 0x00AA;

    public static final short R_ID_GET_SENSOR_STATUS = 0x00AB;

    public static final short ID_SET_AUDIO = 0x00AC;

    public static final short R_ID_SET_AUDIO = 0x00AD;

    public static final short ID_GET_AUDIO_STATUS = 0x00AE;

    public static final short R_ID_GET_AUDIO_STATUS = 0x00AF;

    public static final short ID_SET_VOLUME = 0x00B0;

    public static final short R_ID_SET_VOLUME = 0x00B1;

    public static final short ID_GET_VOLUME = 0x00B2;

    public static final short R_ID_GET_VOLUME = 0x00B3;

    public static final short ID_SET_BRIGHTNESS = 0x00B4;

    public static final short R_ID_SET_BRIGHTNESS = 0x00B5;

    public static final short ID_GET_BRIGHTNESS = 0x00B6;

    public static final short R_ID_GET_BRIGHTNESS = 0x00B7;

    /**
     * Ids are not declared in numeric order (0x00B8 follows 0x00BC, and 0x0063 follows 0x00BD), so
     * scan the whole class before you choose a value for a new command.
     */
    public static final short ID_CLEAN_INTERNAL_MEM = 0x00BA;

    public static final short R_ID_CLEAN_INTERNAL_MEM = 0x00BB;

    public static final short ID_CLEAN_EXTERNAL_MEM = 0x00BC;

    public static final short R_ID_CLEAN_EXTERNAL_MEM = 0x00BD;

    public static final short ID_DELETE_LOCAL_MEDIA = 0x00B8;

    public static final short R_ID_DELETE_LOCAL_MEDIA = 0x00B9;

    /**
     * File send pair; RIDvSendFile carries 1 on success and 0 otherwise.
     */
    public static final short ID_V_SEND_FILE = 0x0063;

    public static final short R_ID_V_SEND_FILE = 0x0064;

    /**
     * File receive pair; RIDvRecvFile is created locally with this id and refuses to serialize
     * itself.
     */
    public static final short ID_V_RECV_FILE = 0x0061;

    public static final short R_ID_V_RECV_FILE = 0x0062;

    /**
     * Image display pair; RIDvShowImg always sends the int value 1.
     */
    public static final short ID_V_SHOW_IMG = 0x0025;

    public static final short R_ID_V_SHOW_IMG = 0x0026;

    /**
     * Frame display pair; RIDvShowFrame, like RIDvLive, carries only its id.
     */
    public static final short ID_V_SHOW_FRAME = 0x0081;

    public static final short R_ID_V_SHOW_FRAME = 0x0082;

    public static final short ID_RELOAD_PREIMG = 0x0077;

    public static final short R_ID_RELOAD_PREIMG = 0x0078;

    public static final short ID_V_DELETE_PREIMG = 0x0067;

    public static final short R_ID_V_DELETE_PREIMG = 0x0068;

}
