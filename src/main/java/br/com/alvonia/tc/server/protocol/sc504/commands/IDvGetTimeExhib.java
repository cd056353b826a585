/*
 * Request consisting of command id 41 with no data.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvGetTimeExhib extends VoidCommand implements Tc504Command.Tc504Request {

	public IDvGetTimeExhib() {
		super((short) 41);
	}

}
