/*
 * Request 97 whose payload is a file name in a fixed 128-byte ISO-8859-1 field. The String
 * constructor packs the name into that field with DataBuffer and delegates to the byte
 * constructor. That constructor reads the whole payload back as a string and throws unless it
 * re-encodes to exactly 128 bytes. The String constructor then replaces that padded field with the
 * caller's name.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.DataBuffer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class IDvRecvFile extends Tc504Command implements Tc504Command.Tc504Request {

	private static String DEFAULT_CHARSET = "ISO-8859-1";
	
	private final static int ARG_FILENAME_SIZE = 128; // bytes
	
	private String arg_filename;

	public IDvRecvFile(byte[] data) {
		super((short) 97, data);
		try {
			this.arg_filename = readString(DEFAULT_CHARSET, -1);
		} catch (UnsupportedEncodingException e) {
			// The charset name is fixed, so this only turns the checked exception into an
			// unchecked one.
			throw new RuntimeException(e);
		}
		// The field is read and counted in its own charset and must be exactly 128 bytes, so
		// the read string must keep its padding.
		if(arg_filename.getBytes(Charset.forName(DEFAULT_CHARSET)).length != ARG_FILENAME_SIZE) {
			throw new RuntimeException("Error: filename length != " + ARG_FILENAME_SIZE + " bytes");
		}
	}

	public IDvRecvFile(String filename) {
		this(__getArgFilename(filename));
		this.arg_filename = filename;
	}
	
	private static byte[] __getArgFilename(String filename) {
		DataBuffer db = new DataBuffer();
		try {
			db.putString(filename, DEFAULT_CHARSET, ARG_FILENAME_SIZE);
			return db.readBytes();
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}
