/*
 * Request built from command id 186 alone, with no data argument.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDCleanInternalMem extends VoidCommand implements Tc504Command.Tc504Request {

	public IDCleanInternalMem() {
		super((short) 186);
	}

}
