/*
 * Request 121 whose int payload is a fixed class constant rather than a caller value, and whose
 * toString prints only the class name.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDRestart extends DwordCommand implements Tc504Command.Tc504Request {

	private final static int REBOOT_KEY = 0x5A33A5CC;
			
	public IDRestart() {
		super((short) 121, REBOOT_KEY);
	}
	
	@Override
	public String toString() {
		return IDRestart.class.getSimpleName();
	}
	
}
