/*
 * Carries a terminal's gateway and name in "#updconfig". The wire format is six protocol strings
 * and a final byte; only the first and third strings are kept, and serialization fills the other
 * four slots with a fixed placeholder text and ends with a zero byte. The building constructor
 * rejects null or empty values, while the parsing constructor accepts whatever strings arrive.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 
 * Sends all configuration.<br>
 *
 */
public class UpdConfig extends AbstractSc501Command {
	private static final long serialVersionUID = 1L;
	private static final String NOT_SUPPORTED = "Não suportado";

	public UpdConfig(final String gateway, final String terminalName){
		super("#updconfig");
		if ((gateway == null) || (gateway.isEmpty())) {
			throw new IllegalArgumentException("Null/Empty gateway");
		}
		if ((terminalName == null) || (terminalName.isEmpty())) {
			throw new IllegalArgumentException("Null/Empty terminal name");
		}
		this.gateway = gateway;
		this.terminalName = terminalName ;
	}
	
	public UpdConfig(final DataBuffer dataBuffer) throws IncompleteCommandException {
		super("#updconfig");
		// Parsing runs on a copy, so an underflow throws IncompleteCommandException without
		// consuming any of the real buffer.
		final ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
		String discardedString;
		
		int dataSize = 0;
		try {
			this.gateway = CommUtils.getProtocolString (bb);
			// Each string is counted as its encoded length plus one byte; for
			// "gw","x","t1","a","b","c" plus the final byte the total is 3+2+3+2+2+2+1 = 15.
			dataSize += gateway.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
			
			discardedString = CommUtils.getProtocolString (bb);
			dataSize += discardedString.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length +  1;
			
			// Terminal name.
			this.terminalName = CommUtils.getProtocolString (bb);
			dataSize += terminalName.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length +  1;
			
			discardedString = CommUtils.getProtocolString (bb);
			dataSize += discardedString.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length +  1;
			
			discardedString = CommUtils.getProtocolString (bb);
			dataSize += discardedString.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length +  1;
			
			discardedString = CommUtils.getProtocolString (bb);
			dataSize += discardedString.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length +  1;
			
			// magic byte
			bb.get();
			dataSize++;
			
			// Consumes exactly the counted bytes, leaving any following data in the buffer.
			dataBuffer.readBytes(dataSize);
		} catch (final BufferUnderflowException ex) {
			throw new IncompleteCommandException(ex);
		}					
	}
	
	private final String gateway;
	private final String terminalName;
	
	/**
	 * @return the gateway
	 */
	public final String getGateway() {
		return this.gateway;
	}

	/**
	 * @return the terminal name
	 */
	public final String getTerminalName() {
		return this.terminalName;
	}


	@Override
	protected byte[] getSerializedPayload() {
		final DataBuffer dataBuffer = new DataBuffer();
		
		CommUtils.putProtocolStringIntoBuffer(dataBuffer, this.getGateway());
		// Placeholder for the slots this class does not model, the same positions whose strings
		// are discarded when parsing.
		CommUtils.putProtocolStringIntoBuffer(dataBuffer, NOT_SUPPORTED);
		CommUtils.putProtocolStringIntoBuffer(dataBuffer, this.getTerminalName());
		CommUtils.putProtocolStringIntoBuffer(dataBuffer, NOT_SUPPORTED);
		CommUtils.putProtocolStringIntoBuffer(dataBuffer, NOT_SUPPORTED);
		CommUtils.putProtocolStringIntoBuffer(dataBuffer, NOT_SUPPORTED);
		dataBuffer.put((byte) 0);
		
		return dataBuffer.readBytes();
	}
}
