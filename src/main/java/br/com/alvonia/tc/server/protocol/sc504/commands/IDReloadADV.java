/*
 * Request made from command id 117 with no payload argument.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDReloadADV extends VoidCommand implements Tc504Command.Tc504Request {

	public IDReloadADV() {
		super((short) 117);
	}

}
