/*
 * Id-only command, serialized as #fw2533_ok with no payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class Fw2533Ok extends AbstractEmptyCommand {

	private static final long serialVersionUID = 1L;

	public Fw2533Ok() {
		super("#fw2533_ok");
	}

}
