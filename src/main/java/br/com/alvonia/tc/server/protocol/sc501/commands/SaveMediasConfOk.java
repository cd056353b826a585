package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

/**
 * Reply "#savemediasconf_ok\0" built only from an incoming DataBuffer: it keeps the bytes
 * readBytes returns, clears the buffer, and echoes those bytes as its payload.
 */
public class SaveMediasConfOk extends AbstractSc501Command
{
	private static final long serialVersionUID = 1L;

	private byte [] trash;

	private SaveMediasConfOk() {
		super("#savemediasconf_ok\0");
	}
	
	public SaveMediasConfOk(DataBuffer dataBuffer) {
		this();

		trash = dataBuffer.readBytes();
		dataBuffer.clear();
	}
	
	@Override
	protected byte[] getSerializedPayload() {
		return trash;
	}
}
