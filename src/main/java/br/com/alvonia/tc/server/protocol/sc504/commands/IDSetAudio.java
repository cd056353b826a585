/*
 * Request 172 carrying one int: true encodes as 1 and false as 0, while on decoding any nonzero
 * value, such as 2, reads as enabled.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDSetAudio extends DwordCommand implements Tc504Command.Tc504Request {

	public IDSetAudio(boolean enabled) {
		super((short) 172, enabled ? 1 : 0);
	}

	public IDSetAudio(byte[] data) {
		super((short) 172, data);
	}

	public boolean isEnabled() {
		return getIntValue() != 0;
	}
}
