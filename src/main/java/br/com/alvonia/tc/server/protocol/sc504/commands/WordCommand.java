/*
 * A command whose payload is one 16-bit value; the short constructor encodes it little-endian, so
 * 0x1234 becomes 34 12, and both constructors end by decoding it into shortValue through the
 * inherited readShort.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;

public class WordCommand extends Tc504Command {
	private static final long serialVersionUID = 1L;
	private final short shortValue;

	private static byte[] getData(final short shortValue) {
		final DataBuffer dbf = new DataBuffer();
		dbf.putShort(shortValue, ByteOrder.LITTLE_ENDIAN);
		return dbf.readBytes();
	}

	public WordCommand(final short commandId, final short shortValue) {
		this(commandId, getData(shortValue));
	}

	public WordCommand(final short commandId, final byte[] data) {
		super(commandId, data);
		this.shortValue = readShort();
	}

	protected short getShortValue() {
		return this.shortValue;
	}
}
