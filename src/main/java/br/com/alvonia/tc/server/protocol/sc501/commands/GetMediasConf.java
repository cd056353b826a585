/*
 * Carries the "#getmediasconf" command with a single file-name string as its payload. The name
 * comes either from a caller, who must give a non-empty name, or from a received buffer.
 * getSerializedPayload returns only the payload bytes, encoded by
 * CommUtils.putProtocolStringIntoBuffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

public class GetMediasConf extends AbstractSc501Command 
{
	private static final long serialVersionUID = 1L;
	
	private String file;

	private GetMediasConf()
	{
		super("#getmediasconf");
	}
	
	public GetMediasConf(String file)
	{
		this();
		
		if (file == null || file.isEmpty())
			throw new IllegalArgumentException("Null/Empty file");
		this.file = file;
	}
	
	/**
	 * Decodes the bytes from buffer.copy() with the protocol's default charset and then clears the
	 * buffer. Unlike the String constructor, an empty buffer yields an empty name and no
	 * exception.
	 */
	public GetMediasConf(DataBuffer buffer) throws IncompleteCommandException
	{
		this();
		
		String tmp = new String(buffer.copy(), Sc501CommDefs.DEFAULT_CHARSET);
		this.file = tmp;
		
		buffer.clear();
	}

	public String getFile()
	{
		return file;
	}

	@Override
	protected byte[] getSerializedPayload()
	{
		DataBuffer buffer = new DataBuffer();
		CommUtils.putProtocolStringIntoBuffer(buffer, getFile());
		
		return buffer.readBytes();
	}
}
