/*
 * Request carrying command id 67 alone, through VoidCommand.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDbGetLEC extends VoidCommand implements Tc504Command.Tc504Request {

	public IDbGetLEC() {
		super((short) 67);
	}

}
