/*
 * Request consisting of command id 151 with no data.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvGetSetupWiFiTc504 extends VoidCommand implements Tc504Command.Tc504Request {

	public IDvGetSetupWiFiTc504() {
		super((short) 151);
	}

}
