/*
 * Builds a command from an ID alone, passing no payload.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class VoidCommand extends Tc504Command {
	private static final long serialVersionUID = 1L;
	public VoidCommand(final short commandId) {
		super(commandId);
	}
}
