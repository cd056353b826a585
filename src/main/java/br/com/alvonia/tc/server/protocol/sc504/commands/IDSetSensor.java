/*
 * Request 168 carrying a flag as one int: true encodes as 1, and on decoding only exactly 1 reads
 * as enabled, so 2 reads as disabled.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDSetSensor extends DwordCommand implements Tc504Command.Tc504Request {

	public IDSetSensor(boolean enabled) {
		super((short) 168, enabled ? 1 : 0);
	}

	public IDSetSensor(byte[] data) {
		super((short) 168, data);
	}

	public boolean isEnabled() {
		return getIntValue() == 1;
	}
}
