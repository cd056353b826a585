/*
 * Terminal-type command for "#tc502"; both constructors defer to TerminalTypeCommand, which checks
 * a given version or parses one from a buffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc502 extends TerminalTypeCommand {

	private static final long serialVersionUID = 1L;

	public Tc502(final String version) {
		super("#tc502", version);
	}
	
	public Tc502(final DataBuffer buffer) throws IncompleteCommandException {
		super("#tc502", buffer);
	}
}
