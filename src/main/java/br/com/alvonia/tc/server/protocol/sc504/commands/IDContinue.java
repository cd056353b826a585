/*
 * Request 21 carrying one int: true encodes as 1 and false as 0, and on decoding only exactly 1
 * reads as accepted.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDContinue extends DwordCommand implements Tc504Command.Tc504Request {

	public IDContinue(boolean accept) {
		super((short) 21, accept? 1 : 0);
	}

	public IDContinue(byte[] data) {
		super((short) 21, data);
	}

	public boolean isAccepted() {
		return getIntValue() == 1;
	}
}
