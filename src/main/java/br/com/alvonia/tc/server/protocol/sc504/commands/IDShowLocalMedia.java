/*
 * Request 166 whose payload is a media path encoded in ISO-8859-1. The String constructor encodes
 * the path and delegates to the byte constructor, which decodes those bytes in the same charset
 * and passes the text through Util.getCString. Because of this, getMediaPath returns the processed
 * text rather than the caller's own string.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.util.Util;

import java.nio.charset.Charset;

public class IDShowLocalMedia extends Tc504Command implements Tc504Command.Tc504Request {

	public static Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");

	private final String mediaPath;

	public IDShowLocalMedia(byte[] data) {
		super((short) 166, data);
		String mediaPath = new String(data, DEFAULT_CHARSET);
		this.mediaPath = Util.getCString(mediaPath);
	}

	public IDShowLocalMedia(String mediaPath) {
		this(mediaPath.getBytes(DEFAULT_CHARSET));
	}

	public String getMediaPath() {
		return mediaPath;
	}

}
