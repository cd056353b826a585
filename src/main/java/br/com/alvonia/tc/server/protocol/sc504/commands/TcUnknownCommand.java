/*
 * Carries a raw ID and payload tagged as a request, with no decoding of its own.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class TcUnknownCommand extends Tc504Command implements Tc504Command.Tc504Request {

	private static final long serialVersionUID = 1L;

	public TcUnknownCommand(final short id, final byte[] data) {
		super(id, data);
	}
}
