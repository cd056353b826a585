/*
 * Request that sends only command id 174 through VoidCommand.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDGetAudioStatus extends VoidCommand implements Tc504Command.Tc504Request {

	public IDGetAudioStatus() {
		super((short) 174);
	}
}
