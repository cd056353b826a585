/*
 * Terminal-type command for "#tc506s"; both constructors defer to TerminalTypeCommand, which
 * checks a given version or parses one from a buffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc506S extends TerminalTypeCommand {

	private static final long serialVersionUID = 1L;

	public Tc506S(final String version) {
		super("#tc506s", version);
	}
	
	public Tc506S(final DataBuffer buffer) throws IncompleteCommandException {
		super("#tc506s", buffer);
	}
}
