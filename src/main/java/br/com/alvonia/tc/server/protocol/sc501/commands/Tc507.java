/*
 * Terminal-type command for "#tc507"; both constructors defer to TerminalTypeCommand, which checks
 * a given version or parses one from a buffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc507 extends TerminalTypeCommand {

	private static final long serialVersionUID = 1L;
	
	public Tc507(final String version) {
		super("#tc507", version);
	}
	
	public Tc507(final DataBuffer buffer) throws IncompleteCommandException {
		super("#tc507", buffer);
	}
}
