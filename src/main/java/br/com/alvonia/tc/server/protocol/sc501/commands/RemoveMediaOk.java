/*
 * Carries a 16-bit status for "#removemedia_ok": built directly or parsed from a DataBuffer, it
 * serializes that status followed by one zero byte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class RemoveMediaOk extends AbstractSc501Command {
	private static final long serialVersionUID = 1L;
	public RemoveMediaOk(short status) {
		super("#removemedia_ok");
		this.status = status;
	}

	public RemoveMediaOk(DataBuffer buffer) {
		this(buffer.readShort());
		// Only the leading short is parsed, and clearing then discards any bytes after the status.
		buffer.clear();
	}

	private final short status;

	/**
	 * @return the status
	 */
	public final short getStatus() {
		return status;
	}
	
	@Override
	protected byte[] getSerializedPayload() {
		final DataBuffer buffer = new DataBuffer();
		buffer.putShort(this.status);
		buffer.put((byte)0);
		return buffer.readBytes();
	}

	@Override
	public String toString() {
		return String.format("%s {status: %X}", super.toString(), getStatus());
	}
}
