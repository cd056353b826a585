/*
 * Terminal-type command using identifier "#bpg2e"; both constructors defer to TerminalTypeCommand,
 * which checks a given version or parses one from a buffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc406E extends TerminalTypeCommand {

	private static final long serialVersionUID = 1L;

	public Tc406E(final String version) {
		super("#bpg2e", version);
	}
	
	public Tc406E(final DataBuffer buffer) throws IncompleteCommandException {
		super("#bpg2e", buffer);
	}
}
