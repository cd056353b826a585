/*
 * Request consisting of command id 153 with no data.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvGetSetupWiFi extends VoidCommand implements Tc504Command.Tc504Request {

	public IDvGetSetupWiFi() {
		super((short) 153);
	}

}
