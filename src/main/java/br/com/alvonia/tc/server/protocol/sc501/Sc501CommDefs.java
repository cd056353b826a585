/*
 * Holds the constants shared by the protocol code: a little-endian byte order, the ISO-8859-1
 * charset, the RESTART_PASSWORD value and the '#'-prefixed command identifiers, plus
 * TERMINAL_COMMANDS, an array that lists a chosen subset of those identifiers by value. CommUtils
 * reads DEFAULT_CHARSET from here both to count string bytes for the size prefix and to decode
 * received text, so both directions of a string depend on it. Several identifiers end in a NUL
 * character, which CommUtils.putProtocolStringIntoBuffer cuts off before sending, while
 * CommUtils.getProtocolString returns any NUL bytes it reads. The private constructor keeps the
 * class from being instantiated.
 */
package br.com.alvonia.tc.server.protocol.sc501;

import br.org.mivenia.event.comm.ByteOrder;

import java.nio.charset.Charset;

public class Sc501CommDefs {

    private Sc501CommDefs() {
    }

    /**
     * Nothing in CommUtils reads this, since CommUtils only moves single bytes and strings, whose
     * layout does not depend on byte order.
     */
    public static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
    /**
     * ISO-8859-1 gives one byte per character for U+0000 to U+00FF, so the size prefix equals the
     * character count, and getBytes writes the replacement byte '?' for characters outside that
     * range instead of throwing; decoding never fails because every byte value maps to a
     * character.
     */
    public static final Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");

    /**
     * The hex literal sets the sign bit, so the int value is negative; Integer.toHexString still
     * returns a5cc5a33.
     */
    public static final int RESTART_PASSWORD = 0xA5CC5A33;
    public static final String CMD_ID_OK = "#ok";

    /**
     * Every identifier from here through CMD_ID_TC406_E is listed in TERMINAL_COMMANDS.
     */
    public static final String CMD_ID_TC406 = "#tc406";
    public static final String CMD_ID_TC300 = "#tc300";
    public static final String CMD_ID_TC502 = "#tc502";
    public static final String CMD_ID_TC505 = "#tc505";
    public static final String CMD_ID_TC507 = "#tc507";
    public static final String CMD_ID_TC506_S = "#tc506s";
    public static final String CMD_ID_TC506_E = "#tc506e";
    /**
     * Its value is #bpg2e, and any comparison against received text uses that value, not the
     * constant's name.
     */
    public static final String CMD_ID_TC406_E = "#bpg2e";
    /**
     * None of the values containing '?' appears in TERMINAL_COMMANDS, including those that also
     * end in a NUL.
     */
    public static final String CMD_ID_UPD_CONFIG_Q = "#updconfig?";
    public static final String CMD_ID_UPD_CONFIG = "#updconfig";
    public static final String CMD_R_UPD_CONFIG = "#rupdconfig";
    /**
     * The trailing NUL is part of the 14-character value; putProtocolStringIntoBuffer sends only
     * the 13 characters before it, with size byte 13 + 48 = 61.
     */
    public static final String CMD_R_UPD_CONFIG_OK = "#rupdconfigok\0";
    public static final String CMD_R_UPD_CONFIG_ERROR = "#rupdconfig_error\0";
    public static final String CMD_UPD_FIRMWARE = "#updatefirmware";
    
    public static final String CMD_UPD_FIRMWARE_OK = "#updatefirmware_ok\0";
    public static final String CMD_UPD_FIRMWARE_FINISH = "#finishupdatefirmware";
    public static final String CMD_UPD_2533 = "#update2533";
    public static final String CMD_FW_2533 = "#fw2533";
    
    public static final String CMD_R_FW_2533 = "#fw2533_ok";

    public static final String CMD_R_UPDATE_OK = "#update_ok";

    public static final String CMD_ID_LIVE_Q = "#live?";
    /**
     * Differs from CMD_ID_LIVE only by the trailing NUL, and both are in TERMINAL_COMMANDS; after
     * stripping for sending, the two produce the same bytes.
     */
    public static final String CMD_ID_LIVE_N = "#live\0";
    public static final String CMD_ID_LIVE = "#live";
    public static final String CMD_PEDE_MAC_ADDR_Q = "#macaddr?";

    public static final String CMD_PEGA_MAC_ADDR = "#macaddr";
    public static final String CMD_R_EXT_CONF = "#rextconf";
    public static final String CMD_R_EXT_CONF_OK = "#rextconf_ok\0";
    public static final String CMD_R_EXT_CONF_ERROR = "#rextconf_error\0";
    
    public static final String CMD_RE_CONF_02 = "#reconf02";
    public static final String CMD_RE_CONF_02_ERROR = "#reconf02_error\0";
    public static final String CMD_R_WLAN_CONFIG = "#rwlanconfig";
    
    public static final String CMD_R_WLAN_CONFIG_OK = "#rwlanconfig_ok\0";
    /**
     * Stripped for sending this becomes #wlanconfig?, 12 characters, so its size byte is 12 + 48 =
     * 60.
     */
    public static final String CMD_WLAN_CONFIG_Q = "#wlanconfig?\0";
    public static final String CMD_WLAN_CONFIG = "#wlanconfig";
    public static final String CMD_CONFIG_02_Q = "#config02?\0";
    public static final String CMD_CONFIG_02 = "#config02";
    public static final String CMD_PARAM_CONFIG_Q = "#paramconfig?";
    
    public static final String CMD_PARAM_CONFIG = "#paramconfig";
    public static final String CMD_R_PARAM_CONFIG = "#rparamconfig";
    public static final String CMD_R_PARAM_CONFIG_OK = "#rparamconfig_ok\0";
    public static final String CMD_R_PARAM_CONFIG_ERROR = "#rparamconfig_error\0";

    public static final String CMD_GET_LIST_MEDIAS_Q = "#getlistmedias?\0";
    public static final String CMD_GET_LIST_MEDIAS = "#getlistmedias";
    public static final String CMD_GET_LIST_MEDIAS_ERROR = "#getlistmedias_error\0";
    public static final String CMD_MEDIAS_ERROR = "#medias_error\0";
    public static final String CMD_GET_MEDIAS_CONF_Q = "#getmediasconf?\0";
    
    public static final String CMD_GET_MEDIAS_CONF = "#getmediasconf";
    public static final String CMD_SEND_MEDIA = "#sendmedia";
    
    public static final String CMD_SEND_MEDIA_OK = "#sendmedia_ok\0";
    public static final String CMD_SEND_MEDIA_ERROR = "#sendmedia_error";
    public static final String CMD_REMOVE_MEDIA = "#removemedia";
    public static final String CMD_REMOVE_MEDIA_OK = "#removemedia_ok";
    
    public static final String CMD_REMOVE_MEDIA_ERROR = "#removemedia_error";
    public static final String CMD_REMOVE_MEDIA_ALL_OK = "#removeallmedias_ok\0";
    public static final String CMD_REMOVE_MEDIA_ALL = "#removeallmedias";
    public static final String CMD_REMOVE_MEDIA_ALL_ERROR = "#removeallmedias_error\0";
    public static final String CMD_SAVE_MEDIAS_CONF = "#savemediasconf";
    
    public static final String CMD_SAVE_MEDIAS_CONF_OK = "#savemediasconf_ok\0";
    public static final String CMD_ALWAYS_LIVE = "#alwayslive";
    public static final String CMD_ALWAYS_LIVE_OK = "#alwayslive_ok\0";
    public static final String CMD_CHECK_LIVE = "#checklive";
    public static final String CMD_CHECK_LIVE_OK = "#checklive_ok\0";
    
    /**
     * CMD_RESTART_SOFT_OK and CMD_RESTART_SOFT_ERROR are in TERMINAL_COMMANDS; CMD_RESTART_SOFT
     * itself is not.
     */
    public static final String CMD_RESTART_SOFT = "#restartsoft";
    public static final String CMD_RESTART_SOFT_OK = "#restartsoft_ok\0";
    public static final String CMD_RESTART_SOFT_ERROR = "#restartsoft_error\0";
    public static final String CMD_SEND_MESSAGE = "#mesg";
    public static final String CMD_SLEEP = "#sleep";

    public static final String CMD_SLEEP_OK = "#sleep_ok";
    public static final String CMD_EXT_CONFIG_Q = "#extconfig?\0";
    public static final String CMD_EXT_CONFIG = "#extconfig";
    public static final String CMD_IMG = "#img";
    
    public static final String CMD_IMG_OK = "#img_ok";
    public static final String CMD_IMG_ERROR = "#img_error";
    /**
     * CMD_SEND_GIF holds the same #gif value, so String.equals cannot tell the two apart, and
     * neither is in TERMINAL_COMMANDS.
     */
    public static final String CMD_GIF = "#gif";
    public static final String CMD_SEND_GIF = "#gif";
    
    public static final String CMD_GIF_OK = "#gif_ok";
    public static final String CMD_GIF_ERROR = "#gif_error";
    public static final String CMD_NOT_FOUND = "#nfound";
    public static final String CMD_PLAY_AUDIO_WITH_MSG = "#playaudiowithmessage";
    
    public static final String CMD_PLAY_AUDIO_WITH_MSG_OK = "#playaudiowithmessage_ok";
    /**
     * At 27 characters this and CMD_FINISH_UPDATE_ERROR are the longest values here; the size byte
     * would be 75, within the 79-byte limit getProtocolStrSize enforces.
     */
    public static final String CMD_PLAY_AUDIO_WITH_MSG_ERROR = "#playaudiowithmessage_error";
    public static final String CMD_FULL_MAC_ADDR_Q = "#fullmacaddr?";
    public static final String CMD_FULL_MAC_ADDR = "#fullmacaddr";
    public static final String CMD_AUDIO_CONFIG_Q = "#audioconfig?";
    
    public static final String CMD_AUDIO_CONFIG = "#audioconfig";
    public static final String CMD_R_AUDIO_CONFIG = "#raudioconfig";
    public static final String CMD_R_AUDIO_CONFIG_OK = "#raudioconfig_ok\0";
    public static final String CMD_R_AUDIO_CONFIG_ERROR = "#raudioconfig_error";
    public static final String CMD_QUERY_PROCESS_FAILURE = "#queryprocessfailure";
    
    public static final String CMD_FINISH_UPDATE_OK = "#finishupdatefirmware_ok";
    public static final String CMD_FINISH_UPDATE_ERROR = "#finishupdatefirmware_error";
    
    /**
     * Entries are the constants' values, so a constant added above becomes a member only once it
     * is listed here, and NUL-ended entries keep their NUL; CMD_ID_OK, the '?' queries and several
     * others such as CMD_SLEEP and CMD_SEND_MEDIA are not listed.
     */
    public static final String[] TERMINAL_COMMANDS = new String[] {
            CMD_ID_TC406,
            CMD_ID_TC300,

            CMD_ID_TC502,
            CMD_ID_TC505,
            CMD_ID_TC507,
            CMD_ID_TC506_S,
            CMD_ID_TC506_E,
            CMD_ID_TC406_E,
            CMD_ID_UPD_CONFIG,
            CMD_UPD_FIRMWARE_OK,
            CMD_FINISH_UPDATE_OK,
            CMD_FINISH_UPDATE_ERROR,
            
            CMD_GET_MEDIAS_CONF,
            CMD_SAVE_MEDIAS_CONF_OK,
            CMD_SEND_MEDIA_OK,
            CMD_REMOVE_MEDIA_OK,
            CMD_REMOVE_MEDIA_ERROR,
            
            CMD_REMOVE_MEDIA_ALL_OK,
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
            CMD_GIF_ERROR,
            
            CMD_PLAY_AUDIO_WITH_MSG_OK,
            CMD_PLAY_AUDIO_WITH_MSG_ERROR,
            
            CMD_FULL_MAC_ADDR,

            CMD_AUDIO_CONFIG,
            
            CMD_R_AUDIO_CONFIG_OK,
            CMD_R_AUDIO_CONFIG_ERROR,

            CMD_QUERY_PROCESS_FAILURE,
            
            CMD_FINISH_UPDATE_OK,
            CMD_FINISH_UPDATE_ERROR,
            
            CMD_RESTART_SOFT_ERROR,
            CMD_R_EXT_CONF_ERROR,
            
            CMD_R_PARAM_CONFIG_ERROR,
            CMD_R_UPD_CONFIG_ERROR,
            
            CMD_MEDIAS_ERROR,
            CMD_SEND_MEDIA_ERROR,
            
            CMD_REMOVE_MEDIA_ALL_ERROR,
            CMD_GET_LIST_MEDIAS,
            
            CMD_RE_CONF_02_ERROR,
            CMD_R_FW_2533,
            CMD_R_UPDATE_OK,

    };
    
}
