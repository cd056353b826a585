/*
 * Request that sends only command id 178 through VoidCommand.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDGetVolume extends VoidCommand implements Tc504Command.Tc504Request {

	public IDGetVolume() {
		super((short) 178);
	}
}
