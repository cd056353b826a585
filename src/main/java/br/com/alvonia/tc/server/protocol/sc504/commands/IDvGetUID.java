/*
 * Request consisting of command id 27 with no data.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvGetUID extends VoidCommand implements Tc504Command.Tc504Request {

	public IDvGetUID() {
		super((short) 27);
	}

}
