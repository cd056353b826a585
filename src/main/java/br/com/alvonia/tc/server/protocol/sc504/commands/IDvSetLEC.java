/*
 * Request 65 carrying a flag as one int: true encodes as 1 and false as 0, and on decoding only
 * exactly 1 counts as enabled.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvSetLEC extends DwordCommand implements Tc504Command.Tc504Request {

	public IDvSetLEC(boolean enabled) {
		super((short) 65, enabled?1:0);
	}
	
	public IDvSetLEC(byte[] data) {
		super((short) 65, data);
	}
	
	public boolean isEnabled(){
		return getIntValue()==1;
	}

}
