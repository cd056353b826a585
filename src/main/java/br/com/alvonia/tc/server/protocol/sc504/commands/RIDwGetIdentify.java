/*
 * Decodes and builds the payload of reply 0x14, which is a 0x31 byte, a big-endian terminal type,
 * then version bytes whose meaning depends on the TerminalType that the type maps to.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.protocol.TerminalType;
import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;

public class RIDwGetIdentify extends Tc504Command implements Tc504Command.Tc504Response {
	private static final long serialVersionUID = 1L;
	private final short termType;
	private final int termVersion;

	/**
	 * Yields four bytes; for example, type 0x0102 with version 0 gives 31 01 02 00.
	 */
	private static byte[] getData(final short termType, final byte termVersion) {
		final DataBuffer dbf = new DataBuffer();
		dbf.put((byte) 0x31); // major version word (ascii '1')
		dbf.putShort(termType, ByteOrder.BIG_ENDIAN);
		dbf.put(termVersion); // minor version word
		return dbf.readBytes();
	}
	public RIDwGetIdentify(final short termType) {
		this(getData(termType, (byte) 0));
	}

	public RIDwGetIdentify(final byte[] data) {
		super(Sc504CommDefs.R_ID_W_GET_IDENTIFY, data);

		final DataBuffer dataBuffer = new DataBuffer().put(data);
		
		final DataBuffer termVersionBuffer = new DataBuffer().put(data);
		//Corrige campo  majorVersionWord
		termVersionBuffer.readByte();
		termVersionBuffer.readByte();

		dataBuffer.readByte();
		this.termType = dataBuffer.readShort(ByteOrder.BIG_ENDIAN);

		// These are the bytes at offsets 2 and 3, each as a 0-255 value; a byte 0xFF formats to
		// "FF " and hexToDec turns that into 255.
		String i = String.format("%02X ", termVersionBuffer.readByte());
		String j = String.format("%02X ", termVersionBuffer.readByte());

		int penultimoByte = hexToDec(i);
		int ultimoByte = hexToDec(j);
		int versao = 0;

		final TerminalType terminal = TerminalType.fromSc504Id(getTermType());

		if (terminal == TerminalType.TC_506_MIDIA) {
			if (termVersionBuffer.available() > 0) {
				
				// Bytes 05 and 10 give 5+16+2 = 23, or 21 when nothing follows offset 3.
				versao = penultimoByte + ultimoByte + 2;
				
			} else {
				versao = penultimoByte + ultimoByte;
			}

		} else if (terminal == TerminalType.TC_504) {

			versao = dataBuffer.readByte();

		} else {
			// At least two bytes must remain after offset 3, or the version stays 0; text that is
			// not digits makes parseUnsignedInt throw NumberFormatException.
			if (dataBuffer.available() > 1) {
				String test = dataBuffer.readString();
				versao = Integer.parseUnsignedInt(test);

			}

		}

		this.termVersion = versao;

	}

	// Parses the hex digits of a "%02X " string, ignoring the trailing space
	private int hexToDec(String hex) {
		String hexa = "0123456789ABCDEF";

		int valorConvertido = 0;
		int n;

		// Stops before the last character, the space; "1A " gives 1*16+10 = 26.
		for (int i = 0; i < hex.length() - 1; i++) {
			char ch = hex.charAt(i);
			n = hexa.indexOf(ch);
			valorConvertido = 16 * valorConvertido + n;

		}

		return valorConvertido;
	}

	public short getTermType() {
		return this.termType;
	}

	public int getTermVersion() {
		return this.termVersion;
	}

}
