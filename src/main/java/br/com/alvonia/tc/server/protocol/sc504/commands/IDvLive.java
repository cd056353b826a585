/*
 * Request consisting of command id 17 with no data.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvLive extends VoidCommand implements Tc504Command.Tc504Request {

	public IDvLive() {
		super((short) 17);
	}

}
