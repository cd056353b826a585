/*
 * Request 176 carrying a volume as one int, sent and read back unchanged with no range check.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDSetVolume extends DwordCommand implements Tc504Command.Tc504Request {

	public IDSetVolume(int volume) {
		super((short) 176, volume);
	}

	public IDSetVolume(byte[] data) {
		super((short) 176, data);
	}

	public int getVolume() {
		return getIntValue();
	}
}
