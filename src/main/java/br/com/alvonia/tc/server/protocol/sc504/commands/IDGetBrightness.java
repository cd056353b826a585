/*
 * Request that sends only command id 182 through VoidCommand.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDGetBrightness extends VoidCommand implements Tc504Command.Tc504Request {

	public IDGetBrightness() {
		super((short) 182);
	}
}
