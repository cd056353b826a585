/*
 * Id-only query, serialized as #fullmacaddr? with an empty payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class FullMacAddrQ extends AbstractEmptyCommand {

	private static final long serialVersionUID = 1L;

	public FullMacAddrQ() {
		super("#fullmacaddr?");
	}

}
