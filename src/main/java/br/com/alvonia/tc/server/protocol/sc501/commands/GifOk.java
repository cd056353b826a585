/*
 * Represents the "#gif_ok" reply: a short status followed by a one-byte trailer, read in
 * DataBuffer's default byte order and written back the same way.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class GifOk extends AbstractSc501Command 
{
	private static final long serialVersionUID = 1L;
	
	private final short status;

	public GifOk(final short status)
	{
		super("#gif_ok");
		
		this.status = status;
	}
	
	/**
	 * The trailer byte is read and discarded, so the buffer is left past this command.
	 */
	public GifOk(final DataBuffer buffer)
	{
		this(buffer.readShort());
		
		// trailer
		buffer.readByte();
	}
	
	public final short getStatus()
	{
		return status;
	}
	
	@Override
	protected byte[] getSerializedPayload()
	{
		final DataBuffer buffer = new DataBuffer();
		buffer.putShort(status);
		buffer.put((byte) 0);
		
		return buffer.readBytes();
	}
	
	@Override
	public String toString()
	{
		return String.format("%s {status: %X}", 
				super.toString(), 
				getStatus());
	}
}
