/*
 * Parses an audio status reply by reading one byte. The flag is true only when that byte equals 1,
 * so a byte of 0 or 2 gives false.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.ByteBuffer;

public class AudioConfig extends AbstractSc501Command {

	private static final long serialVersionUID = 1L;
	private boolean status;
	
	@SuppressWarnings("unused")
	private void setAudioStatus(boolean status) {
		this.status = status;
	}
	
	public boolean getAudioStatus() {
		return this.status;
	}
	
	public AudioConfig(DataBuffer dataBuffer) throws IncompleteCommandException {
		super("#audioconfig");
		// The ByteBuffer wraps a copy, so reading from it leaves dataBuffer untouched until the
		// explicit readBytes below.
		ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
		short status = CommUtils.getRealByte(bb.get());
		this.setAudioStatus(status == 1?true:false);
        bb.clear();
        // Only the status byte is consumed; later commands in the buffer stay for the builder.
        dataBuffer.readBytes(1);
	}
	
	@Override
	protected byte[] getSerializedPayload() {
		return null;
	}

}
