/*
 * Request made from command id 43 with no payload argument.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDGoADV extends VoidCommand implements Tc504Command.Tc504Request {

	public IDGoADV() {
		super((short) 43);
	}

}
