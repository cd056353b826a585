/*
 * Base of the SC504 commands; it wraps an ID and a payload in SimpleCommand and frames them for
 * sending.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.event.comm.SimpleCommand;

import java.io.Serializable;

public class Tc504Command extends SimpleCommand implements Serializable {
	private static final long serialVersionUID = 1L;

	public Tc504Command(final short id) {
		super(id);
	}

	public Tc504Command(final short id, final byte[] data) {
		super(id, data);
	}

	@Override
	protected ByteOrder getByteOrder() {
		return ByteOrder.LITTLE_ENDIAN;
	}

	@Override
	public byte[] getSerializedData() {
		// A frame is STX, then the ID in 2 bytes, then the payload length in 4 bytes, both
		// little-endian, then the payload; ID 0x14 with 4 data bytes gives 02 14 00 04 00 00 00
		// plus the data, 11 bytes in all.
		final int dataLength = getData().length;
		final DataBuffer dbf = new DataBuffer();
		dbf.put((byte) 0x02); // STX
		dbf.putShort(getId(), Sc504CommDefs.DEFAULT_BYTE_ORDER); // ID
		dbf.putInt(dataLength, Sc504CommDefs.DEFAULT_BYTE_ORDER); // Size
		// An empty payload yields only the 7-byte header.
		if (dataLength > 0) {
			dbf.put(getData()); // Data
		}
		return dbf.readBytes();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	// marker interfaces
	public static interface Tc504Request {
	}

	/**
	 * Both interfaces are empty markers that tag a command class as a request or a response.
	 */
	public static interface Tc504Response {
	}

}
