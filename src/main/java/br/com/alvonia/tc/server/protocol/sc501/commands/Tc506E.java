/*
 * Terminal-type command for "#tc506e"; both constructors defer to TerminalTypeCommand, which
 * checks a given version or parses one from a buffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc506E extends TerminalTypeCommand {

	private static final long serialVersionUID = 1L;

	public Tc506E(final String version) {
		super("#tc506e", version);
	}
	
	public Tc506E(final DataBuffer buffer) throws IncompleteCommandException {
		super("#tc506e", buffer);
	}
}
