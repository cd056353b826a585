/*
 * Request carrying command id 51 alone, through VoidCommand.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDbGetEnableKey extends VoidCommand implements Tc504Command.Tc504Request {

	public IDbGetEnableKey() {
		super((short) 51);
	}

}
