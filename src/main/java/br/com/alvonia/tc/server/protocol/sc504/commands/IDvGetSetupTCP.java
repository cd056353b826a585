/*
 * Request consisting of command id 25 with no data.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvGetSetupTCP extends VoidCommand implements Tc504Command.Tc504Request {

	public IDvGetSetupTCP() {
		super((short) 25);
	}
	
}
