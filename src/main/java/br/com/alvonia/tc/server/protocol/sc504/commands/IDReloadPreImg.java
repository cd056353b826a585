/*
 * Request made from command id 119 with no payload argument.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDReloadPreImg extends VoidCommand implements Tc504Command.Tc504Request {

	public IDReloadPreImg() {
		super((short) 119);
	}
}
