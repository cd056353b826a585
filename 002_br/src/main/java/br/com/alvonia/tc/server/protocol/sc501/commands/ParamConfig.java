/*
 * Represents the "#paramconfig" command, which carries a DHCP flag and a server-search byte. The
 * command is either built from values or parsed from an incoming DataBuffer. Parsing reads from a
 * copy of the buffer and consumes the counted bytes from the source only after reading ends
 * without an exception, so an underflow leaves the source untouched. Serialization writes both
 * fields through CommUtils.getProtocolByte, in the order the parser reads them.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ParamConfig extends AbstractSc501Command {
	
	private boolean dhcpEnabled;
	private byte serverSearch;
	
	public ParamConfig() {
		super("#paramconfig");
	}
	
	public ParamConfig(boolean dhcpEnabled, byte serverSearch) {
		this();
		this.dhcpEnabled = dhcpEnabled;
		this.serverSearch = serverSearch;
	}
	
	public ParamConfig(DataBuffer buffer) throws IncompleteCommandException {
		this();
		
		final ByteBuffer bb = ByteBuffer.wrap(buffer.copy());
		int bytesRead = 0;
		try {
			// An empty payload is rejected as incomplete before any byte is read.
			if (bb.remaining() - bytesRead == 0)
				throw new IncompleteCommandException(new Throwable("#paramconfig came without parameters"));
			
			byte dhcp = bb.get();
			// Either the ASCII character '1' or the raw value 1 means enabled, and any other byte
			// means disabled; both branches count one byte.
			if (dhcp == '1' || dhcp == (byte) 0x1) {
				this.dhcpEnabled = true;
				bytesRead++;
			}
			else {
				this.dhcpEnabled = false;
				bytesRead++;
			}
			
			// The server-search byte is optional. If the buffer ends after the DHCP byte,
			// serverSearch keeps its default of 0 and only one byte is consumed.
			if (bb.remaining() > 0) {
				this.serverSearch = CommUtils.getRealByte(bb.get());
				bytesRead++;
			}	
			
			// se não lançar exceptions, consome do DataBuffer de entrada os bytes lidos
			buffer.readBytes(bytesRead);
			
		} catch (BufferUnderflowException ex) {
			throw new IncompleteCommandException(ex);
		}
	}
	
	@Override
	protected byte[] getSerializedPayload() {
		DataBuffer buffer = new DataBuffer();
		buffer.put(CommUtils.getProtocolByte(dhcpEnabled ? (byte) '1' : (byte) '0'));
		buffer.put(CommUtils.getProtocolByte(serverSearch));
		return buffer.readBytes();
	}
	
	public boolean isDhcpEnabled() {
		return dhcpEnabled;
	}
	
	public byte getServerSearch() {
		return serverSearch;
	}
	
	@Override
	public String toString() {
		return String.format("%s {dhcpEnabled: %s, serverSearch: %d}", getId(), isDhcpEnabled(), getServerSearch());
	}
}
