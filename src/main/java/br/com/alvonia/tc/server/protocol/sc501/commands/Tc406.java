/*
 * Terminal-type command for "#tc406"; both constructors defer to TerminalTypeCommand, which checks
 * a given version or parses one from a buffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc406 extends TerminalTypeCommand {

	private static final long serialVersionUID = 1L;
	
	public Tc406(final String version) {
		super("#tc406", version);
	}
	
	public Tc406(final DataBuffer buffer) throws IncompleteCommandException {
		super("#tc406", buffer);
	}
}
