/*
 * Request carrying command id 45 alone, through VoidCommand.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDStopADV extends VoidCommand implements Tc504Command.Tc504Request {

	public IDStopADV() {
		super((short) 45);
	}

}
