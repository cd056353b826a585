/*
 * Request that sends only command id 170 through VoidCommand.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDGetSensorStatus extends VoidCommand implements Tc504Command.Tc504Request {

	public IDGetSensorStatus() {
		super((short) 170);
	}
}
