package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Reply carrying a MAC address string and the interface it belongs to.
 */
public class PegaMacAddr extends AbstractSc501Command {
	
	private String macAddress;
	private byte iface;

	private PegaMacAddr() {
		super("#macaddr");
	}
	
	/**
	 * Rejects null or empty addresses so serialization always has a string to write.
	 */
	public PegaMacAddr(String macAddress, byte iface) {
		this();
		if (macAddress == null || macAddress.isEmpty())
			throw new IllegalArgumentException("Null/Empty macAddress");
		
		this.macAddress = macAddress;
		this.iface = iface;
	}
	
	/**
	 * Works on a copy and consumes the source only after a full read; on underflow nothing is
	 * consumed and the command is incomplete.
	 */
	public PegaMacAddr(DataBuffer buffer) throws IncompleteCommandException {
		this();
		final ByteBuffer bb = ByteBuffer.wrap(buffer.copy());
		int bytesRead = 0;
		try {
			this.iface = CommUtils.getRealByte(bb.get());
			bytesRead++;
	                
			this.macAddress = CommUtils.getProtocolString(bb);
	                // Adds the encoded string length plus one for its terminator, then one more
	                // byte; for "AA" that is 1 + 3 + 1 = 5 consumed.
	                bytesRead += getMacAddress().getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
	                bytesRead++;
	                
	                buffer.readBytes(bytesRead);
		} catch (BufferUnderflowException e) {
			throw new IncompleteCommandException();
		}
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public byte getIface() {
		return iface;
	}

	@Override
	protected byte[] getSerializedPayload() {
		DataBuffer dataBuffer = new DataBuffer();
	    // Written in the order the parser reads: interface byte, string, then the trailing byte.
	    dataBuffer.put(CommUtils.getProtocolByte(iface));
	    CommUtils.putProtocolStringIntoBuffer(dataBuffer, getMacAddress());
	    dataBuffer.put((byte) 0);
		return dataBuffer.readBytes();
	}
	

}
