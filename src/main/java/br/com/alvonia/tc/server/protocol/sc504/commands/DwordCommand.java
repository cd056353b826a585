/*
 * Command whose payload is a single 32-bit int. The int constructor packs the value little-endian
 * with DataBuffer and delegates to the byte constructor, so both paths store intValue by reading
 * it back from the payload with the base class's readInt.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;

public class DwordCommand extends Tc504Command {

	private final int intValue;
	
	private static byte[] __getData(int intValue) {
		DataBuffer dbf = new DataBuffer();
		dbf.putInt(intValue, ByteOrder.LITTLE_ENDIAN);
		return dbf.readBytes();
	}
	
	public DwordCommand(short commandId, int intValue) {
		this(commandId, __getData(intValue));
	}
	
	public DwordCommand(short commandId, byte[] data) {
		super(commandId, data);
		this.intValue = readInt();
	}
	
	/**
	 * Only a value of exactly 1 counts as success, so 0, 2 or -1 all give false.
	 */
	public boolean isSuccess() {
		return getIntValue() == 1;
	}
	
	@Override
	public String toString() {
		return String.format("%s (Success: %s)", this.getClass().getSimpleName(), isSuccess());
	}

	protected int getIntValue() {
		return intValue;
	}
	
}
