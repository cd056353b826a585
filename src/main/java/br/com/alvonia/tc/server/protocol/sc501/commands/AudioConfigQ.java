/*
 * Id-only query command, sent as #audioconfig? with no payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class AudioConfigQ  extends AbstractEmptyCommand{

	private static final long serialVersionUID = 1L;

	public AudioConfigQ() {
		super("#audioconfig?");
	}

}
