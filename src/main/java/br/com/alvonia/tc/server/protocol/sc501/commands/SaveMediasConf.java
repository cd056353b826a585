/*
 * Sends "#savemediasconf" with a media configuration string as its whole payload; the string can
 * be set through the constructor or the setter before serialization.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class SaveMediasConf extends AbstractSc501Command
{
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty, so a command built without a config serializes an empty string.
	 */
	private String mediasConf ="";
	
	public SaveMediasConf() {
		super("#savemediasconf");
	}
	
	public SaveMediasConf(String config) {
		this();
		mediasConf = config;
	}
	

	public void setmediasConf(String config) {
		mediasConf = config;
	}
	
	@Override
	protected byte[] getSerializedPayload()
	{
		final DataBuffer buffer = new DataBuffer();
		buffer.putString(mediasConf);
		
		return buffer.readBytes();
	}

}
