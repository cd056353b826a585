/*
 * Request 89 whose payload is a 16-bit code length followed by the code text. The String
 * constructor checks and serializes the code through ArgSerialData and then delegates to the byte
 * constructor. That constructor parses the same bytes into a new ArgSerialData, so getCode and
 * toString always reflect the encoded payload rather than the caller's string.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.DataBuffer;

import java.io.Serializable;

public class IDbReadScanner extends Tc504Command implements Tc504Command.Tc504Request {

	private static final int CODE_MAX_LENGTH = 256;
	
	private final ArgSerialData argSerialData;
	
	protected static class ArgSerialData implements Serializable {
		
		public final short codeLen;
		public final String code;
		
		public ArgSerialData(byte[] data) {
			DataBuffer buffer = new DataBuffer();
			buffer.put(data);
			codeLen = buffer.readShort();
			// Reads exactly codeLen bytes after the length and ignores anything beyond them,
			// decoding with the platform default charset.
			code = new String(buffer.readBytes(codeLen));
		}
		
		public ArgSerialData(String code) {
			// Counts characters, not bytes: a 256-character code passes, while 257 characters
			// throw.
			if(code.length()>IDbReadScanner.CODE_MAX_LENGTH) {
				throw new IllegalArgumentException("Code is too long");
			}
			this.code = code;
			codeLen = (short) code.length();
		}
		
		@Override
		public String toString() {
			return String.format("codeLen: %d, code: %s", codeLen, code);
		}
		
		public byte[] getSerializedData() {
			DataBuffer buffer = new DataBuffer();
			buffer.putShort(codeLen);
			buffer.putString(code, CODE_MAX_LENGTH);
			return buffer.readBytes();
		}
	};

	public IDbReadScanner(String code) {
		this(new ArgSerialData(code).getSerializedData());
	}
	
	public IDbReadScanner(byte[] data) {
		super((short) 89, data);
		this.argSerialData = new ArgSerialData(data);
	}

	protected ArgSerialData getArgSerialData() {
		return argSerialData;
	}

	public String getCode() {
		return getArgSerialData().code;
	}
	
	@Override
	public String toString() {
		return String.format("%s (%s)", this.getClass().getSimpleName(), getArgSerialData().toString());
	}

}
