/*
 * Holds the fixed values of the SC504 protocol: storage name prefixes, the byte order of frame
 * headers, a restart password, the STX start byte and the command IDs. The IDs come in
 * request/response pairs where the response is the request plus one; for example,
 * ID_W_GET_IDENTIFY 0x13 is answered by R_ID_W_GET_IDENTIFY 0x14, which RIDwGetIdentify passes to
 * its parent. The class has only static constants and a private constructor, so it is never
 * instantiated.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.ByteOrder;

public class Sc504CommDefs {
	private Sc504CommDefs() {
	}
	/**
	 * TERMINAL_INTERNAL_MEM_PREFIX_504 and TERMINAL_PREFIX_IMAGE_504 hold the same string, so a
	 * comparison against either one matches both.
	 */
	public static final String TERMINAL_INTERNAL_MEM_PREFIX = "INT_MEM";
	public static final String TERMINAL_INTERNAL_MEM_PREFIX_504 = "IMAGES";
	public static final String TERMINAL_PREFIX_IMAGE_504 = "IMAGES";
	public static final String TERMINAL_PREFIX_PREIMAGE_504 = "PREIMAGE";
	public static final String CONF_DIR_PREFIX_506M = "CONF_DIR";
	public static final String CONF_DIR_PREFIX_504 = "APPS";
	public static final String TERMINAL_SDCARD_PREFIX = "SDCARD1";

	/**
	 * Tc504Command.getSerializedData uses this order for the 2-byte ID and the 4-byte size of each
	 * frame, so ID 0x0014 goes out as 14 00.
	 */
	public static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

	public static final int RESTART_PASSWORD = 0x5A33A5CC;

	/**
	 * Tc504Command.getSerializedData writes this value as a literal first byte of every frame
	 * rather than reading this constant, so changing one leaves the other unchanged.
	 */
	public static final short STX = 0x02;

	/**
	 * Each ID is a short even though every value fits in one byte, because frames carry the ID as
	 * a two-byte little-endian field.
	 */
	public static final short ID_V_LIVE = 0x11;
	public static final short R_ID_V_LIVE = 0x12;

	public static final short ID_W_GET_IDENTIFY = 0x13;
	public static final short R_ID_W_GET_IDENTIFY = 0x14;

	public static final short ID_CONTINUE = 0x15;
	public static final short R_ID_CONTINUE = 0x16;

	public static final short ID_V_SET_SETUP_TCP = 0x17;
	public static final short R_ID_V_SET_SETUP_TCP = 0x18;

	public static final short ID_V_GET_SETUP_TCP = 0x19;
	public static final short R_ID_V_GET_SETUP_TCP = 0x1A;

	public static final short ID_V_GET_UID = 0x1B;
	public static final short R_ID_V_GET_UID = 0x1C;

	public static final short ID_V_ALWAYS_LIVE = 0x1D;
	public static final short R_ID_V_ALWAYS_LIVE = 0x1E;

	public static final short ID_V_DISP_CLEAR = 0x21;
	public static final short R_ID_V_DISP_CLEAR = 0x22;

	public static final short ID_V_SHOW_TEXT = 0x23;
	public static final short R_ID_V_SHOW_TEXT = 0x24;

	public static final short ID_V_SHOW_IMG = 0x25;
	public static final short R_ID_V_SHOW_IMG = 0x26;

	public static final short ID_B_SET_TIME_EXHIB = 0x27;
	public static final short R_ID_B_SET_TIME_EXHIB = 0x28;

	public static final short ID_V_GET_TIME_EXHIB = 0x29;
	public static final short R_ID_V_GET_TIME_EXHIB = 0x2A;

	public static final short ID_GO_ADV = 0x2B;
	public static final short R_ID_GO_ADV = 0x2C;

	public static final short ID_STOP_ADV = 0x2D;
	public static final short R_ID_STOP_ADV = 0x2E;

	public static final short ID_V_SET_ENABLE_KEY = 0x31;
	public static final short R_ID_V_SET_ENABLE_KEY = 0x32;

	public static final short ID_B_GET_ENABLE_KEY = 0x33;
	public static final short R_ID_B_GET_ENABLE_KEY = 0x34;

	public static final short ID_V_SET_LEC = 0x41;
	public static final short R_ID_V_SET_LEC = 0x42;

	public static final short ID_B_GET_LEC = 0x43;
	public static final short R_ID_B_GET_LEC = 0x44;

	public static final short ID_B_READ_SCANNER = 0x59;
	public static final short R_ID_B_READ_SCANNER = 0x5A;

	/**
	 * The (short) casts from here on change no value, since every constant stays below 0x8000; the
	 * file pair is declared out of numeric order, with send at 0x63/0x64 before receive at
	 * 0x61/0x62.
	 */
	public static final short ID_V_SEND_FILE = (short) 0x63;
	public static final short R_ID_V_SEND_FILE = (short) 0x64;

	public static final short ID_V_RECV_FILE = (short) 0x61;
	public static final short R_ID_V_RECV_FILE = (short) 0x62;

	public static final short ID_V_DELETE_ADV = (short) 0x65;
	public static final short R_ID_V_DELETE_ADV = (short) 0x66;

	public static final short ID_V_DELETE_PREIMG = (short) 0x67;
	public static final short R_ID_V_DELETE_PREIMG = (short) 0x68;

	public static final short ID_RELOAD_ADV = (short) 0x75;
	public static final short R_ID_RELOAD_ADV = (short) 0x76;

	public static final short ID_RELOAD_PREIMG = (short) 0x77;
	public static final short R_ID_RELOAD_PREIMG = (short) 0x78;

	public static final short ID_RESTART = (short) 0x79;
	public static final short R_ID_RESTART = (short) 0x7A;

	public static final short ID_V_SHOW_FRAME = (short) 0x81;
	public static final short R_ID_V_SHOW_FRAME = (short) 0x82;

	public static final short ID_V_SEND_PALETTE = (short) 0x85;
	public static final short R_ID_V_SEND_PALETTE = (short) 0x86;

	/**
	 * These share 0x99/0x9A with ID_V_GET_SETUP_WIFI and its reply, just as 0x97/0x98 is shared by
	 * ID_V_SET_SETUP_WIFI and ID_V_GET_SETUP_WIFI_TC_504; a switch on these constants cannot list
	 * both names of a shared pair as separate cases.
	 */
	public static final short ID_V_SET_SETUP_WIFI_TC_504 = (short) 0x99;
	public static final short R_ID_V_SET_SETUP_WIFI_TC_504 = (short) 0x9A;

	public static final short ID_V_SET_SETUP_WIFI = (short) 0x97;
	public static final short R_ID_V_SET_SETUP_WIFI = (short) 0x98;

	public static final short ID_V_GET_SETUP_WIFI = (short) 0x99;
	public static final short R_ID_V_GET_SETUP_WIFI = (short) 0x9A;
	
	public static final short ID_V_GET_SETUP_WIFI_TC_504 = (short) 0x97;
	public static final short R_ID_V_GET_SETUP_WIFI_TC_504 = (short) 0x98;
	
	public static final short ID_SHOW_LOCAL_MEDIA = (short) 0xA6;
	public static final short R_ID_SHOW_LOCAL_MEDIA = (short) 0xA7;

	public static final short ID_SET_SENSOR = (short) 0xA8;
	public static final short R_ID_SET_SENSOR = (short) 0xA9;

	public static final short ID_GET_SENSOR_STATUS = (short) 0xAA;
	public static final short R_ID_GET_SENSOR_STATUS = (short) 0xAB;

	public static final short ID_SET_AUDIO = (short) 0xAC;
	public static final short R_ID_SET_AUDIO = (short) 0xAD;

	public static final short ID_GET_AUDIO_STATUS = (short) 0xAE;
	public static final short R_ID_GET_AUDIO_STATUS = (short) 0xAF;

	public static final short ID_SET_VOLUME = (short) 0xB0;
	public static final short R_ID_SET_VOLUME = (short) 0xB1;

	public static final short ID_GET_VOLUME = (short) 0xB2;
	public static final short R_ID_GET_VOLUME = (short) 0xB3;

	public static final short ID_SET_BRIGHTNESS = (short) 0xB4;
	public static final short R_ID_SET_BRIGHTNESS = (short) 0xB5;

	public static final short ID_GET_BRIGHTNESS = (short) 0xB6;
	public static final short R_ID_GET_BRIGHTNESS = (short) 0xB7;

	/**
	 * The memory-cleaning IDs 0xBA-0xBD come before the local-media delete pair 0xB8/0xB9 in this
	 * listing, so declaration order is not numeric order.
	 */
	public static final short ID_CLEAN_INTERNAL_MEM = (short) 0xBA;
	public static final short R_ID_CLEAN_INTERNAL_MEM = (short) 0xBB;

	public static final short ID_CLEAN_EXTERNAL_MEM = (short) 0xBC;
	public static final short R_ID_CLEAN_EXTERNAL_MEM = (short) 0xBD;


	public static final short ID_DELETE_LOCAL_MEDIA = (short) 0xB8;
	public static final short R_ID_DELETE_LOCAL_MEDIA = (short) 0xB9;

	public static final short ID_V_PLAY_AUDIO = (short) 0xD0;
	public static final short R_ID_V_PLAY_AUDIO = (short) 0xD1;

	/**
	 * Unlike the surrounding pairs, this ID has no R_ partner in this class.
	 */
	public static final short ID_QUERY_PROCESS_FAILURE = (short) 0xD6;

	public static final short ID_GET_MAC_ADDRESS = (short) 0xDA;
	public static final short R_ID_GET_MAC_ADDRESS = (short) 0xDB;

	public static final short ID_SET_AUDIO_QUERY = (short) 0xD2;
	public static final short R_ID_SET_AUDIO_QUERY = (short) 0xD3;

	public static final short ID_GET_AUDIO_QUERY = (short) 0xD4;
	public static final short R_ID_GET_AUDIO_QUERY = (short) 0xD5;

	public static final short ID_GET_VERSION = (short) 0xD8;
	public static final short R_ID_GET_VERSION = (short) 0xD9;

}
