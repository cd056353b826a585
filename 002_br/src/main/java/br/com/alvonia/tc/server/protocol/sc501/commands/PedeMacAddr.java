/*
 * Builds the "#macaddr?" command, whose payload is one interface byte. The byte is either given
 * directly or read from a DataBuffer. The parsing constructor consumes exactly one byte and
 * converts it with CommUtils.getProtocolByte. Serialization writes the stored byte unchanged.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

public class PedeMacAddr extends AbstractSc501Command {
	
    private byte iface;

    private PedeMacAddr() {
    	super("#macaddr?");
	}  
    
    public PedeMacAddr(byte iface) {
    	this();
	    this.iface = iface;
	}
	
    public PedeMacAddr(DataBuffer dataBuffer) {
    	this();
    	this.iface = CommUtils.getProtocolByte(dataBuffer.readByte());
	}
    
	@Override
	protected byte[] getSerializedPayload() {
		DataBuffer buffer = new DataBuffer();
		buffer.put(iface);
		return buffer.readBytes();
	}
   
}
