/*
 * Request 49 carrying a flag as one int: true encodes as 1 and false as 0, and only exactly 1
 * decodes as enabled.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvSetEnableKey extends DwordCommand implements Tc504Command.Tc504Request{

	public IDvSetEnableKey(boolean enabled) {
		super((short) 49, enabled? 1 : 0);
	}

	public IDvSetEnableKey(byte[] data) {
		super((short) 49, data);
	}

	public boolean isEnabled(){
		return getIntValue() == 1;
	}
}
