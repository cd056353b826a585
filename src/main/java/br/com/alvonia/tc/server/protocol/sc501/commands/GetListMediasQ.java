/*
 * Id-only query whose id ends in a NUL character that is serialized with it.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class GetListMediasQ extends AbstractEmptyCommand {

	private static final long serialVersionUID = 1L;

	public GetListMediasQ() {
		super("#getlistmedias?\0");
	}

}
