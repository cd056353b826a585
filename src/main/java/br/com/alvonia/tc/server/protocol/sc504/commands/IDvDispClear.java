/*
 * Request 33 carrying a color id as one short through WordCommand. toString turns the id into a
 * name with NamedColor.fromId, so it depends on that lookup accepting the stored id.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.util.NamedColor;

public class IDvDispClear extends WordCommand implements Tc504Command.Tc504Request {

	public IDvDispClear(short color) {
		super((short) 33, color);
	}

	public IDvDispClear(byte[] data) {
		super((short) 33, data);
	}

	public short getColor() {
		return getShortValue();
	}

	@Override
	public String toString() {
		return String.format("%s (Color: %s)", this.getClass().getSimpleName(), NamedColor.fromId(getColor()).name());
	}
}
