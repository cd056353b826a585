/*
 * Terminal-type command for "#tc505"; both constructors defer to TerminalTypeCommand, which checks
 * a given version or parses one from a buffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc505 extends TerminalTypeCommand {
	
	private static final long serialVersionUID = 1L;
	
	public Tc505(final String version) {
		super("#tc505", version);
	}
	
	public Tc505(final DataBuffer buffer) throws IncompleteCommandException {
		super("#tc505", buffer);
	}
}
