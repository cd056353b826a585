/*
 * Parses a reply that carries two addresses, each preceded by a flag byte and a length byte, and
 * exposes them through getters. The parameterless constructor creates an instance with every field
 * unset.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FullMacAddr extends AbstractSc501Command {

	private static final long serialVersionUID = 1L;
	private String macEth;
	private byte macEthIsAble;
	private String macWifi;
	private byte macWifiIsAble;
	
	public FullMacAddr() throws IncompleteCommandException {
		super("#fullmacaddr");
	}

	public FullMacAddr(DataBuffer dataBuffer) throws IncompleteCommandException {
		super("#fullmacaddr");
        // Parsing runs on a copy, so dataBuffer is consumed only by the readBytes below, and then
        // by exactly the number of bytes read.
        ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
        try {
			macEthIsAble = bb.get();
			// The length byte goes through getRealByte before it is passed to getString as the
			// count to read.
			int stringSize = CommUtils.getRealByte(bb.get());
	        macEth = CommUtils.getString(bb, stringSize);
	        macWifiIsAble = bb.get();
	        stringSize = CommUtils.getRealByte(bb.get());
	        macWifi = CommUtils.getString(bb, stringSize);	
	        dataBuffer.readBytes(bb.position());
		} catch (BufferUnderflowException ex) {
			// A reply split across reads waits for the rest.
			Log.debug("Problema de protocolo no comando #fullmacaddr");
			throw new IncompleteCommandException();
		}
	}

	public String getMacEth() {
		return macEth;
	}
	
	public byte getMacEthIsAble() {
		return macEthIsAble;
	}
	
	public String getMacWifi() {
		return macWifi;
	}

	public byte getMacWifiIsAble() {
		return macWifiIsAble;
	}
	
	@Override
	protected byte[] getSerializedPayload() {
		return null;
	}
}
