/*
 * Sends "#restartsoft" with a 32-bit reset code as its only payload, written big-endian; the
 * no-argument constructor uses a fixed default code.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;

public class RestartSoft extends AbstractSc501Command
{
	private static final long serialVersionUID = 1L;

	public RestartSoft()
	{
		super("#restartsoft");
		this.resetCode = -1513334221;
	}

	public RestartSoft(int resetCode)
	{
		super("#restartsoft");
		this.resetCode = resetCode;
	}

	private final int resetCode;

	/**
	 * @return the resetCode
	 */
	public final int getResetCode()
	{
		return resetCode;
	}

	@Override
	protected byte[] getSerializedPayload()
	{
		final DataBuffer buffer = new DataBuffer();
		// Four bytes, most significant first, e.g. 0x0000012C becomes 00 00 01 2C.
		buffer.putInt(getResetCode(), ByteOrder.BIG_ENDIAN);
		return buffer.readBytes();
	}
}
