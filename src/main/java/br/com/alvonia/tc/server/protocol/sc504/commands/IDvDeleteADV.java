/*
 * Request holding command id 101 and nothing else.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvDeleteADV extends VoidCommand implements Tc504Command.Tc504Request {

	public IDvDeleteADV() {
		super((short) 101);
	}

}
