/*
 * Request 29 carrying a flag as one int: true encodes as 1 and false as 0. On decoding, only
 * exactly 1 reads as always-live, which is also what toString reports.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDvAlwaysLive extends DwordCommand implements Tc504Command.Tc504Request {

	public IDvAlwaysLive(boolean alwaysLive) {
		super((short) 29, alwaysLive? 1 : 0);
	}

	public IDvAlwaysLive(byte[] data) {
		super((short) 29, data);
	}

	public boolean isAlwaysLive(){
		return getIntValue() == 1;
	}

	@Override
	public String toString() {
		return String.format("%s (alwaysLive: %s)",this.getClass().getSimpleName(), isAlwaysLive());
	}


}
