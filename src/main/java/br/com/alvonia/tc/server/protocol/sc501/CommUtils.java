/*
 * Writes and reads length-prefixed strings and offset bytes: every size or byte value travels with
 * 0x30 (48) added, so writers add it and reject results above 127, and readers subtract it before
 * using the value. Strings go out cut at their first NUL with their DEFAULT_CHARSET byte count as
 * prefix, and come back decoded in that charset from the ByteBuffer, whose position moves past
 * them.
 */
package br.com.alvonia.tc.server.protocol.sc501;

import static br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs.DEFAULT_CHARSET;

import br.org.mivenia.event.comm.DataBuffer;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CommUtils {

	// Offset added to sizes and byte values when they are sent over the wire
	private static final byte ALVONIA_MAGIC_NUMBER = (byte) 0x30;
	
	private CommUtils() {
	}
	
	public static byte getProtocolStrSize(String strValue) {
		int stringSize = strValue.getBytes(DEFAULT_CHARSET).length;
		int val = stringSize + ALVONIA_MAGIC_NUMBER;
		// The largest size is 127 - 48 = 79 bytes: 5 bytes gives 53, while 80 bytes gives 128 and
		// throws.
		if(val > Byte.MAX_VALUE) {
			throw new IndexOutOfBoundsException(String.format("String size not supported: %d (maximum accepted: %d)", stringSize, (Byte.MAX_VALUE - ALVONIA_MAGIC_NUMBER)));
		}
		return (byte) val;
	}
	
	public static byte getProtocolByte(byte b) {
		int val = b + ALVONIA_MAGIC_NUMBER;
		if(val > Byte.MAX_VALUE) {
			throw new IndexOutOfBoundsException(String.format("Byte value not supported: %d (maximum accepted: %d)", b, (Byte.MAX_VALUE - ALVONIA_MAGIC_NUMBER)));
		}
		return (byte) val;
	}
	
	public static byte getRealByte(byte protocolByte) {
		int val = protocolByte - ALVONIA_MAGIC_NUMBER;
		// Only wire bytes below -80 fail, e.g. -100 gives -148.
		if(val < Byte.MIN_VALUE) {
			throw new IllegalArgumentException(String.format("Invalid protocol byte: %d (minimum value: %d)", protocolByte, (Byte.MIN_VALUE + ALVONIA_MAGIC_NUMBER)));
		}
		return (byte) val;
	}
	
	public static void putProtocolStringIntoBuffer(DataBuffer dataBuffer, String strValue) {
		strValue = stripZeroChar(strValue);
		try {
			dataBuffer.put(getProtocolStrSize(strValue)).putString(strValue, DEFAULT_CHARSET.name());
		}
		catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static String stripZeroChar(String fromString) {
		// Keeps the text before the first NUL; split drops trailing empty parts, so a string made
		// only of NULs gives no parts and returns the empty string.
		String[] parts = fromString.split(String.valueOf('\0'));
		return parts.length > 0 ? parts[0] : "";
	}
	
	public static String getProtocolString(ByteBuffer buffer) throws BufferUnderflowException {
		// A wire byte of 53 gives a 5-byte string; getUnsignedByte turns a negative result, such
		// as -16 from a wire byte of 32, into 240.
		int stringSize = getUnsignedByte(getRealByte(buffer.get()));
		String str = getString(buffer, stringSize);
		return str;
	}
	
	public static int getUnsignedByte(byte b) {
		return (b & 0xFF);
	}
	
	public static String getString(ByteBuffer buffer , int length) throws BufferUnderflowException {
		int available = buffer.remaining();
		if(available < length) {
			throw new BufferUnderflowException();
		}
		String str = new String(buffer.array(), buffer.position(), length, DEFAULT_CHARSET);
		buffer.position(buffer.position() + length);
		return str;
	}


	
}
