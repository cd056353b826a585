/*
 * Request 180 carrying a brightness as one int, written to and read from the payload unchanged
 * with no range check.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDSetBrightness extends DwordCommand implements Tc504Command.Tc504Request {

	public IDSetBrightness(int brightness) {
		super((short) 180, brightness);
	}

	public IDSetBrightness(byte[] data) {
		super((short) 180, data);
	}

	public int getBrightness() {
		return getIntValue();
	}
}
