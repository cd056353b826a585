/*
 * Represents the "#gif_error" reply. Its payload is either one zero byte, held as a null status,
 * or a little-endian short status followed by a trailer byte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;

public class GifError extends AbstractSc501Command 
{
	private static final long serialVersionUID = 1L;
	
	private final Short status;

	public GifError(final Short status)
	{
		super("#gif_error");
		
		this.status = status;
	}
	
	/**
	 * A non-zero first byte is the low byte of the status; bytes 05 01 followed by a trailer give
	 * 0x0105.
	 */
	public GifError(final DataBuffer buffer)
	{
		super("#gif_error");
		
		final byte firstByte = buffer.readByte();
		if (firstByte == 0x00)
			status = null;
		else
		{
			final byte secondByte = buffer.readByte();
			// trailer
			buffer.readByte();
			
			final DataBuffer tmpBuffer = new DataBuffer();
			tmpBuffer.put(firstByte).put(secondByte);
			status = tmpBuffer.readShort(ByteOrder.LITTLE_ENDIAN);
		}
	}
	
	public final Short getStatus()
	{
		return status;
	}
	
	@Override
	protected byte[] getSerializedPayload()
	{
		final DataBuffer buffer = new DataBuffer();
		if (status == null)
			buffer.put((byte) 0);
		else
		{
			// Serialisation writes the status little-endian, as the parser reads it, followed by
			// a zero trailer.
			buffer.putShort(getStatus().shortValue(), ByteOrder.LITTLE_ENDIAN);
			buffer.put((byte) 0);
		}
		
		return buffer.readBytes();
	}
	
	@Override
	public String toString()
	{
		// A null status prints as 00.
		return String.format("%s {status: %02X}", 
				super.toString(), 
				getStatus() != null ? getStatus().shortValue() : 0x00);
	}
}
