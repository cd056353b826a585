/*
 * Terminal-type command for "#tc300"; both constructors defer to TerminalTypeCommand, which checks
 * a given version or parses one from a buffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class Tc300 extends TerminalTypeCommand {

	private static final long serialVersionUID = 1L;

	public Tc300(final String version) {
		super("#tc300", version);
	}
	
	public Tc300(final DataBuffer buffer) throws IncompleteCommandException {
		super("#tc300", buffer);
	}
}
