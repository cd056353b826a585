/*
 * Request built from command id 188 alone, with no data argument.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDCleanExternalMem extends VoidCommand implements Tc504Command.Tc504Request {

	public IDCleanExternalMem() {
		super((short) 188);
	}

}
